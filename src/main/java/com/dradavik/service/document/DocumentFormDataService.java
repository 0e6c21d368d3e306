/*
 * Builds the HTML for a workflow run's business form in two variants: an editable one for handling
 * a step and a read-only one for printing, each in desktop and mobile markup. Every builder looks
 * up the flow and its form by id within the org. The handling builders also look up the step's
 * process. The builder then parses the template with jsoup and reads the run's row from the table
 * named "D_" plus the form's table name. One of the getDocumentDataByAuth overloads renames the
 * row's keys and drops restricted columns. The template's element list is then walked, and each
 * named element is rewritten by its xType, either through DocumentFormFieldUtils or inline when
 * printing, while restricted elements are masked with "***". replaceXmacrotag runs last on the
 * serialized HTML, so #[MACRO_...] markers are filled only after all field rewriting is done.
 */
package com.dradavik.service.document;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradavik.bean.account.Account;
import com.dradavik.bean.document.DocumentFlow;
import com.dradavik.bean.document.DocumentForm;
import com.dradavik.bean.document.DocumentList;
import com.dradavik.bean.document.DocumentProcess;
import com.dradavik.bean.document.DocumentRunProcess;
import com.dradavik.bean.file.Attach;
import com.dradavik.mapper.document.DocumentFlowMapper;
import com.dradavik.mapper.document.DocumentFormMapper;
import com.dradavik.mapper.document.DocumentProcessMapper;
import com.dradavik.mapper.document.DocumentRunProcessMapper;
import com.dradavik.service.account.UserInfoService;
import com.dradavik.service.file.AttachService;
import com.dradavik.unit.document.DocumentFormDataBean;
import com.dradavik.unit.document.DocumentTableBean;
import com.dradavik.unit.document.DocumentTemplateUnit;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.core136.common.utils.NetUtils;
import org.core136.common.utils.StrTools;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

/**
 * The only fields are injected collaborators. Every public method rebuilds its result from fresh
 * lookups, so calls share no data and need no particular order.
 */
@Service
public class DocumentFormDataService {
    @Autowired
    private DocumentFormMapper documentFormMapper;
    @Autowired
    private DocumentFlowMapper documentFlowMapper;
    @Autowired
    private DocumentProcessMapper documentProcessMapper;
    /**
     * Supplies the lists of run steps attached to the process-info and print results.
     */
    @Autowired
    private DocumentRunProcessMapper documentRunProcessMapper;
    /**
     * Supplies the raw run row. Its keys are renamed and filtered by getDocumentDataByAuth before
     * any renderer sees them.
     */
    @Autowired
    private DocumentTableService documentTableService;
    /**
     * Used only to resolve the starter's userName for the #[MACRO_BEGIN_USERNAME] marker.
     */
    @Autowired
    private UserInfoService userInfoService;
    /**
     * Resolves the attachment whose file holds an xhtml element's fallback content when printing
     * without stored data.
     */
    @Autowired
    private AttachService attachService;
    /**
     * Renders each xType for the handling builders. The print builders use only its
     * createXDocumentDataHtml.
     */
    @Autowired
    private DocumentFormFieldUtils documentFormFieldUtils;
    /**
     * Supplies the cached html, style and script for a process when the flow's FlowCache is "1".
     */
    @Autowired
    private DocumentFormCacheService documentFormCacheService;
    /**
     * Used only by replaceXmacrotag to read step opinions for the MACRO_PRCS_IDEA markers.
     */
    @Autowired
    private DocumentRunProcessService documentRunProcessService;

