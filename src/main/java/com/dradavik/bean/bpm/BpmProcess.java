/*
 * Serializable holder for one step of a flow: processId, the owning flowId, prcsName, the
 * hideField and writerField strings, and orgId, all stored and returned unchanged.
 */
package com.dradavik.bean.bpm;

import java.io.Serializable;

/**
 * BPM流程步骤
 */
public class BpmProcess implements Serializable {
    private static final long serialVersionUID = 1L;
    private String processId;
    /**
     * Relates the step to BpmFlow.flowId by string value; several steps may carry the same flowId.
     */
    private String flowId;
    private String prcsName;
    /**
     * hideField and writerField are opaque strings here; any splitting into field names is left to
     * callers.
     */
    private String hideField;
    private String writerField;
    private String orgId;

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getPrcsName() {
        return prcsName;
    }

    public void setPrcsName(String prcsName) {
        this.prcsName = prcsName;
    }

    public String getHideField() {
        return hideField;
    }

    public void setHideField(String hideField) {
        this.hideField = hideField;
    }

    public String getWriterField() {
        return writerField;
    }

    public void setWriterField(String writerField) {
        this.writerField = writerField;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
