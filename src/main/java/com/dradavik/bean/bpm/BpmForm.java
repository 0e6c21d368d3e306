/*
 * Serializable holder for a form: formId, formTitle, a tableName, desktop htmlCode, style and
 * script, a parallel mobile set of the same three, and orgId. Every field is a string passed
 * through unchanged, so each instance holds its large markup or script text as single strings in
 * memory.
 */
package com.dradavik.bean.bpm;

import java.io.Serializable;

/**
 * BPM表单
 */
public class BpmForm implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Matched by BpmFlow.formId through string equality only.
     */
    private String formId;
    private String formTitle;
    /**
     * Only stored here; the class neither quotes nor checks the name.
     */
    private String tableName;
    private String htmlCode;
    private String style;
    private String script;
    /**
     * The three mobile fields are independent of the desktop ones. Setting htmlCode leaves
     * mobileHtmlCode untouched, so either may be null while the other is set.
     */
    private String mobileHtmlCode;
    private String mobileStyle;
    private String mobileScript;
    private String orgId;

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

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getHtmlCode() {
        return htmlCode;
    }

    public void setHtmlCode(String htmlCode) {
        this.htmlCode = htmlCode;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getMobileHtmlCode() {
        return mobileHtmlCode;
    }

    public void setMobileHtmlCode(String mobileHtmlCode) {
        this.mobileHtmlCode = mobileHtmlCode;
    }

    public String getMobileStyle() {
        return mobileStyle;
    }

    public void setMobileStyle(String mobileStyle) {
        this.mobileStyle = mobileStyle;
    }

    public String getMobileScript() {
        return mobileScript;
    }

    public void setMobileScript(String mobileScript) {
        this.mobileScript = mobileScript;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
