/*
 * Serializable holder for a levelId, its levelName and the owning orgId, with plain accessors and
 * no checks.
 */
package com.dradavik.bean.account;

import java.io.Serializable;

/**
 * 行政级别
 */
public class UserLevel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Only a string; no uniqueness or format is imposed here, so two instances may share a
     * levelId.
     */
    private String levelId;
    private String levelName;
    private String orgId;

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
