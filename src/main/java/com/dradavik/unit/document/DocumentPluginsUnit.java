package com.dradavik.unit.document;

import com.dradavik.bean.account.Account;
import com.dradavik.bean.document.DocumentList;
import com.dradavik.bean.document.DocumentRunProcess;
import com.dradavik.unit.SpringUtils;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationContext;

/**
 * 工作流插件机制服务类
 */
public class DocumentPluginsUnit {
    private ApplicationContext applicationContext;

    public DocumentPluginsUnit() {
        // The context is read once here, so SpringUtils must already hold it when this object is
        // built.
        applicationContext = SpringUtils.getApplicationContext();
    }

    /**
     * className 为插件 Bean 的完整类名加方法名，如 包名.类名.方法名
     * 返回插件方法的结果，false 表示插件否决；未配置插件时返回 true
     */
    public boolean executePlugins(String className, Account account, DocumentList documentList, DocumentRunProcess documentRunProcess, Map<String, Object> paramMap) throws Exception {
        if (StringUtils.isNotBlank(className)) {
            // Splits at the last dot: "a.b.Foo.run" gives class "a.b.Foo" and method "run"; a name
            // with no dot throws StringIndexOutOfBoundsException on the next line.
            String methodName = className.substring(className.lastIndexOf(".") + 1, className.length());
            className = className.substring(0, className.lastIndexOf("."));
            Class<?> clz = Class.forName(className);
            Object clazz = applicationContext.getBean(clz);
            // The method must be public and take exactly these four types; its boolean result is
            // returned, false meaning the plugin rejects the step.
            Method beforeToDo = clazz.getClass().getMethod(methodName, new Class[]{Account.class, DocumentList.class, DocumentRunProcess.class, Map.class});
            return (Boolean) beforeToDo.invoke(clazz, account, documentList, documentRunProcess, paramMap);
        }
        return true;
    }
}
