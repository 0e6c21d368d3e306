package com.dradavik.unit.bpm;

import com.dradavik.bean.account.Account;
import com.dradavik.bean.bpm.BpmList;
import com.dradavik.bean.bpm.BpmRunProcess;

import java.util.Map;

/**
 * 工作流任务插件机制接口
 */
public interface BpmTaskPlugin {
    /**
     * 在用户提交数据包前执行,需要新建一个实现类
     *
     * @param account
     * @param bpmList
     * @param bpmRunProcess
     * @param paramMap
     * @return boolean
     */
    public boolean beforeToDo(Account account, BpmList bpmList, BpmRunProcess bpmRunProcess, Map<String, Object> paramMap);

    /**
     * 在用户提交数据执行完成后执行,需要新建一个实现类
     *
     * @param account
     * @param bpmList
     * @param bpmRunProcess
     * @param paramMap
     * @return boolean
     */
    public boolean afterToDo(Account account, BpmList bpmList, BpmRunProcess bpmRunProcess, Map<String, Object> paramMap);

}
