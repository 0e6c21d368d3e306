/*
 * Serializable holder that ties a processId to a childFlowId, with a dataMapping string and an
 * orgId. Each is stored as given, and the mapping is never parsed.
 */
package com.dradavik.bean.document;

import java.io.Serializable;

/**
 * 收发文子流程设置
 */
public class DocumentChildProcess implements Serializable {
    private static final long serialVersionUID = 1L;
    private String processId;
    /**
     * Kept as one opaque string; no format is checked here.
     */
    private String dataMapping;
    /**
     * Shares its name and string form with DocumentFlow.flowId only; no check ties them.
     */
    private String childFlowId;
    private String orgId;

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getDataMapping() {
        return dataMapping;
    }

    public void setDataMapping(String dataMapping) {
        this.dataMapping = dataMapping;
    }

    public String getChildFlowId() {
        return childFlowId;
    }

    public void setChildFlowId(String childFlowId) {
        this.childFlowId = childFlowId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
