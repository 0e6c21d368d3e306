/*
 * Serializable record of one flow run: a numeric id plus runId, the flowId it follows, a title,
 * creator, create and end times, attach, delFlag, status and orgId. Only id is an Integer and
 * carries key annotations. The rest are strings kept as given, so times and flags are not parsed
 * or validated here.
 */
package com.dradavik.bean.bpm;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * BPM流程实例
 */
public class BpmList implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Marks id as the key and asks for IDENTITY generation, so the database assigns it on insert;
     * until then, id stays null on a new instance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    /**
     * An identifier separate from id; nothing here ties the two together or checks that runId is
     * unique.
     */
    private String runId;
    private String flowId;
    private String flowTitle;
    private String createUser;
    private String createTime;
    /**
     * Null until a caller sets it; no ordering against createTime is checked.
     */
    private String endTime;
    private String attach;
    private String delFlag;
    private String status;
    private String orgId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getFlowTitle() {
        return flowTitle;
    }

    public void setFlowTitle(String flowTitle) {
        this.flowTitle = flowTitle;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
