/*
 * Serializable holder pairing a SQL text with a dbSourceId and an orgId; the class stores the text
 * only and never runs or checks it.
 */
package com.dradavik.bean.bpm;

import java.io.Serializable;

/**
 * BPM业务SQL
 */
public class BpmBusiness implements Serializable {
    private static final long serialVersionUID = 1L;
    private String sqlStr;
    /**
     * No lookup happens here; the value is passed through unchanged.
     */
    private String dbSourceId;
    private String orgId;

    public String getSqlStr() {
        return sqlStr;
    }

    public void setSqlStr(String sqlStr) {
        this.sqlStr = sqlStr;
    }

    public String getDbSourceId() {
        return dbSourceId;
    }

    public void setDbSourceId(String dbSourceId) {
        this.dbSourceId = dbSourceId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
