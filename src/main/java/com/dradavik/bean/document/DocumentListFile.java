/*
 * Serializable record of a filing entry: fileId, the runId and flowId it refers to, a sortId,
 * filingUser, createTime and orgId, each a string stored as given.
 */
package com.dradavik.bean.document;

import java.io.Serializable;

/**
 * 收发文归档记录
 */
public class DocumentListFile implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fileId;
    /**
     * Matches DocumentList.runId by string value only; nothing here forbids one run from having
     * several entries.
     */
    private String runId;
    private String flowId;
    private String sortId;
    private String filingUser;
    /**
     * Held as text, so no time zone or format is applied; a null stays null.
     */
    private String createTime;
    private String orgId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getFilingUser() {
        return filingUser;
    }

    public void setFilingUser(String filingUser) {
        this.filingUser = filingUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
