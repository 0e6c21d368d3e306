/*
 * Stand-in for the maker's common library (org.core136.common), which no registry serves:
 * builds RetDataBean results; status "200" is success, "500" an error.
 */
package org.core136.common.retdataunit;

public class RetDataTools {
    public static RetDataBean Ok(String msg, Object data) {
        return Ok(msg, data, null);
    }

    public static RetDataBean Ok(String msg, Object data, String code) {
        RetDataBean retDataBean = new RetDataBean();
        retDataBean.setStatus("200");
        retDataBean.setMsg(msg);
        retDataBean.setData(data);
        retDataBean.setCode(code);
        return retDataBean;
    }

    public static RetDataBean Error(String msg) {
        RetDataBean retDataBean = new RetDataBean();
        retDataBean.setStatus("500");
        retDataBean.setMsg(msg);
        return retDataBean;
    }
}