    /**
     * 通过权限生成业务办理手机端表单
     *
     * @param request
     * @param account
     * @param documentList
     * @param documentRunProcess
     * @return
     * @throws Exception
     */
    public DocumentFormDataBean createMFormDataHtml(HttpServletRequest request, Account account, DocumentList documentList, DocumentRunProcess documentRunProcess) throws Exception {
        // Mobile counterpart of createFormDataHtml, with the same lookups, data filtering and
        // masking. It reads the mobile html, style and script instead and calls the xTypeM
        // renderers, which take no autoStyle argument.
        DocumentFormDataBean documentFormDataBean = new DocumentFormDataBean();
        DocumentProcess documentProcess = new DocumentProcess();
        // The step's process is found by the run step's processId within the caller's org. Its
        // hide and writer lists are read at once, so the process row must exist.
        documentProcess.setProcessId(documentRunProcess.getProcessId());
        documentProcess.setOrgId(account.getOrgId());
        documentProcess = documentProcessMapper.selectOne(documentProcess);
        String[] hField = null;
        // Example: HideField "title,amount" gives hField ["title","amount"]. A blank setting gives
        // an empty array, so the contains check in the loop never matches and no field is masked.
        if (StringUtils.isNotBlank(documentProcess.getHideField())) {
            hField = documentProcess.getHideField().split(",");
        } else {
            hField = new String[0];
        }
        String[] wField = null;
        // The names in WriterField are passed to every renderer as wField. What each renderer does
        // with them is decided inside DocumentFormFieldUtils.
        if (StringUtils.isNotBlank(documentProcess.getWriterField())) {
            wField = documentProcess.getWriterField().split(",");
        } else {
            wField = new String[0];
        }

        DocumentFlow documentFlow = new DocumentFlow();
        documentFlow.setFlowId(documentList.getFlowId());
        documentFlow.setOrgId(account.getOrgId());
        // The flow is found from the run's flowId and supplies the form id and the FlowCache
        // switch used below.
        documentFlow = documentFlowMapper.selectOne(documentFlow);

        DocumentForm documentForm = new DocumentForm();
        documentForm.setFormId(documentFlow.getFormId());
        documentForm.setOrgId(account.getOrgId());
        documentForm = documentFormMapper.selectOne(documentForm);
        // With FlowCache "1", the six presentation fields of the database form (desktop and mobile
        // html, style and script) are overwritten by the cached copy for this process. The table
        // name, form title and other fields still come from the database row.
        if (documentFlow.getFlowCache().equals("1")) {
            DocumentForm bForm = documentFormCacheService.getDocumentFormCacheFile(documentProcess);
            documentForm.setHtmlCode(bForm.getHtmlCode());
            documentForm.setStyle(bForm.getStyle());
            documentForm.setScript(bForm.getScript());
            documentForm.setMobileHtmlCode(bForm.getMobileHtmlCode());
            documentForm.setMobileStyle(bForm.getMobileStyle());
            documentForm.setMobileScript(bForm.getMobileScript());
        }
        String script = documentForm.getMobileScript();
        String style = documentForm.getMobileStyle();
        String mobileHtml = documentForm.getMobileHtmlCode();

        DocumentTemplateUnit documentTemplateUnit = new DocumentTemplateUnit();
        // The element list drives the loop below. Each entry gives a name and an xType, and the
        // template is changed only where an entry points. jsoup wraps the template in a full
        // html/head/body document, so htmlDoc.html() at the end returns the whole document.
        List<DocumentTableBean> eList = documentTemplateUnit.getDocumentElement(documentForm);
        //进行INPUT输入框
        Document htmlDoc = Jsoup.parse(mobileHtml);
        // Script and style are returned in separate bean fields, already wrapped in their tags,
        // instead of being inserted into the form HTML. Blank values leave those bean fields
        // unset.
        if (StringUtils.isNotBlank(script)) {
            documentFormDataBean.setJsScript("<script type=\"text/javascript\">" + script + "</script>");
        }
        if (StringUtils.isNotBlank(style)) {
            documentFormDataBean.setStyleScript("<style type=\"text/css\">" + style + "</style>");
        }
        // The row is read with "*" for this run and org. The first overload then renames the keys
        // and drops every column named in HideField, so renderers never receive those values.
        Map<String, Object> formDataMap = getDocumentDataByAuth(documentTableService.getTableData("*", "D_" + documentForm.getTableName(), documentList.getOrgId(), documentList.getRunId()), documentProcess);

        // Each renderer returns the document it worked on. Reassigning htmlDoc after every call
        // keeps the chain correct whether a renderer changes the document in place or returns
        // another.
        for (int i = 0; i < eList.size(); i++) {
            DocumentTableBean documentTableBean = eList.get(i);
            String eName = documentTableBean.getName();
            String xType = documentTableBean.getxType();
            // A name found in hField goes to the masking branch. Otherwise the xType picks exactly
            // one renderer, and an xType not listed leaves its element as in the template.
            if (!Arrays.asList(hField).contains(eName)) {
                if (xType.equals("xinput")) {
                    htmlDoc = documentFormFieldUtils.xTypeMInput(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xtextarea")) {
                    htmlDoc = documentFormFieldUtils.xTypeMTextarea(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xmacro")) {
                    // xmacro is the only renderer given the request, account, flow, run and both
                    // process objects, because its value is built from the current context rather
                    // than from stored data alone.
                    htmlDoc = documentFormFieldUtils.xTypeMMacro(htmlDoc, formDataMap, wField, eName, request, account, documentFlow, documentList, documentProcess, documentRunProcess);
                } else if (xType.equals("xfetch")) {
                    htmlDoc = documentFormFieldUtils.xTypeMFetch(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xlist")) {
                    // xlist gets only the document and the name; no stored data or writer list is
                    // passed.
                    htmlDoc = documentFormFieldUtils.xTypeMList(htmlDoc, eName);
                } else if (xType.equals("xhtml")) {
                    htmlDoc = documentFormFieldUtils.xTypeMHtml(htmlDoc, formDataMap, wField, eName, documentFlow);
                } else if (xType.equals("xtextuedit")) {
                    htmlDoc = documentFormFieldUtils.xTypeMTextuedit(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xselect")) {
                    htmlDoc = documentFormFieldUtils.xTypeMSelect(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xcheckbox")) {
                    htmlDoc = documentFormFieldUtils.xTypeMCheckbox(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xradio")) {
                    htmlDoc = documentFormFieldUtils.xTypeMRadio(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xcalculate")) {
                    htmlDoc = documentFormFieldUtils.xTypeMCalculate(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xdocument")) {
                    htmlDoc = documentFormFieldUtils.xTypeMDocument(htmlDoc, formDataMap, wField, eName, account);
                } else if (xType.equals("xupload")) {
                    htmlDoc = documentFormFieldUtils.xTypeMUpload(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xiframe")) {
                    // xiframe uses the same renderer as the desktop builder.
                    htmlDoc = documentFormFieldUtils.xTypeIframe(htmlDoc, eName);
                } else if (xType.equals("xsql")) {
                    htmlDoc = documentFormFieldUtils.xTypeMSql(htmlDoc, formDataMap, wField, eName, request, documentList);
                } else if (xType.equals("xsqlselect")) {
                    htmlDoc = documentFormFieldUtils.xTypeMSqlSelect(htmlDoc, formDataMap, wField, eName, request, documentList);
                } else if (xType.equals("xbarcode")) {
                    htmlDoc = documentFormFieldUtils.xTypeMBarcode(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xqrcode")) {
                    htmlDoc = documentFormFieldUtils.xTypeMQrcode(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xdocnum")) {
                    // xdocnum, xdocno and xsymbol also receive the run, and xdocno the form as
                    // well.
                    htmlDoc = documentFormFieldUtils.xTypeMDocnum(documentList, htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xdocno")) {
                    htmlDoc = documentFormFieldUtils.xTypeMDocno(documentForm, documentList, htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xsymbol")) {
                    htmlDoc = documentFormFieldUtils.xTypeMSymbol(documentList, htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xseal")) {
                    htmlDoc = documentFormFieldUtils.xTypeMSeal(htmlDoc, formDataMap, wField, eName);
                }
            } else {
                // Masking renames the type's element to a div whose content is "***", so no stored
                // value and no control for it reach the page. The element keeps its other
                // attributes. Example: a hidden xinput "amount" turns <input name="amount"> into
                // <div name="amount">***</div>.
                if (xType.equals("xinput") ||
                        xType.equals("xdocnum") ||
                        xType.equals("xsymbol") ||
                        xType.equals("xmacro") ||
                        xType.equals("xfetch") ||
                        xType.equals("xdocument") ||
                        xType.equals("xupload") ||
                        xType.equals("xcalculate") ||
                        xType.equals("xsqlselect") ||
                        xType.equals("xsql")) {
                    // All input-based types share this selector. The name is placed unquoted
                    // inside the attribute selector.
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.tagName("div").html("***");
                } else if (xType.equals("xtextarea")) {
                    Elements els = htmlDoc.select("textarea[name=" + eName + "]");
                    // defaultValue is removed before the rename so that the template's preset text
                    // is not carried on the masked div.
                    els.removeAttr("defaultValue").tagName("div").html("***");
                } else if (xType.equals("xselect")) {
                    Elements els = htmlDoc.select("select[name=" + eName + "]");
                    els.tagName("div").html("***");
                } else if (xType.equals("xcheckbox")) {
                    // Checkbox and radio groups are masked through their wrapper with id
                    // em_id_<name>, because several inputs share one name. Example: group "sex" is
                    // found as #em_id_sex.
                    Elements els = htmlDoc.select("#em_id_" + eName);
                    els.tagName("div").html("***");
                } else if (xType.equals("xradio")) {
                    Elements els = htmlDoc.select("#em_id_" + eName);
                    els.tagName("div").html("***");
                } else if (xType.equals("xtextuedit")
                        || xType.equals("xhtml")
                        || xType.equals("xiframe")
                        || xType.equals("xqrcode")
                        || xType.equals("xbarcode")
                        || xType.equals("xseal")
                ) {
                    // These types appear in the template as img placeholders found by name, and
                    // the placeholder itself becomes the "***" div.
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.tagName("div").html("***");
                }
            }
        }
        // Macros are replaced on the serialized HTML after all field rewriting, so a marker inside
        // rendered content is replaced too.
        documentFormDataBean.setDocumentFormHtml(replaceXmacrotag(documentList, documentFlow, documentForm, htmlDoc.html()));
        return documentFormDataBean;
    }

    /**
     * 通过权限生成业务办理表单
     *
     * @param request
     * @param account
     * @param documentList
     * @param documentRunProcess
     * @return
     * @throws Exception
     */
    public DocumentFormDataBean createFormDataHtml(HttpServletRequest request, Account account, DocumentList documentList, DocumentRunProcess documentRunProcess) throws Exception {
        // Desktop handling builder. It follows the same steps as createMFormDataHtml but uses the
        // desktop html, style and script and passes the flow's autoStyle to each renderer.
        DocumentFormDataBean documentFormDataBean = new DocumentFormDataBean();
        DocumentProcess documentProcess = new DocumentProcess();
        documentProcess.setProcessId(documentRunProcess.getProcessId());
        documentProcess.setOrgId(account.getOrgId());
        // As in the mobile builder, the process must exist, because its hide and writer lists are
        // read straight away.
        documentProcess = documentProcessMapper.selectOne(documentProcess);
        String[] hField = null;
        if (StringUtils.isNotBlank(documentProcess.getHideField())) {
            hField = documentProcess.getHideField().split(",");
        } else {
            hField = new String[0];
        }
        String[] wField = null;
        if (StringUtils.isNotBlank(documentProcess.getWriterField())) {
            wField = documentProcess.getWriterField().split(",");
        } else {
            wField = new String[0];
        }

        DocumentFlow documentFlow = new DocumentFlow();
        documentFlow.setFlowId(documentList.getFlowId());
        documentFlow.setOrgId(account.getOrgId());
        documentFlow = documentFlowMapper.selectOne(documentFlow);

        // autoStyle is compared with equals("1") in the masking branch, so the flow needs a value
        // here whenever a hidden field is met.
        String autoStyle = documentFlow.getAutoStyle();
        DocumentForm documentForm = new DocumentForm();
        documentForm.setFormId(documentFlow.getFormId());
        documentForm.setOrgId(account.getOrgId());
        documentForm = documentFormMapper.selectOne(documentForm);
        // The same cache override as the mobile builder applies: all six presentation fields are
        // replaced while the database row keeps the rest.
        if (documentFlow.getFlowCache().equals("1")) {
            DocumentForm bForm = documentFormCacheService.getDocumentFormCacheFile(documentProcess);
            documentForm.setHtmlCode(bForm.getHtmlCode());
            documentForm.setStyle(bForm.getStyle());
            documentForm.setScript(bForm.getScript());
            documentForm.setMobileHtmlCode(bForm.getMobileHtmlCode());
            documentForm.setMobileStyle(bForm.getMobileStyle());
            documentForm.setMobileScript(bForm.getMobileScript());
        }
        String script = documentForm.getScript();
        String style = documentForm.getStyle();
        String documentFormHtml = documentForm.getHtmlCode();

        DocumentTemplateUnit documentTemplateUnit = new DocumentTemplateUnit();
        List<DocumentTableBean> eList = documentTemplateUnit.getDocumentElement(documentForm);
        //进行INPUT输入框
        Document htmlDoc = Jsoup.parse(documentFormHtml);
        if (StringUtils.isNotBlank(script)) {
            documentFormDataBean.setJsScript("<script type=\"text/javascript\">" + script + "</script>");
        }
        if (StringUtils.isNotBlank(style)) {
            documentFormDataBean.setStyleScript("<style type=\"text/css\">" + style + "</style>");
        }

        // Filtering runs before rendering, so a field in HideField is both absent from formDataMap
        // and masked in the template.
        Map<String, Object> formDataMap = getDocumentDataByAuth(documentTableService.getTableData("*", "D_" + documentForm.getTableName(), documentList.getOrgId(), documentList.getRunId()), documentProcess);
        for (int i = 0; i < eList.size(); i++) {
            DocumentTableBean documentTableBean = eList.get(i);
            String eName = documentTableBean.getName();
            String xType = documentTableBean.getxType();
            // Visible fields go to the desktop renderers. Most take autoStyle, except xhtml, which
            // takes the flow, and xiframe, which takes only the name.
            if (!Arrays.asList(hField).contains(eName)) {
                if (xType.equals("xinput")) {
                    htmlDoc = documentFormFieldUtils.xTypeInput(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xtextarea")) {
                    htmlDoc = documentFormFieldUtils.xTypeTextarea(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xmacro")) {
                    // xmacro again receives the full context objects to build its value.
                    htmlDoc = documentFormFieldUtils.xTypeMacro(htmlDoc, autoStyle, formDataMap, wField, eName, request, account, documentFlow, documentList, documentProcess, documentRunProcess);
                } else if (xType.equals("xfetch")) {
                    htmlDoc = documentFormFieldUtils.xTypeFetch(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xlist")) {
                    htmlDoc = documentFormFieldUtils.xTypeList(htmlDoc, autoStyle, eName);
                } else if (xType.equals("xhtml")) {
                    htmlDoc = documentFormFieldUtils.xTypeHtml(htmlDoc, formDataMap, wField, eName, documentFlow);
                } else if (xType.equals("xtextuedit")) {
                    htmlDoc = documentFormFieldUtils.xTypeTextuedit(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xselect")) {
                    htmlDoc = documentFormFieldUtils.xTypeSelect(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xcheckbox")) {
                    htmlDoc = documentFormFieldUtils.xTypeCheckbox(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xradio")) {
                    htmlDoc = documentFormFieldUtils.xTypeRadio(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xcalculate")) {
                    htmlDoc = documentFormFieldUtils.xTypeCalculate(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xdocument")) {
                    htmlDoc = documentFormFieldUtils.xTypeDocument(htmlDoc, autoStyle, formDataMap, wField, eName, account);
                } else if (xType.equals("xupload")) {
                    htmlDoc = documentFormFieldUtils.xTypeUpload(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xiframe")) {
                    // xiframe shares its renderer with the mobile builder and gets no data map.
                    htmlDoc = documentFormFieldUtils.xTypeIframe(htmlDoc, eName);
                } else if (xType.equals("xsql")) {
                    htmlDoc = documentFormFieldUtils.xTypeSql(htmlDoc, autoStyle, formDataMap, wField, eName, request, documentList);
                } else if (xType.equals("xsqlselect")) {
                    htmlDoc = documentFormFieldUtils.xTypeSqlSelect(htmlDoc, autoStyle, formDataMap, wField, eName, request, documentList);
                } else if (xType.equals("xbarcode")) {
                    htmlDoc = documentFormFieldUtils.xTypeBarcode(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xqrcode")) {
                    htmlDoc = documentFormFieldUtils.xTypeQrcode(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xdocnum")) {
                    htmlDoc = documentFormFieldUtils.xTypeDocnum(documentList, htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xdocno")) {
                    // xdocno is the only renderer that needs the form itself, alongside the run.
                    htmlDoc = documentFormFieldUtils.xTypeDocno(documentForm, documentList, htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xsymbol")) {
                    htmlDoc = documentFormFieldUtils.xTypeSymbol(documentList, htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xseal")) {
                    htmlDoc = documentFormFieldUtils.xTypeSeal(htmlDoc, autoStyle, formDataMap, wField, eName);
                }
            } else {
                // Desktop masking matches the mobile version, except that autoStyle "1" first
                // strips the form-control class. With any other autoStyle value, the class stays
                // on the masked div.
                if (xType.equals("xinput") ||
                        xType.equals("xdocnum") ||
                        xType.equals("xsymbol") ||
                        xType.equals("xmacro") ||
                        xType.equals("xfetch") ||
                        xType.equals("xdocument") ||
                        xType.equals("xupload") ||
                        xType.equals("xcalculate") ||
                        xType.equals("xsqlselect") ||
                        xType.equals("xsql")) {
                    // Input-based types are masked through the input element that carries the
                    // name.
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    if (autoStyle.equals("1")) {
                        els.removeClass("form-control");
                    }
                    els.tagName("div").html("***");
                } else if (xType.equals("xtextarea")) {
                    Elements els = htmlDoc.select("textarea[name=" + eName + "]");
                    if (autoStyle.equals("1")) {
                        els.removeClass("form-control");
                    }
                    // defaultValue is removed before renaming, so the template's preset text does
                    // not remain as an attribute of the masked div.
                    els.removeAttr("defaultValue").tagName("div").html("***");
                } else if (xType.equals("xselect")) {
                    Elements els = htmlDoc.select("select[name=" + eName + "]");
                    if (autoStyle.equals("1")) {
                        els.removeClass("form-control");
                    }
                    els.tagName("div").html("***");
                } else if (xType.equals("xcheckbox")) {
                    // The checkbox wrapper id is em_id_<name>, matching the mobile masking.
                    Elements els = htmlDoc.select("#em_id_" + eName);
                    if (autoStyle.equals("1")) {
                        els.removeClass("form-control");
                    }
                    els.tagName("div").html("***");
                } else if (xType.equals("xradio")) {
                    Elements els = htmlDoc.select("#em_id_" + eName);
                    if (autoStyle.equals("1")) {
                        els.removeClass("form-control");
                    }
                    els.tagName("div").html("***");
                } else if (xType.equals("xtextuedit")
                        || xType.equals("xhtml")
                        || xType.equals("xiframe")
                        || xType.equals("xqrcode")
                        || xType.equals("xbarcode")
                        || xType.equals("xseal")
                ) {
                    // Rich and image-like types are masked through their img placeholder.
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    if (autoStyle.equals("1")) {
                        els.removeClass("form-control");
                    }
                    els.tagName("div").html("***");
                }
            }
        }

        // The macro pass again comes last and sees the fully rendered desktop HTML.
        documentFormDataBean.setDocumentFormHtml(replaceXmacrotag(documentList, documentFlow, documentForm, htmlDoc.html()));
        return documentFormDataBean;
    }

    /**
     * 获取与流程相关的全部数据
     *
     * @param documentList
     * @param documentRunProcess
     * @return
     */
    public DocumentFormDataBean getProcessInfo(DocumentList documentList, DocumentRunProcess documentRunProcess) {
        // Bundles the run, the step's process definition, the current run step and every step of
        // the run into one bean, without building any HTML. The process lookup uses the run's org
        // rather than an account.
        DocumentFormDataBean documentFormDataBean = new DocumentFormDataBean();
        DocumentProcess documentProcess = new DocumentProcess();
        documentProcess.setProcessId(documentRunProcess.getProcessId());
        documentProcess.setOrgId(documentList.getOrgId());
        documentProcess = documentProcessMapper.selectOne(documentProcess);
        documentFormDataBean.setDocumentList(documentList);
        documentFormDataBean.setDocumentProcess(documentProcess);
        documentFormDataBean.setDocumentRunProcess(documentRunProcess);
        // All run steps for this runId and org come from getAllDocumentRunProcess. Their content
        // and order are defined by that mapper.
        documentFormDataBean.setAllDocumentRunProcess(documentRunProcessMapper.getAllDocumentRunProcess(documentRunProcess.getRunId(), documentList.getOrgId()));
        return documentFormDataBean;
    }

    /**
     * 清除HIDE字段的数据
     *
     * @param formData
     * @param documentProcess
     * @return
     */
    public Map<String, Object> getDocumentDataByAuth(Map<String, Object> formData, DocumentProcess documentProcess) {
        // Returns a new map with converted keys. The input map is only read.
        Map<String, Object> returnMap = new HashMap<String, Object>();
        // Wrapping the list in commas makes indexOf match whole names only. Example: HideField
        // "name,age" gives ",name,age,". A key converting to "age" is found as ",age," and
        // dropped, while one converting to "ag" gives ",ag,", which is absent, so it is kept. A
        // null HideField becomes ",null,".
        String hideFieldStr = "," + documentProcess.getHideField() + ",";
        for (String key : formData.keySet()) {
            // Keys are lowercased before StrTools.underLineToupperChar, so the result does not
            // depend on the column name's case. Callers, hide lists and element names must all use
            // the converted form.
            String newkey = StrTools.underLineToupperChar(key.toLowerCase());
            if (hideFieldStr.indexOf("," + newkey + ",") < 0) {
                // If two columns convert to the same key, the column visited last overwrites the
                // earlier one.
                returnMap.put(newkey, formData.get(key));
            }
        }
        return returnMap;
    }

    /**
     * 清除打印字段
     *
     * @param formData
     * @param documentFlow
     * @return
     */
    public Map<String, Object> getDocumentDataByAuth(Map<String, Object> formData, DocumentFlow documentFlow) {
        // Print variant. It drops columns whose converted key appears in the flow's PrintField
        // list, using exact membership of the split entries rather than comma wrapping. With a
        // blank PrintField, every column is kept and only renamed.
        Map<String, Object> returnMap = new HashMap<String, Object>();
        if (StringUtils.isNotBlank(documentFlow.getPrintField())) {
            String hideFieldStr = documentFlow.getPrintField();
            String[] arr = null;
            if (StringUtils.isNotBlank(hideFieldStr)) {
                // Entries are compared exactly as split, without trimming. Example: "sign,remark"
                // gives ["sign","remark"].
                arr = hideFieldStr.split(",");
            } else {
                arr = new String[0];
            }
            for (String key : formData.keySet()) {
                String newkey = StrTools.underLineToupperChar(key.toLowerCase());
                // Example: with ["sign","remark"], a key converting to "remark" is left out and
                // one converting to "remarks" is kept.
                if (!Arrays.asList(arr).contains(newkey)) {
                    returnMap.put(newkey, formData.get(key));
                }
            }
        } else {
            for (String key : formData.keySet()) {
                // With no print list, every converted key is copied unchanged, the same conversion
                // as above.
                String newkey = StrTools.underLineToupperChar(key.toLowerCase());
                returnMap.put(newkey, formData.get(key));
            }
        }
        return returnMap;
    }


    /**
     * 获取手机端平板打印表单
     *
     * @param request
     * @param account
     * @param documentList
     * @return
     * @throws Exception
     */
    public DocumentFormDataBean getFormMPrintData(HttpServletRequest request, Account account, DocumentList documentList) throws Exception {
        // Read-only mobile print. It reads the mobile html and style straight from the database
        // form row and does not consult FlowCache. Each element is filled with its stored value as
        // static markup, names in the flow's PrintField are masked as "***" spans, and the run's
        // print step list is attached.
        DocumentFlow documentFlow = new DocumentFlow();
        documentFlow.setFlowId(documentList.getFlowId());
        documentFlow.setOrgId(account.getOrgId());
        documentFlow = documentFlowMapper.selectOne(documentFlow);
        DocumentForm documentForm = new DocumentForm();
        documentForm.setFormId(documentFlow.getFormId());
        documentForm.setOrgId(account.getOrgId());
        // The form is looked up by the flow's formId within the caller's org. Its tableName
        // decides which D_ table is read.
        documentForm = documentFormMapper.selectOne(documentForm);
        String style = documentForm.getMobileStyle();
        String documentFormHtml = documentForm.getMobileHtmlCode();

        DocumentTemplateUnit documentTemplateUnit = new DocumentTemplateUnit();
        List<DocumentTableBean> eList = documentTemplateUnit.getDocumentElement(documentForm);
        //进行INPUT输入框
        Document htmlDoc = Jsoup.parse(documentFormHtml);
        if (StringUtils.isNotBlank(style)) {
            // The style goes into the parsed document's head instead of a separate bean field, and
            // no script is added, so the returned HTML carries its own styling.
            htmlDoc.select("head").append("<style>" + style + "</style>");
        }
        String[] printFileArr = null;
        // The same PrintField list both removes values from formDataMap and, below, picks the
        // elements to mask, so a listed field shows "***" rather than its default.
        if (StringUtils.isNotBlank(documentFlow.getPrintField())) {
            printFileArr = documentFlow.getPrintField().split(",");
        } else {
            printFileArr = new String[0];
        }

        // The second overload is chosen because the flow is passed, so HideField plays no part
        // when printing.
        Map<String, Object> formDataMap = getDocumentDataByAuth(documentTableService.getTableData("*", "D_" + documentForm.getTableName(), documentList.getOrgId(), documentList.getRunId()), documentFlow);
        for (int i = 0; i < eList.size(); i++) {
            DocumentTableBean documentTableBean = eList.get(i);
            String eName = documentTableBean.getName();
            String xType = documentTableBean.getxType();
            if (!Arrays.asList(printFileArr).contains(eName)) {
                // Plain value types become spans showing the stored value. When the run has none,
                // the span shows the template's defaultValue.
                if (xType.equals("xcalculate") || xType.equals("xinput")
                        || xType.equals("xdocnum") || xType.equals("xdocno")
                        || xType.equals("xsymbol")
                        || xType.equals("xfetch") || xType.equals("xmacro"
                )) {
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.removeClass("form-control");
                    // formDataMap keys are converted column names, so an element's name must equal
                    // the converted name for its value to be found.
                    if (formDataMap.get(eName) != null) {
                        // setSpanText escapes the value. Example: a stored "<b>x</b>" prints as
                        // literal text.
                        setSpanText(els, formDataMap.get(eName).toString());
                    } else {
                        setSpanText(els, els.attr("defaultValue"));
                    }
                } else if (xType.equals("xtextarea")) {
                    Elements els = htmlDoc.select("textarea[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        setSpanText(els, formDataMap.get(eName).toString());
                    } else {
                        setSpanText(els, els.attr("defaultValue"));
                    }
                } else if (xType.equals("xlist")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    // xlist placeholders lose their src and become empty table elements. No rows
                    // are filled here.
                    els.removeAttr("src").tagName("table");

                } else if (xType.equals("xtextuedit")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        // Stored rich text is inserted as HTML, unescaped, inside the span.
                        els.tagName("span").html(formDataMap.get(eName).toString());
                    } else {
                        els.tagName("span").html(els.attr("defaultValue"));
                    }
                } else if (xType.equals("xselect")) {
                    Elements els = htmlDoc.select("select[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        // The select's model attribute holds a JSON array. The entry whose "vals"
                        // equals the stored value supplies the "option" text, and the stored value
                        // is kept in value-data. Example: stored "2" with
                        // [{vals:"1",option:"A"},{vals:"2",option:"B"}] gives <span
                        // value-data="2">B</span>. If no entry matches, the element stays a
                        // select.
                        JSONArray modelJson = JSONArray.parseArray(els.attr("model").toString());
                        for (int j = 0; j < modelJson.size(); j++) {
                            if (formDataMap.get(eName).toString().equals(modelJson.getJSONObject(j).getString("vals"))) {
                                els.tagName("span").attr("value-data", formDataMap.get(eName).toString()).html(modelJson.getJSONObject(j).getString("option"));
                            }
                        }
                    } else {
                        // With no stored value, the select becomes an empty span.
                        els.tagName("span").html("");
                    }
                } else if (xType.equals("xcheckbox")) {
                    Elements els = htmlDoc.select("input[name='" + eName + "']");
                    els.removeClass("form-control");
                    for (Element el : els) {
                        if (formDataMap.get(eName) != null) {
                            // Comma wrapping tests whole options against a comma-separated stored
                            // value. Example: stored "a,c" gives ",a,c,", so option "c" (",c,") is
                            // checked and option "b" is unchecked.
                            if (("," + formDataMap.get(eName) + ",").indexOf("," + el.attr("value") + ",") >= 0) {
                                el.attr("checked", "checked");
                            } else {
                                el.removeAttr("checked");
                            }
                        }
                        // Every option is disabled whether or not data exists. With no stored
                        // value, the template's checked states are kept.
                        el.attr("disabled", "disabled");
                    }
                } else if (xType.equals("xradio")) {
                    Elements els = htmlDoc.select("input[name='" + eName + "']");
                    els.removeClass("form-control");
                    for (Element el : els) {
                        if (formDataMap.get(eName) != null) {
                            // The option's value string is compared with the stored object, so an
                            // option is checked only when the stored value is an equal String.
                            if (el.attr("value").equals(formDataMap.get(eName))) {
                                el.attr("checked", "checked");
                            } else {
                                el.removeAttr("checked");
                            }
                        }
                        el.attr("disabled", "disabled");
                    }
                } else if (xType.equals("xdocument")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        // Stored document references are rendered by createXDocumentDataHtml for
                        // the current account. The img placeholder loses its src and becomes a div
                        // holding that HTML.
                        els.tagName("div").removeAttr("src").html(documentFormFieldUtils.createXDocumentDataHtml(account, formDataMap.get(eName).toString()));
                    } else {
                        // With no stored value, the placeholder becomes an empty span without src.
                        els.tagName("span").removeAttr("src").html("");
                    }
                } else if (xType.equals("xupload")) {
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        // Example: upload field "f1" with a value gets an empty div with id
                        // "show_f1attach" inserted before it. The input itself becomes a div with
                        // id "f1attach" and the stored value in data_value.
                        els.before("<div id='show_" + eName + "attach'></div>");
                        els.tagName("div").attr("data_value", formDataMap.get(eName).toString()).attr("id", eName + "attach");
                    } else {
                        els.tagName("span").html("");
                    }
                } else if (xType.equals("xiframe")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    // jsoup's HTML parser lowercases attribute names, so "defaultvalue" here and
                    // "defaultValue" elsewhere read the same attribute.
                    String url = els.attr("defaultvalue");
                    // The placeholder becomes an iframe whose id is the field name and whose src
                    // is that default URL. Stored data is not used for this type.
                    els.tagName("iframe").attr("id", eName).attr("src", url);
                } else if (xType.equals("xsql")) {
                    Elements els = htmlDoc.select("input[name='" + eName + "']");
                    if (formDataMap.get(eName) != null) {
                        // The stored xsql value is inserted as HTML before the input, and then the
                        // input is removed. With no value, the input simply disappears.
                        els.before(formDataMap.get(eName).toString()).remove();
                    } else {
                        els.remove();
                    }
                } else if (xType.equals("xsqlselect")) {
                    Elements els = htmlDoc.select("input[name='" + eName + "']");
                    if (formDataMap.get(eName) != null) {
                        // The stored xsqlselect value is a JSON object, and only its "value"
                        // member is shown, HTML-escaped, in a fixed-width right-floated span.
                        // String.valueOf turns a missing member into the text "null".
                        JSONObject json = JSONObject.parseObject(formDataMap.get(eName).toString());
                        els.before("<span style=\"width:200px;float:right;\">" + HtmlUtils.htmlEscape(String.valueOf(json.getString("value")), "UTF-8") + "</span>").remove();
                    } else {
                        els.remove();
                    }
                } else if (xType.equals("xhtml")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    // The model attribute is parsed only when present. Its attachId is needed only
                    // for the fallback branch.
                    String model = els.attr("model");
                    String attachId = "";
                    JSONObject modelJson = new JSONObject();
                    if (StringUtils.isNotBlank(model)) {
                        modelJson = JSONObject.parseObject(model);
                        attachId = modelJson.getString("attachId");
                    }
                    // Both branches disable every input, textarea and select in the content before
                    // placing it in a div. They differ only in where the HTML comes from.
                    if (formDataMap.get(eName) != null) {
                        Document tmpDoc = Jsoup.parse(formDataMap.get(eName).toString());
                        Elements inputElements = tmpDoc.getElementsByTag("input");
                        for (Element input : inputElements) {
                            input.attr("disabled", "disabled");
                        }
                        Elements textareaElements = tmpDoc.getElementsByTag("textarea");
                        for (Element textarea : textareaElements) {
                            textarea.attr("disabled", "disabled");
                        }
                        Elements selectElements = tmpDoc.getElementsByTag("select");
                        for (Element select : selectElements) {
                            select.attr("disabled", "disabled");
                        }
                        els.tagName("div").html(tmpDoc.html());
                    } else {
                        // Without a stored value, the attachment named by the model's attachId in
                        // the flow's org is read from disk as the content. readFileToString
                        // without a charset uses the platform default.
                        Attach attach = new Attach();
                        attach.setAttachId(attachId);
                        attach.setOrgId(documentFlow.getOrgId());
                        attach = attachService.getAttachById(attach);
                        String context = FileUtils.readFileToString(new File(attach.getPath()));
                        Document tmpDoc = Jsoup.parse(context);
                        Elements inputElements = tmpDoc.getElementsByTag("input");
                        for (Element input : inputElements) {
                            input.attr("disabled", "disabled");
                        }
                        Elements textareaElements = tmpDoc.getElementsByTag("textarea");
                        for (Element textarea : textareaElements) {
                            textarea.attr("disabled", "disabled");
                        }
                        Elements selectElements = tmpDoc.getElementsByTag("select");
                        for (Element select : selectElements) {
                            select.attr("disabled", "disabled");
                        }
                        els.tagName("div").html(tmpDoc.html());
                    }
                } else if (xType.equals("xbarcode")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    // The barcode's defaultValue holds the name of another field. That field's
                    // stored value is URL-encoded into a getBarcodeOne request on the current
                    // request's domain. Example: stored "A 1" gives codeStr=A+1.
                    if (formDataMap.get(els.attr("defaultValue")) != null) {
                        els.attr("src", NetUtils.getDomain(request) + "/sys/file/document/getBarcodeOne?codeStr=" + URLEncoder.encode(formDataMap.get(els.attr("defaultValue")).toString(), StandardCharsets.UTF_8));
                    } else {
                        // Without that value, the img is only renamed to div. The html() call
                        // reads and discards the content, so nothing else changes.
                        els.tagName("div").html();
                    }
                } else if (xType.equals("xqrcode")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    if (formDataMap.get(els.attr("defaultValue")) != null) {
                        // Same as the barcode case, but the image is requested from getQrcodeTwo.
                        els.attr("src", NetUtils.getDomain(request) + "/sys/file/document/getQrcodeTwo?codeStr=" + URLEncoder.encode(formDataMap.get(els.attr("defaultValue")).toString(), StandardCharsets.UTF_8));

                    } else {
                        els.tagName("div").html();
                    }
                }
            } else {
                // Fields in PrintField become "***" spans through the element that holds their
                // name, or the em_id_ wrapper for checkbox and radio groups.
                if (xType.equals("xcheckbox") || xType.equals("xradio")) {
                    Elements els = htmlDoc.select("#em_id_" + eName);
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xdocument")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.removeAttr("src").tagName("span").html("***");
                } else if (xType.equals("xhtml")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xbarcode")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xqrcode")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xselect")) {
                    Elements els = htmlDoc.select("select[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xtextarea")) {
                    Elements els = htmlDoc.select("textarea[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else {
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                }
            }
        }

        // Besides the HTML, the result carries the run, the flow and the steps from
        // getPrintDocumentRunProcess. Its process fields stay unset.
        DocumentFormDataBean documentFormDataBean = new DocumentFormDataBean();
        documentFormDataBean.setDocumentList(documentList);
        documentFormDataBean.setDocumentFlow(documentFlow);
        documentFormDataBean.setAllDocumentRunProcess(documentRunProcessMapper.getPrintDocumentRunProcess(documentList.getRunId(), account.getOrgId()));
        // The macro pass runs on the finished print HTML, after all fields and masks are in place.
        documentFormDataBean.setDocumentFormHtml(replaceXmacrotag(documentList, documentFlow, documentForm, htmlDoc.html()));
        return documentFormDataBean;
    }

    /**
     * 获取表单打印数据
     *
     * @param documentList
     * @param request
     * @param account
     * @return
     * @throws Exception
     */
    public DocumentFormDataBean getFormPrintData(HttpServletRequest request, Account account, DocumentList documentList) throws Exception {
        // Desktop print. It is the same as getFormMPrintData except that it uses the desktop html
        // and style, shows xsqlselect text without a wrapper span, and also renders and masks
        // xseal.
        DocumentFlow documentFlow = new DocumentFlow();
        documentFlow.setFlowId(documentList.getFlowId());
        documentFlow.setOrgId(account.getOrgId());
        documentFlow = documentFlowMapper.selectOne(documentFlow);
        DocumentForm documentForm = new DocumentForm();
        documentForm.setFormId(documentFlow.getFormId());
        documentForm.setOrgId(account.getOrgId());
        documentForm = documentFormMapper.selectOne(documentForm);
        // As in the mobile print, FlowCache is not consulted and the database form row supplies
        // html and style.
        String style = documentForm.getStyle();
        String documentFormHtml = documentForm.getHtmlCode();
        DocumentTemplateUnit documentTemplateUnit = new DocumentTemplateUnit();
        List<DocumentTableBean> eList = documentTemplateUnit.getDocumentElement(documentForm);
        //进行INPUT输入框
        Document htmlDoc = Jsoup.parse(documentFormHtml);
        // The style is placed in the document head, so the printed page carries it without a
        // separate bean field.
        if (StringUtils.isNotBlank(style)) {
            htmlDoc.select("head").append("<style>" + style + "</style>");
        }
        String[] printFileArr = null;
        if (StringUtils.isNotBlank(documentFlow.getPrintField())) {
            printFileArr = documentFlow.getPrintField().split(",");
        } else {
            printFileArr = new String[0];
        }
        // The print overload drops PrintField columns, so masked fields have no value in
        // formDataMap.
        Map<String, Object> formDataMap = getDocumentDataByAuth(documentTableService.getTableData("*", "D_" + documentForm.getTableName(), documentList.getOrgId(), documentList.getRunId()), documentFlow);
        for (int i = 0; i < eList.size(); i++) {
            DocumentTableBean documentTableBean = eList.get(i);
            String eName = documentTableBean.getName();
            String xType = documentTableBean.getxType();
            // A name in PrintField goes to the masking branch. All other names are rendered
            // read-only by xType.
            if (!Arrays.asList(printFileArr).contains(eName)) {
                if (xType.equals("xcalculate") || xType.equals("xinput")
                        || xType.equals("xdocno") || xType.equals("xdocnum")
                        || xType.equals("xsymbol")
                        || xType.equals("xfetch") || xType.equals("xmacro"
                )) {
                    // Plain value types become spans with the stored value, or the template's
                    // defaultValue when the run has none.
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        setSpanText(els, formDataMap.get(eName).toString());
                    } else {
                        setSpanText(els, els.attr("defaultValue"));
                    }
                } else if (xType.equals("xtextarea")) {
                    Elements els = htmlDoc.select("textarea[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        setSpanText(els, formDataMap.get(eName).toString());
                    } else {
                        setSpanText(els, els.attr("defaultValue"));
                    }
                } else if (xType.equals("xlist")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.removeAttr("src").tagName("table");

                } else if (xType.equals("xtextuedit")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        els.tagName("span").html(formDataMap.get(eName).toString());
                    } else {
                        els.tagName("span").html(els.attr("defaultValue"));
                    }
                } else if (xType.equals("xselect")) {
                    Elements els = htmlDoc.select("select[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        // Same select lookup as the mobile print: the matching "vals" entry
                        // supplies the displayed "option" text, and a select with no matching
                        // entry stays a select.
                        JSONArray modelJson = JSONArray.parseArray(els.attr("model").toString());
                        for (int j = 0; j < modelJson.size(); j++) {
                            if (formDataMap.get(eName).toString().equals(modelJson.getJSONObject(j).getString("vals"))) {
                                els.tagName("span").attr("value-data", formDataMap.get(eName).toString()).html(modelJson.getJSONObject(j).getString("option"));
                            }
                        }
                    } else {
                        els.tagName("span").html("");
                    }
                } else if (xType.equals("xcheckbox")) {
                    Elements els = htmlDoc.select("input[name='" + eName + "']");
                    els.removeClass("form-control");
                    for (Element el : els) {
                        if (formDataMap.get(eName) != null) {
                            // Whole-option matching against a comma-separated stored value,
                            // exactly as in the mobile print.
                            if (("," + formDataMap.get(eName) + ",").indexOf("," + el.attr("value") + ",") >= 0) {
                                el.attr("checked", "checked");
                            } else {
                                el.removeAttr("checked");
                            }
                        }
                        el.attr("disabled", "disabled");
                    }
                } else if (xType.equals("xradio")) {
                    Elements els = htmlDoc.select("input[name='" + eName + "']");
                    els.removeClass("form-control");
                    for (Element el : els) {
                        if (formDataMap.get(eName) != null) {
                            // Only an equal String stored value checks the option. Every radio is
                            // disabled below regardless.
                            if (el.attr("value").equals(formDataMap.get(eName))) {
                                el.attr("checked", "checked");
                            } else {
                                el.removeAttr("checked");
                            }
                        }
                        el.attr("disabled", "disabled");
                    }
                } else if (xType.equals("xdocument")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        els.tagName("div").removeAttr("src").html(documentFormFieldUtils.createXDocumentDataHtml(account, formDataMap.get(eName).toString()));
                    } else {
                        els.tagName("span").removeAttr("src").html("");
                    }
                } else if (xType.equals("xupload")) {
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        // Example: upload field "f1" gets a "show_f1attach" div before it, and the
                        // input becomes div "f1attach" with data_value set.
                        els.before("<div id='show_" + eName + "attach'></div>");
                        els.tagName("div").attr("data_value", formDataMap.get(eName).toString()).attr("id", eName + "attach");
                    } else {
                        els.tagName("span").html("");
                    }
                } else if (xType.equals("xiframe")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    String url = els.attr("defaultvalue");
                    els.tagName("iframe").attr("id", eName).attr("src", url);
                } else if (xType.equals("xsql")) {
                    Elements els = htmlDoc.select("input[name='" + eName + "']");
                    if (formDataMap.get(eName) != null) {
                        // The stored xsql HTML replaces the input unescaped. With no value, the
                        // input is removed.
                        els.before(formDataMap.get(eName).toString()).remove();
                    } else {
                        els.remove();
                    }
                } else if (xType.equals("xsqlselect")) {
                    Elements els = htmlDoc.select("input[name='" + eName + "']");
                    if (formDataMap.get(eName) != null) {
                        JSONObject json = JSONObject.parseObject(formDataMap.get(eName).toString());
                        // Only the JSON "value" member is shown, HTML-escaped and inserted as
                        // plain text before the removed input, with no span around it.
                        els.before(HtmlUtils.htmlEscape(String.valueOf(json.getString("value")), "UTF-8")).remove();
                    } else {
                        els.remove();
                    }
                } else if (xType.equals("xhtml")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    String model = els.attr("model");
                    String attachId = "";
                    JSONObject modelJson = new JSONObject();
                    if (StringUtils.isNotBlank(model)) {
                        modelJson = JSONObject.parseObject(model);
                        attachId = modelJson.getString("attachId");
                    }
                    // Content from either source has its input, textarea and select elements
                    // disabled before it replaces the placeholder.
                    if (formDataMap.get(eName) != null) {
                        Document tmpDoc = Jsoup.parse(formDataMap.get(eName).toString());
                        Elements inputElements = tmpDoc.getElementsByTag("input");
                        for (Element input : inputElements) {
                            input.attr("disabled", "disabled");
                        }
                        Elements textareaElements = tmpDoc.getElementsByTag("textarea");
                        for (Element textarea : textareaElements) {
                            textarea.attr("disabled", "disabled");
                        }
                        Elements selectElements = tmpDoc.getElementsByTag("select");
                        for (Element select : selectElements) {
                            select.attr("disabled", "disabled");
                        }
                        els.tagName("div").html(tmpDoc.html());
                    } else {
                        // The fallback reads the attachment file given by the model's attachId in
                        // the flow's org, using the platform default charset.
                        Attach attach = new Attach();
                        attach.setAttachId(attachId);
                        attach.setOrgId(documentFlow.getOrgId());
                        attach = attachService.getAttachById(attach);
                        String context = FileUtils.readFileToString(new File(attach.getPath()));
                        Document tmpDoc = Jsoup.parse(context);
                        Elements inputElements = tmpDoc.getElementsByTag("input");
                        for (Element input : inputElements) {
                            input.attr("disabled", "disabled");
                        }
                        Elements textareaElements = tmpDoc.getElementsByTag("textarea");
                        for (Element textarea : textareaElements) {
                            textarea.attr("disabled", "disabled");
                        }
                        Elements selectElements = tmpDoc.getElementsByTag("select");
                        for (Element select : selectElements) {
                            select.attr("disabled", "disabled");
                        }
                        els.tagName("div").html(tmpDoc.html());
                    }
                } else if (xType.equals("xbarcode")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    // The defaultValue names the field whose stored value is encoded into the
                    // barcode request URL.
                    if (formDataMap.get(els.attr("defaultValue")) != null) {
                        els.attr("src", NetUtils.getDomain(request) + "/sys/file/document/getBarcodeOne?codeStr=" + URLEncoder.encode(formDataMap.get(els.attr("defaultValue")).toString(), StandardCharsets.UTF_8));
                    } else {
                        // Without a value, the img is only renamed to div, and the html() call
                        // changes nothing.
                        els.tagName("div").html();
                    }
                } else if (xType.equals("xqrcode")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    if (formDataMap.get(els.attr("defaultValue")) != null) {
                        // The QR code uses getQrcodeTwo with the same field lookup through
                        // defaultValue.
                        els.attr("src", NetUtils.getDomain(request) + "/sys/file/document/getQrcodeTwo?codeStr=" + URLEncoder.encode(formDataMap.get(els.attr("defaultValue")).toString(), StandardCharsets.UTF_8));

                    } else {
                        els.tagName("div").html();
                    }
                } else if (xType.equals("xseal")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        // The stored value is appended directly after "data:image/png;", so it
                        // must supply the rest of the data URI, such as its encoding and data.
                        els.attr("src", "data:image/png;" + formDataMap.get(eName));
                    } else {
                        // With no stored seal, the placeholder becomes an empty span without src.
                        els.tagName("span").removeAttr("src").html("");
                    }
                }
            } else {
                // Masked fields become "***" spans. This desktop version also masks xseal
                // placeholders through their img.
                if (xType.equals("xcheckbox") || xType.equals("xradio")) {
                    Elements els = htmlDoc.select("#em_id_" + eName);
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xdocument")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.removeAttr("src").tagName("span").html("***");
                } else if (xType.equals("xhtml")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xbarcode")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xqrcode")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xselect")) {
                    Elements els = htmlDoc.select("select[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xtextarea")) {
                    Elements els = htmlDoc.select("textarea[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xseal")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else {
                    // Any remaining xType is masked through an input with the same name.
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                }
            }
        }

        // The result bundles the run, the flow, the print step list and the final HTML. Its
        // process fields stay unset.
        DocumentFormDataBean documentFormDataBean = new DocumentFormDataBean();
        documentFormDataBean.setDocumentList(documentList);
        documentFormDataBean.setDocumentFlow(documentFlow);
        documentFormDataBean.setAllDocumentRunProcess(documentRunProcessMapper.getPrintDocumentRunProcess(documentList.getRunId(), account.getOrgId()));
        documentFormDataBean.setDocumentFormHtml(replaceXmacrotag(documentList, documentFlow, documentForm, htmlDoc.html()));
        return documentFormDataBean;
    }

    /**
     * 替换宏标记
     *
     * @param documentList
     * @param documentFlow
     * @param documentForm
     * @param htmlStr
     * @return
     */
    public String replaceXmacrotag(DocumentList documentList, DocumentFlow documentFlow, DocumentForm documentForm, String htmlStr) {
        // Each simple marker is replaced at all its occurrences by String.replace, but only when
        // indexOf reports a position above 0. The value comes from the run, the flow or the form.
        if (htmlStr.indexOf("#[MACRO_FLOW_TITLE]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_FLOW_TITLE]", documentList.getFlowTitle());
        }
        if (htmlStr.indexOf("#[MACRO_FLOW_NAME]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_FLOW_NAME]", documentFlow.getFlowName());
        }
        if (htmlStr.indexOf("#[MACRO_BEGIN_TIME]") > 0) {
            // The create time is inserted as returned. A null end time becomes an empty string
            // through defaultString.
            htmlStr = htmlStr.replace("#[MACRO_BEGIN_TIME]", documentList.getCreateTime());
        }
        if (htmlStr.indexOf("#[MACRO_END_TIME]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_END_TIME]", StringUtils.defaultString(documentList.getEndTime()));
        }
        if (htmlStr.indexOf("#[MACRO_RUN_ID]") > 0) {
            // MACRO_RUN_ID uses the run's numeric row id, while MACRO_RUN_GUID uses its runId
            // string.
            htmlStr = htmlStr.replace("#[MACRO_RUN_ID]", documentList.getId() + "");
        }
        if (htmlStr.indexOf("#[MACRO_RUN_GUID]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_RUN_GUID]", documentList.getRunId());
        }
        if (htmlStr.indexOf("#[MACRO_BEGIN_USERNAME]") > 0) {
            // The starter's userName is fetched only when the marker is present, so pages without
            // it make no user lookup.
            String userName = (String) userInfoService.getAccountAndUserInfo(documentList.getCreateUser(), documentList.getOrgId()).get("userName");
            htmlStr = htmlStr.replace("#[MACRO_BEGIN_USERNAME]", userName);
        }
        if (htmlStr.indexOf("#[MACRO_BEGIN_ACCOUNT_ID]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_BEGIN_ACCOUNT_ID]", documentList.getCreateUser());
        }

        if (htmlStr.indexOf("#[MACRO_FORM_TITLE]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_FORM_TITLE]", documentForm.getFormTitle());
        }
        // Opinion markers come in two forms. "#[MACRO_PRCS_IDEA{<processId>}]" shows one step's
        // opinion, and "#[MACRO_PRCS_IDEA{}]" shows all opinions of the run joined together.
        if (htmlStr.indexOf("#[MACRO_PRCS_IDEA{") > 0) {
            String ideaText = "";
            List<String> list = new ArrayList<>();
            List<String> prcsIdList = new ArrayList<>();
            // Group 2 captures the text between the braces and needs at least one character, so
            // the empty-brace form never matches. Example: "#[MACRO_PRCS_IDEA{5}]" gives group 2
            // "5".
            String pattern = "(\\#\\[MACRO_PRCS_IDEA\\{)([^}]+)(}])";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(htmlStr);
            while (m.find()) {
                list.add(m.group(0));
                prcsIdList.add(m.group(2));
            }
            // The empty-brace form is replaced only when no id-bearing marker exists. All step
            // opinions of the run are concatenated in list order without a separator, and a null
            // opinion counts as empty.
            if (prcsIdList.size() == 0) {
                DocumentRunProcess documentRunProcess = new DocumentRunProcess();
                documentRunProcess.setRunId(documentList.getRunId());
                documentRunProcess.setOrgId(documentList.getOrgId());
                List<DocumentRunProcess> documentRunProcessesList = documentRunProcessService.getDocumentRunProcessList(documentRunProcess);
                for (int i = 0; i < documentRunProcessesList.size(); i++) {
                    ideaText += StringUtils.defaultString(documentRunProcessesList.get(i).getIdeaText());
                }
                htmlStr = htmlStr.replace("#[MACRO_PRCS_IDEA{}]", ideaText);
                // The method returns at once because opinion markers are the last ones handled.
                return htmlStr;
            }
            // Each id is looked up as a step of this run and org. A missing step or a null opinion
            // gives empty text. A repeated id is looked up again, but the first replace has
            // already removed every occurrence.
            for (String prcsId : prcsIdList) {
                ideaText = "";
                DocumentRunProcess documentRunProcess = new DocumentRunProcess();
                documentRunProcess.setRunId(documentList.getRunId());
                documentRunProcess.setOrgId(documentList.getOrgId());
                documentRunProcess.setProcessId(prcsId);
                documentRunProcess = documentRunProcessService.selectOne(documentRunProcess);
                if (documentRunProcess != null) {
                    ideaText = StringUtils.defaultString(documentRunProcess.getIdeaText());
                }
                // String.replace swaps every occurrence of this exact marker, so the same id used
                // in several places shows the same opinion everywhere.
                htmlStr = htmlStr.replace("#[MACRO_PRCS_IDEA{" + prcsId + "}]", ideaText);
            }
            return htmlStr;
        }
        return htmlStr;
    }

    /**
     * Renames every element in els to span and then sets its text. text() escapes the value and
     * replaces all children. Example: value "<b>x</b>" appears literally rather than bold, and an
     * empty els list does nothing.
     */
    private void setSpanText(Elements els, String value) {
        for (Element el : els.tagName("span")) {
            el.text(value);
        }
    }
}
