/*
 * Serializable holder for a department record: deptId, deptName, deptLead, orgLeaveId and orgId.
 * All five are strings that the setters store as given, with no checks or defaults.
 */
package com.dradavik.bean.account;

import java.io.Serializable;

/**
 * 部门信息
 */
public class UnitDept implements Serializable {
    private static final long serialVersionUID = 1L;
    private String deptId;
    private String deptName;
    private String deptLead;
    /**
     * The name is used as it stands, and its getter and setter use the same spelling, so any
     * property-name based mapping sees orgLeaveId.
     */
    private String orgLeaveId;
    private String orgId;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptLead() {
        return deptLead;
    }

    public void setDeptLead(String deptLead) {
        this.deptLead = deptLead;
    }

    public String getOrgLeaveId() {
        return orgLeaveId;
    }

    public void setOrgLeaveId(String orgLeaveId) {
        this.orgLeaveId = orgLeaveId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
