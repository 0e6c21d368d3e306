/*
 * Serializable per-organisation configuration holding only the organisation id, with a plain
 * getter and setter.
 */
package com.dradavik.bean.sys;

import java.io.Serializable;

/**
 * 机构配置
 */
public class SysOrgConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
