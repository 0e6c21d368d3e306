/*
 * Serializable category record with a name, a level reference, an ordering number and an
 * organisation, exposed through plain accessors.
 */
package com.dradavik.bean.document;

import java.io.Serializable;

/**
 * 收发文分类
 */
public class DocumentSort implements Serializable {
    private static final long serialVersionUID = 1L;
    private String sortId;
    private String sortName;
    private String levelId;
    /**
     * The only non-String field: a boxed Integer, so it may be null, and unboxing a null into an
     * int throws NullPointerException.
     */
    private Integer sortNo;
    private String orgId;

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
