/*
 * Serializable definition of one step in this module. It holds processId, flowId, prcsName,
 * prcsType, nextPrcs and opRule, the priv strings userPriv, deptPriv and leavePriv, autoUserModel,
 * sPrcsAuto, hideField, writerField, childTablePriv, beforeClass, beforeParam and orgId. Every
 * field is a string stored unchanged. The class links to nothing by reference and runs no checks,
 * so any list or rule inside these strings is interpreted outside it.
 */
package com.dradavik.bean.document;

import java.io.Serializable;

/**
 * 收发文流程步骤
 */
public class DocumentProcess implements Serializable {
    private static final long serialVersionUID = 1L;
    private String processId;
    private String flowId;
    private String prcsName;
    private String prcsType;
    /**
     * Kept as a single string, not a list; the class does no splitting of it.
     */
    private String nextPrcs;
    private String opRule;
    /**
     * The three priv fields are independent; setting one leaves the others as they were, null
     * included.
     */
    private String userPriv;
    private String deptPriv;
    private String leavePriv;
    private String autoUserModel;
    /**
     * The accessors are getsPrcsAuto and setsPrcsAuto. JavaBeans introspection decapitalizes the
     * part after get, and since it starts lowercase the property is found as sPrcsAuto. Renamed to
     * getSPrcsAuto, the two leading capitals would keep it as SPrcsAuto, and name-based binding
     * would stop matching.
     */
    private String sPrcsAuto;
    private String hideField;
    private String writerField;
    private String childTablePriv;
    /**
     * Only text; nothing in this class loads or invokes anything from it or from beforeParam.
     */
    private String beforeClass;
    private String beforeParam;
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

    public String getPrcsType() {
        return prcsType;
    }

    public void setPrcsType(String prcsType) {
        this.prcsType = prcsType;
    }

    public String getNextPrcs() {
        return nextPrcs;
    }

    public void setNextPrcs(String nextPrcs) {
        this.nextPrcs = nextPrcs;
    }

    public String getOpRule() {
        return opRule;
    }

    public void setOpRule(String opRule) {
        this.opRule = opRule;
    }

    public String getUserPriv() {
        return userPriv;
    }

    public void setUserPriv(String userPriv) {
        this.userPriv = userPriv;
    }

    public String getDeptPriv() {
        return deptPriv;
    }

    public void setDeptPriv(String deptPriv) {
        this.deptPriv = deptPriv;
    }

    public String getLeavePriv() {
        return leavePriv;
    }

    public void setLeavePriv(String leavePriv) {
        this.leavePriv = leavePriv;
    }

    public String getAutoUserModel() {
        return autoUserModel;
    }

    public void setAutoUserModel(String autoUserModel) {
        this.autoUserModel = autoUserModel;
    }

    public String getsPrcsAuto() {
        return sPrcsAuto;
    }

    public void setsPrcsAuto(String sPrcsAuto) {
        this.sPrcsAuto = sPrcsAuto;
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

    public String getChildTablePriv() {
        return childTablePriv;
    }

    public void setChildTablePriv(String childTablePriv) {
        this.childTablePriv = childTablePriv;
    }

    public String getBeforeClass() {
        return beforeClass;
    }

    public void setBeforeClass(String beforeClass) {
        this.beforeClass = beforeClass;
    }

    public String getBeforeParam() {
        return beforeParam;
    }

    public void setBeforeParam(String beforeParam) {
        this.beforeParam = beforeParam;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
