package com.dradavik.bpm;

import com.dradavik.bean.account.Account;
import com.dradavik.bean.bpm.BpmList;
import com.dradavik.bean.bpm.BpmRunProcess;
import com.dradavik.unit.bpm.BpmTaskPlugin;

import java.util.Map;

import org.springframework.stereotype.Component;

/** A step plugin bean as a user writes one; it records the call, and its afterToDo rejects the step. */
@Component
public class BpmTestPlugin implements BpmTaskPlugin {
    /**
     * Holds the last call's name and arguments, so a test can compare them with assertArrayEquals;
     * every call replaces the whole array.
     */
    Object[] call;

    public boolean beforeToDo(Account account, BpmList bpmList, BpmRunProcess bpmRunProcess, Map<String, Object> paramMap) {
        call = new Object[]{"before", account, bpmList, bpmRunProcess, paramMap};
        return true;
    }

    public boolean afterToDo(Account account, BpmList bpmList, BpmRunProcess bpmRunProcess, Map<String, Object> paramMap) {
        call = new Object[]{"after", account, bpmList, bpmRunProcess, paramMap};
        // Returns false where beforeToDo returns true, so a test can see the plugin's own result
        // come back from the caller.
        return false;
    }
}
