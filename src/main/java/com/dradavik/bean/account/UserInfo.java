/*
 * Serializable holder for a user's accountId, userName, deptId, leadLeave, leadId and orgId. Each
 * setter stores its argument as is, so nulls and empty strings pass through unchanged.
 */
package com.dradavik.bean.account;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Shares the name accountId with Account and BpmRunProcess; any match between them is made by
     * callers, and nothing here checks it.
     */
    private String accountId;
    private String userName;
    private String deptId;
    private String leadLeave;
    private String leadId;
    private String orgId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getLeadLeave() {
        return leadLeave;
    }

    public void setLeadLeave(String leadLeave) {
        this.leadLeave = leadLeave;
    }

    public String getLeadId() {
        return leadId;
    }

    public void setLeadId(String leadId) {
        this.leadId = leadId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
