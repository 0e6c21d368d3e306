/*
 * Serializable holder for one log entry of a run, with string identifiers tying it to a run, a
 * flow and an organisation, plus a type code, a remark and who created it and when. Getters and
 * setters only store and return references, with no checks or defaults, so every field stays null
 * until it is set.
 */
package com.dradavik.bean.document;

import java.io.Serializable;

/**
 * 收发文运行日志
 */
public class DocumentRunLog implements Serializable {
    /**
     * Fixed serialization version; changing it stops instances serialized earlier from
     * deserializing.
     */
    private static final long serialVersionUID = 1L;
    private String logId;
    private String runId;
    private String flowId;
    private String logType;
    private String remark;
    private String createUser;
    /**
     * Kept as a String, so its format is whatever the writer stored.
     */
    private String createTime;
    private String orgId;

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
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

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
