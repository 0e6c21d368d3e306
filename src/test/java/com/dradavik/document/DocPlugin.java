package com.dradavik.document;

import com.dradavik.bean.account.Account;
import com.dradavik.bean.document.DocumentList;
import com.dradavik.bean.document.DocumentRunProcess;
import com.dradavik.unit.document.DocumentTaskPlugin;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * A step plugin as a user registers one; remembers its last call
 */
@Component
public class DocPlugin implements DocumentTaskPlugin {
    static String last;

    @Override
    public boolean beforeToDo(Account account, DocumentList documentList, DocumentRunProcess documentRunProcess, Map<String, Object> paramMap) {
        last = account.getAccountId() + "|" + documentList.getRunId() + "|" + documentRunProcess.getRunProcessId() + "|" + paramMap;
        return true;
    }

    @Override
    public boolean afterToDo(Account account, DocumentList documentList, DocumentRunProcess documentRunProcess, Map<String, Object> paramMap) {
        return true;
    }
}
