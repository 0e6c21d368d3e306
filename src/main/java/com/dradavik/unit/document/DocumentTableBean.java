/*
 * Reuses every workflow form-field property unchanged for document forms.
 */
package com.dradavik.unit.document;

import com.dradavik.unit.bpm.BpmTableBean;

/**
 * 收发文表单字段描述，与工作流表单字段相同
 */
public class DocumentTableBean extends BpmTableBean {
    private static final long serialVersionUID = 1L;
}
