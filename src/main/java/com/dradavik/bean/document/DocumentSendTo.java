/*
 * Serializable record pairing a run with one recipient account, with a status string and creation
 * details scoped to an organisation. Accessors only store and return references, so nothing checks
 * that the run or account exists or that a pair is unique.
 */
package com.dradavik.bean.document;

import java.io.Serializable;

/**
 * 收发文分送记录
 */
public class DocumentSendTo implements Serializable {
    /**
     * Fixed serialization version; changing it stops instances serialized earlier from
     * deserializing.
     */
    private static final long serialVersionUID = 1L;
    private String sendToId;
    private String runId;
    private String accountId;
    /**
     * status is a free string; its codes are not checked.
     */
    private String status;
    private String createUser;
    private String createTime;
    private String orgId;

    public String getSendToId() {
        return sendToId;
    }

    public void setSendToId(String sendToId) {
        this.sendToId = sendToId;
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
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
