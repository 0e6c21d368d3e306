/*
 * Serializable holder carrying only an orgId, with one getter and setter that store the value
 * unchecked.
 */
package com.dradavik.bean.account;

import java.io.Serializable;

/**
 * 单位信息
 */
public class Unit implements Serializable {
    private static final long serialVersionUID = 1L;
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
