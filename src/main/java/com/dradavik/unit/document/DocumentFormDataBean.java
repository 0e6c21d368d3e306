/*
 * Carries, in one serializable object, everything needed for a document workflow step: the
 * document record, its process definition, the current run step, the flow, the form HTML with its
 * script and style text, and all run steps as maps. Setters store references as given and getters
 * return them unchanged, so callers fill only the fields they need and the rest stay null. Its
 * layout matches the workflow form bean, with document types in place of workflow types.
 */
package com.dradavik.unit.document;

import com.dradavik.bean.document.DocumentFlow;
import com.dradavik.bean.document.DocumentList;
import com.dradavik.bean.document.DocumentProcess;
import com.dradavik.bean.document.DocumentRunProcess;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 工作流保存返回数据结构体
 */
public class DocumentFormDataBean implements Serializable {

    /**
     * Fixed serialization version; changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    private DocumentList documentList;
    private DocumentProcess documentProcess;
    /**
     * Typed current run step, while allDocumentRunProcess holds run steps as generic maps.
     */
    private DocumentRunProcess documentRunProcess;
    /**
     * Form markup kept as raw text; jsScript and styleScript are separate strings alongside it.
     */
    private String documentFormHtml;
    private DocumentFlow documentFlow;
    private String jsScript;
    private String styleScript;

    /**
     * Each run step is a key-value map rather than a DocumentRunProcess object.
     */
    private List<Map<String, Object>> allDocumentRunProcess;

    /**
     * 获取工作流中
     *
     * @return DocumentList
     */
    public DocumentList getDocumentList() {
        return documentList;
    }

    public void setDocumentList(DocumentList documentList) {
        this.documentList = documentList;
    }

    public DocumentProcess getDocumentProcess() {
        return documentProcess;
    }

    public void setDocumentProcess(DocumentProcess documentProcess) {
        this.documentProcess = documentProcess;
    }

    public DocumentRunProcess getDocumentRunProcess() {
        return documentRunProcess;
    }

    public void setDocumentRunProcess(DocumentRunProcess documentRunProcess) {
        this.documentRunProcess = documentRunProcess;
    }

    public String getDocumentFormHtml() {
        return documentFormHtml;
    }

    public void setDocumentFormHtml(String documentFormHtml) {
        this.documentFormHtml = documentFormHtml;
    }

    public List<Map<String, Object>> getAllDocumentRunProcess() {
        // Returns the stored list itself, so changes the caller makes show up in this bean.
        return allDocumentRunProcess;
    }

    public void setAllDocumentRunProcess(List<Map<String, Object>> allDocumentRunProcess) {
        // Stores the caller's list reference without copying it.
        this.allDocumentRunProcess = allDocumentRunProcess;
    }

    public DocumentFlow getDocumentFlow() {
        return documentFlow;
    }

    public void setDocumentFlow(DocumentFlow documentFlow) {
        this.documentFlow = documentFlow;
    }

    public String getJsScript() {
        return jsScript;
    }

    public void setJsScript(String jsScript) {
        this.jsScript = jsScript;
    }

    public String getStyleScript() {
        return styleScript;
    }

    public void setStyleScript(String styleScript) {
        this.styleScript = styleScript;
    }
}
