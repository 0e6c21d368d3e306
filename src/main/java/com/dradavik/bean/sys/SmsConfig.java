/*
 * Serializable per-organisation reminder setting holding a single string flag, with plain
 * accessors and no parsing of its value.
 */
package com.dradavik.bean.sys;

import java.io.Serializable;

/**
 * 消息提醒设置
 */
public class SmsConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Free string; no allowed values are enforced.
     */
    private String mustChecked;
    private String orgId;

    public String getMustChecked() {
        return mustChecked;
    }

    public void setMustChecked(String mustChecked) {
        this.mustChecked = mustChecked;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
