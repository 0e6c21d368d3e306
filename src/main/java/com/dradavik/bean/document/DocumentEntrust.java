/*
 * Serializable record mapping a flowId and an accountId to a toAccountId over a span from
 * beginTime to endTime, plus entrustId and orgId. Every field is a string stored unchecked.
 */
package com.dradavik.bean.document;

import java.io.Serializable;

/**
 * 收发文委托
 */
public class DocumentEntrust implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entrustId;
    private String flowId;
    private String accountId;
    /**
     * Nothing stops toAccountId from equalling accountId, or either from being null.
     */
    private String toAccountId;
    /**
     * Both bounds are plain strings, so the class never compares them; an endTime earlier than
     * beginTime is stored as is.
     */
    private String beginTime;
    private String endTime;
    private String orgId;

    public String getEntrustId() {
        return entrustId;
    }

    public void setEntrustId(String entrustId) {
        this.entrustId = entrustId;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getToAccountId() {
        return toAccountId;
    }

    public void setToAccountId(String toAccountId) {
        this.toAccountId = toAccountId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
