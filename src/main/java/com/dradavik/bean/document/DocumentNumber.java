/*
 * Serializable holder for a numberId, a title and an orgId, with plain accessors that store values
 * unchanged.
 */
package com.dradavik.bean.document;

import java.io.Serializable;

/**
 * 收发文文号
 */
public class DocumentNumber implements Serializable {
    private static final long serialVersionUID = 1L;
    private String numberId;
    /**
     * Any text is accepted, including null or empty; this class imposes no format.
     */
    private String title;
    private String orgId;

    public String getNumberId() {
        return numberId;
    }

    public void setNumberId(String numberId) {
        this.numberId = numberId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
