/*
 * Serializable holder for an account's id, opFlag, head image value and orgId, with plain getters
 * and setters and no validation, so any field may be null.
 */
package com.dradavik.bean.account;

import java.io.Serializable;

/**
 * 登录账号
 */
public class Account implements Serializable {
    /**
     * Fixed at 1, so serialized instances stay readable after fields are added; fields absent from
     * the stream come back as null.
     */
    private static final long serialVersionUID = 1L;
    private String accountId;
    private String opFlag;
    private String headImg;
    private String orgId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOpFlag() {
        return opFlag;
    }

    public void setOpFlag(String opFlag) {
        this.opFlag = opFlag;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
