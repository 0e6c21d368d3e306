/*
 * Serializable record naming a packName, className and method, with a status and orgId, under a
 * pluginsId. The class only holds these strings and never loads or calls what they name.
 */
package com.dradavik.bean.document;

import java.io.Serializable;

/**
 * 收发文插件注册
 */
public class DocumentPluginsRegister implements Serializable {
    private static final long serialVersionUID = 1L;
    private String pluginsId;
    /**
     * Kept apart from className; the class never joins the two.
     */
    private String packName;
    private String className;
    private String method;
    /**
     * No set of allowed values is enforced; any string, or null, is stored.
     */
    private String status;
    private String orgId;

    public String getPluginsId() {
        return pluginsId;
    }

    public void setPluginsId(String pluginsId) {
        this.pluginsId = pluginsId;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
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
