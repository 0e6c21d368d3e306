/*
 * Stand-in for the maker's common library (org.core136.common), which no registry serves:
 * the result the services return.
 */
package org.core136.common.retdataunit;

import java.io.Serializable;

public class RetDataBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String status;
    private String msg;
    private Object data;
    private String code;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
