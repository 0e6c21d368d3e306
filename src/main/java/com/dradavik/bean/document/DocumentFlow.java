/*
 * Serializable holder for a flow definition in this module. It holds flowId, flowName, flowType,
 * sortId, the linked formId, the string settings flowCache, autoStyle and printField, a manageUser
 * value and orgId. Compared with BpmFlow it adds flowType, sortId and manageUser and has no
 * docNumRule. Setters store values unchanged, so parsing and defaults belong to callers.
 */
package com.dradavik.bean.document;

import java.io.Serializable;

/**
 * 收发文流程定义
 */
public class DocumentFlow implements Serializable {
    private static final long serialVersionUID = 1L;
    private String flowId;
    private String flowName;
    private String flowType;
    /**
     * Same name as DocumentForm.sortId and DocumentListFile.sortId; equal strings are the only
     * link, and none is enforced here.
     */
    private String sortId;
    private String formId;
    private String flowCache;
    private String autoStyle;
    private String printField;
    /**
     * A single string field; the class offers no per-user access to it.
     */
    private String manageUser;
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

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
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

    public String getManageUser() {
        return manageUser;
    }

    public void setManageUser(String manageUser) {
        this.manageUser = manageUser;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
