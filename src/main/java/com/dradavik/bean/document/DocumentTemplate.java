/*
 * Serializable template record linking a title and an attachment reference to a flow within an
 * organisation, with plain accessors and no validation.
 */
package com.dradavik.bean.document;

import java.io.Serializable;

/**
 * 收发文模版
 */
public class DocumentTemplate implements Serializable {
    private static final long serialVersionUID = 1L;
    private String templateId;
    private String title;
    private String flowId;
    /**
     * attach is a single String; this class does not fix whether it holds one reference or
     * several.
     */
    private String attach;
    private String orgId;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
