/*
 * Serializable holder for a flow definition: its flowId and flowName, the formId it links to, and
 * the string settings flowCache, autoStyle, printField and docNumRule, plus orgId. Setters store
 * values unchecked and getters return them as stored, so any parsing of these settings happens in
 * callers.
 */
package com.dradavik.bean.bpm;

import java.io.Serializable;

/**
 * BPM流程定义
 */
public class BpmFlow implements Serializable {
    private static final long serialVersionUID = 1L;
    private String flowId;
    private String flowName;
    /**
     * Relates to BpmForm.formId by equal string value only; no reference or existence check is
     * held here.
     */
    private String formId;
    private String flowCache;
    private String autoStyle;
    private String printField;
    /**
     * Held as an opaque string; the class applies no rule to it.
     */
    private String docNumRule;
    private String orgId;

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFlowCache() {
        return flowCache;
    }

    public void setFlowCache(String flowCache) {
        this.flowCache = flowCache;
    }

    public String getAutoStyle() {
        return autoStyle;
    }

    public void setAutoStyle(String autoStyle) {
        this.autoStyle = autoStyle;
    }

    public String getPrintField() {
        return printField;
    }

    public void setPrintField(String printField) {
        this.printField = printField;
    }

    public String getDocNumRule() {
        return docNumRule;
    }

    public void setDocNumRule(String docNumRule) {
        this.docNumRule = docNumRule;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
