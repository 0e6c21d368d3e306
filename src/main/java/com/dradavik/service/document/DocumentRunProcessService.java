/*
 * Wraps the document run-process mapper. It covers single-record and list lookups, insert,
 * selective update by Example, a count of matching records, and a query for the step a given
 * account may handle now. Every method forwards to the mapper; only getDocumentRunProcess adds a
 * value of its own, the current time.
 */
package com.dradavik.service.document;

import com.dradavik.bean.document.DocumentRunProcess;
import com.dradavik.mapper.document.DocumentRunProcessMapper;

import java.util.List;

import org.core136.common.utils.SysTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class DocumentRunProcessService {
    @Autowired
    private DocumentRunProcessMapper documentRunProcessMapper;

    public DocumentRunProcess selectOne(DocumentRunProcess documentRunProcess) {
        return documentRunProcessMapper.selectOne(documentRunProcess);
    }

    public List<DocumentRunProcess> getDocumentRunProcessList(DocumentRunProcess documentRunProcess) {
        return documentRunProcessMapper.select(documentRunProcess);
    }

    public int insertDocumentRunRrocess(DocumentRunProcess documentRunProcess) {
        return documentRunProcessMapper.insert(documentRunProcess);
    }

    /**
     * Writes only the non-null fields of documentRunProcess to rows matching example, and returns
     * the affected row count.
     */
    public int updateDocumentRunProcess(DocumentRunProcess documentRunProcess, Example example) {
        return documentRunProcessMapper.updateByExampleSelective(documentRunProcess, example);
    }

    /** 符合条件的办理记录数 */
    public int haveOpUser(DocumentRunProcess documentRunProcess) {
        return documentRunProcessMapper.selectCount(documentRunProcess);
    }

    /** 获取当前用户可办理的步骤 */
    public DocumentRunProcess getDocumentRunProcess(String orgId, String runId, String runProcessId, String accountId) {
        // The current time is formatted as text in the yyyy-MM-dd HH:mm:ss pattern. The mapper
        // therefore receives the moment of the call as a string alongside the four ids.
        return documentRunProcessMapper.getDocumentRunProcess(orgId, runId, runProcessId, accountId, SysTools.getTime("yyyy-MM-dd HH:mm:ss"));
    }
}
