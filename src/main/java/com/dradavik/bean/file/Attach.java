/*
 * Serializable metadata for one stored file, covering its names, size, storage location, upload
 * details and creator, scoped to an organisation. BpmFormFieldUtils finds an attachment by id and
 * organisation, then reads the file at its path as UTF-8 text for HTML controls. Accessors do no
 * checks, so every field may be null.
 */
package com.dradavik.bean.file;

import java.io.Serializable;

/**
 * 附件
 */
public class Attach implements Serializable {
    private static final long serialVersionUID = 1L;
    private String attachId;
    private String oldName;
    private String newName;
    private String extName;
    /**
     * Boxed Long, so an unset size is null rather than 0.
     */
    private Long fileSize;
    /**
     * Must name a readable file for HTML controls, because BpmFormFieldUtils passes it straight to
     * new File.
     */
    private String path;
    /**
     * upTime is a string in whatever format the writer used.
     */
    private String upTime;
    /**
     * Kept as a string; nothing here interprets its values.
     */
    private String delFlag;
    private String modules;
    private String createAccount;
    private String orgId;

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getOldName() {
        return oldName;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUpTime() {
        return upTime;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getModules() {
        return modules;
    }

    public void setModules(String modules) {
        this.modules = modules;
    }

    public String getCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(String createAccount) {
        this.createAccount = createAccount;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
