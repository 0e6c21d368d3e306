/*
 * Serializable record of one step as it runs: runProcessId, runId, processId, accountId,
 * createUser, opFlag, status, createTime, recTime, endTime, sendId, ideaText and orgId. It carries
 * runId and processId values with the same names as those in BpmList and BpmProcess. Any link is
 * made by matching strings only; no references are held and no link is checked. Every field is a
 * plain string set and read through its accessors.
 */
package com.dradavik.bean.bpm;

import java.io.Serializable;

/**
 * BPM流程运行步骤
 */
public class BpmRunProcess implements Serializable {
    private static final long serialVersionUID = 1L;
    private String runProcessId;
    private String runId;
    private String processId;
    private String accountId;
    private String createUser;
    /**
     * Same name as Account.opFlag; neither class constrains its values.
     */
    private String opFlag;
    private String status;
    /**
     * The three times are separate strings. No order such as createTime before recTime before
     * endTime is enforced, and unset ones stay null.
     */
    private String createTime;
    private String recTime;
    private String endTime;
    private String sendId;
    /**
     * Free text kept whole; no length limit applies here.
     */
    private String ideaText;
    private String orgId;

    public String getRunProcessId() {
        return runProcessId;
    }

    public void setRunProcessId(String runProcessId) {
        this.runProcessId = runProcessId;
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getOpFlag() {
        return opFlag;
    }

    public void setOpFlag(String opFlag) {
        this.opFlag = opFlag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRecTime() {
        return recTime;
    }

    public void setRecTime(String recTime) {
        this.recTime = recTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getIdeaText() {
        return ideaText;
    }

    public void setIdeaText(String ideaText) {
        this.ideaText = ideaText;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
