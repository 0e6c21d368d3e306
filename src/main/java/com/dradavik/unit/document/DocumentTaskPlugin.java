package com.dradavik.unit.document;

import com.dradavik.bean.account.Account;
import com.dradavik.bean.document.DocumentList;
import com.dradavik.bean.document.DocumentRunProcess;

import java.util.Map;

/**
 * 工作流任务插件机制接口
 */
public interface DocumentTaskPlugin {
    /**
     * 在用户提交数据包前执行,需要新建一个实现类
     *
     * @param account
     * @param documentList
     * @param documentRunProcess
     * @param paramMap
     * @return boolean
     */
    public boolean beforeToDo(Account account, DocumentList documentList, DocumentRunProcess documentRunProcess, Map<String, Object> paramMap);

    /**
     * 在用户提交数据执行完成后执行,需要新建一个实现类
     *
     * @param account
     * @param documentList
     * @param documentRunProcess
     * @param paramMap
     * @return boolean
     */
    public boolean afterToDo(Account account, DocumentList documentList, DocumentRunProcess documentRunProcess, Map<String, Object> paramMap);

}
