/*
 * Adapts document form rendering to the inherited BPM field renderers. Each xType method converts
 * its DocumentFlow or DocumentList into a BpmFlow or BpmList and calls the matching base method;
 * mobile variants pass null for autoStyle. Docnum, Docno and Symbol fields render as plain inputs.
 * Linked-document fields turn a comma-separated runId list into HTML by querying the document list
 * mapper. getFilePath overrides the base hook to point at the document file path.
 */
package com.dradavik.service.document;

import com.dradavik.bean.account.Account;
import com.dradavik.bean.bpm.BpmFlow;
import com.dradavik.bean.bpm.BpmList;
import com.dradavik.bean.document.DocumentFlow;
import com.dradavik.bean.document.DocumentForm;
import com.dradavik.bean.document.DocumentList;
import com.dradavik.bean.document.DocumentProcess;
import com.dradavik.bean.document.DocumentRunProcess;
import com.dradavik.mapper.document.DocumentListMapper;
import com.dradavik.service.bpm.BpmFormFieldUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.jsoup.nodes.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 公文表单字段渲染: 与工作流相同的字段沿用BpmFormFieldUtils, 这里只适配公文的参数
 */
@Service
public class DocumentFormFieldUtils extends BpmFormFieldUtils {
    /**
     * Read only by createXDocumentDataHtml, to load the linked documents shown by the
     * xTypeDocument field.
     */
    @Autowired
    private DocumentListMapper documentListMapper;

    /**
     * Converts the flow and list to their BPM forms and calls the base macro renderer.
     * documentProcess and documentRunProcess are not passed on; the base method receives null in
     * those two positions.
     */
    public Document xTypeMacro(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName, HttpServletRequest request, Account account, DocumentFlow documentFlow, DocumentList documentList, DocumentProcess documentProcess, DocumentRunProcess documentRunProcess) throws Exception {
        return xTypeMacro(htmlDoc, autoStyle, formDataMap, wField, eName, request, account, toBpmFlow(documentFlow), toBpmList(documentList), null, null);
    }

    /**
     * Mobile macro variant, identical to xTypeMacro except that autoStyle is null.
     */
    public Document xTypeMMacro(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName, HttpServletRequest request, Account account, DocumentFlow documentFlow, DocumentList documentList, DocumentProcess documentProcess, DocumentRunProcess documentRunProcess) throws Exception {
        return xTypeMacro(htmlDoc, null, formDataMap, wField, eName, request, account, toBpmFlow(documentFlow), toBpmList(documentList), null, null);
    }

    /**
     * Only the flow's name and organization reach the base HTML renderer, because toBpmFlow copies
     * just those two fields.
     */
    public Document xTypeHtml(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName, DocumentFlow documentFlow) throws IOException {
        return xTypeHtml(htmlDoc, formDataMap, wField, eName, toBpmFlow(documentFlow));
    }

    /**
     * The mobile HTML field renders exactly like xTypeHtml; the two call the same base method with
     * the same arguments.
     */
    public Document xTypeMHtml(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName, DocumentFlow documentFlow) throws IOException {
        return xTypeHtml(htmlDoc, formDataMap, wField, eName, toBpmFlow(documentFlow));
    }

    /**
     * Converts the document list so that the base SQL renderer receives the run's id, runId,
     * title, creator, create time and organization.
     */
    public Document xTypeSql(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName, HttpServletRequest request, DocumentList documentList) {
        return xTypeSql(htmlDoc, autoStyle, formDataMap, wField, eName, request, toBpmList(documentList));
    }

    public Document xTypeMSql(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName, HttpServletRequest request, DocumentList documentList) {
        return xTypeSql(htmlDoc, null, formDataMap, wField, eName, request, toBpmList(documentList));
    }

