/*
 * Serializable description of an external database connection for an organisation, with its type,
 * link and credentials all held as strings. BpmFormFieldUtils loads one by organisation and the
 * dbSource id from an SQL control's model, then hands it to the SQL renderers.
 */
package com.dradavik.bean.sys;

import java.io.Serializable;

/**
 * 外部数据源
 */
public class SysDbSource implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Looked up together with orgId, not on its own.
     */
    private String dbSourceId;
    /**
     * dbSourceType and dbLink are free strings; nothing here checks them against each other.
     */
    private String dbSourceType;
    private String dbLink;
    private String dbUserName;
    private String dbPassWord;
    private String orgId;

    public String getDbSourceId() {
        return dbSourceId;
    }

    public void setDbSourceId(String dbSourceId) {
        this.dbSourceId = dbSourceId;
    }

    public String getDbSourceType() {
        return dbSourceType;
    }

    public void setDbSourceType(String dbSourceType) {
        this.dbSourceType = dbSourceType;
    }

    public String getDbLink() {
        return dbLink;
    }

    public void setDbLink(String dbLink) {
        this.dbLink = dbLink;
    }

    public String getDbUserName() {
        return dbUserName;
    }

    public void setDbUserName(String dbUserName) {
        this.dbUserName = dbUserName;
    }

    public String getDbPassWord() {
        return dbPassWord;
    }

    public void setDbPassWord(String dbPassWord) {
        this.dbPassWord = dbPassWord;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
