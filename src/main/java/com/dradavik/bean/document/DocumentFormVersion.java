/*
 * Serializable snapshot holder: a versionId, the formId it belongs to, formTitle and htmlCode
 * values, a createTime string and orgId. It keeps only the desktop htmlCode and none of
 * DocumentForm's style, script or mobile fields.
 */
package com.dradavik.bean.document;

import java.io.Serializable;

/**
 * 收发文表单版本
 */
public class DocumentFormVersion implements Serializable {
    private static final long serialVersionUID = 1L;
    private String versionId;
    /**
     * Several versions may carry one formId; createTime is a string here, so ordering versions by
     * it is left to callers.
     */
    private String formId;
    private String formTitle;
    private String htmlCode;
    private String createTime;
    private String orgId;

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }

    public String getHtmlCode() {
        return htmlCode;
    }

    public void setHtmlCode(String htmlCode) {
        this.htmlCode = htmlCode;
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