    /**
     * SQL-driven select field, converted the same way as xTypeSql. The mobile form below differs
     * only in passing a null autoStyle.
     */
    public Document xTypeSqlSelect(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName, HttpServletRequest request, DocumentList documentList) {
        return xTypeSqlSelect(htmlDoc, autoStyle, formDataMap, wField, eName, request, toBpmList(documentList));
    }

    public Document xTypeMSqlSelect(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName, HttpServletRequest request, DocumentList documentList) {
        return xTypeSqlSelect(htmlDoc, null, formDataMap, wField, eName, request, toBpmList(documentList));
    }

    /**
     * Renders through the base xTypeInput as an ordinary input. Its output depends only on the
     * document, style, form data, field list and element name.
     */
    public Document xTypeDocnum(DocumentList documentList, Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, autoStyle, formDataMap, wField, eName);
    }

    public Document xTypeMDocnum(DocumentList documentList, Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, null, formDataMap, wField, eName);
    }

    /**
     * Renders through the base xTypeInput in the same way as xTypeDocnum.
     */
    public Document xTypeDocno(DocumentForm documentForm, DocumentList documentList, Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, autoStyle, formDataMap, wField, eName);
    }

    public Document xTypeMDocno(DocumentForm documentForm, DocumentList documentList, Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, null, formDataMap, wField, eName);
    }

    /**
     * The symbol field is also rendered as a plain input through xTypeInput.
     */
    public Document xTypeSymbol(DocumentList documentList, Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, autoStyle, formDataMap, wField, eName);
    }

    public Document xTypeMSymbol(DocumentList documentList, Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, null, formDataMap, wField, eName);
    }

    /**
     * 关联公文
     */
    public Document xTypeDocument(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName, Account account) {
        // Gives the base link method a callback that maps a value string to the linked documents'
        // HTML through createXDocumentDataHtml, limited to the account's organization.
        return link(htmlDoc, autoStyle, formDataMap, wField, eName, value -> createXDocumentDataHtml(account, value));
    }

    public Document xTypeMDocument(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName, Account account) {
        return xTypeDocument(htmlDoc, null, formDataMap, wField, eName, account);
    }

    /**
     * 关联公文的列表HTML
     *
     * @param account
     * @param value   逗号分隔的runId
     * @return
     */
    public String createXDocumentDataHtml(Account account, String value) {
        // Splits the value on commas, so "r1,r2" becomes [r1, r2], then asks the mapper for those
        // runs in the account's organization; the base linkHtml formats the result. A null value
        // or account throws NullPointerException. Spaces around the ids are kept.
        return linkHtml(documentListMapper.getXDocumentList(account.getOrgId(), Arrays.asList(value.split(","))));
    }

    /**
     * Overrides the base hook, so inherited methods that call getFilePath resolve against the
     * document file path instead of the base one.
     */
    @Override
    protected String getFilePath() {
        return "/sys/file/document";
    }

    /**
     * Copies only flowName and orgId, so the base renderers see default values in every other
     * BpmFlow field. A null documentFlow throws NullPointerException.
     */
    private BpmFlow toBpmFlow(DocumentFlow documentFlow) {
        BpmFlow bpmFlow = new BpmFlow();
        bpmFlow.setFlowName(documentFlow.getFlowName());
        bpmFlow.setOrgId(documentFlow.getOrgId());
        return bpmFlow;
    }

    /**
     * Copies id, runId, flowTitle, createUser, createTime and orgId into a new BpmList; other
     * fields stay at their defaults. A null documentList throws NullPointerException.
     */
    private BpmList toBpmList(DocumentList documentList) {
        BpmList bpmList = new BpmList();
        bpmList.setId(documentList.getId());
        bpmList.setRunId(documentList.getRunId());
        bpmList.setFlowTitle(documentList.getFlowTitle());
        bpmList.setCreateUser(documentList.getCreateUser());
        bpmList.setCreateTime(documentList.getCreateTime());
        bpmList.setOrgId(documentList.getOrgId());
        return bpmList;
    }
}
