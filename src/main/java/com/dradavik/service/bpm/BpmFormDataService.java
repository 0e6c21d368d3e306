/*
 * Renders the stored HTML of a workflow form filled with one run's data, for PC and mobile editing
 * views and for PC and mobile print views. Each builder loads the flow and form rows for the
 * account's organisation and parses the form HTML with jsoup. It then reads the run's row from
 * table "B_" plus the form's tableName, filters that row through getBpmDataByAuth, and walks the
 * element list from BpmTemplateUnit.getBpmElement, masking listed fields as "***" and filling the
 * rest by xType. The finished markup always passes through replaceXmacrotag last, so #[MACRO_...]
 * placeholders anywhere in it receive run values.
 */
package com.dradavik.service.bpm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradavik.bean.account.Account;
import com.dradavik.bean.bpm.BpmFlow;
import com.dradavik.bean.bpm.BpmForm;
import com.dradavik.bean.bpm.BpmList;
import com.dradavik.bean.bpm.BpmProcess;
import com.dradavik.bean.bpm.BpmRunProcess;
import com.dradavik.bean.file.Attach;
import com.dradavik.mapper.bpm.BpmFlowMapper;
import com.dradavik.mapper.bpm.BpmFormMapper;
import com.dradavik.mapper.bpm.BpmProcessMapper;
import com.dradavik.mapper.bpm.BpmRunProcessMapper;
import com.dradavik.service.account.UserInfoService;
import com.dradavik.service.file.AttachService;
import com.dradavik.unit.bpm.BpmFormDataBean;
import com.dradavik.unit.bpm.BpmTableBean;
import com.dradavik.unit.bpm.BpmTemplateUnit;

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
 * Keeps no per-call fields; every method works only on its arguments and the injected mappers and
 * services, so one instance serves all requests.
 */
@Service
public class BpmFormDataService {
    @Autowired
    private BpmFormMapper bpmFormMapper;
    @Autowired
    private BpmFlowMapper bpmFlowMapper;
    @Autowired
    private BpmProcessMapper bpmProcessMapper;
    @Autowired
    private BpmRunProcessMapper bpmRunProcessMapper;
    /**
     * Supplies the run's data row: all four HTML builders call getTableData("*", "B_" + tableName,
     * orgId, runId) and then rename the returned column keys through getBpmDataByAuth before any
     * element reads them.
     */
    @Autowired
    private BpmTableService bpmTableService;
    @Autowired
    private UserInfoService userInfoService;
    @Autowired
    private AttachService attachService;
    /**
     * Holds the per-xType fillers for the two editing views; each filler takes the current
     * Document and returns the one the next element works on, so the builders reassign htmlDoc
     * after every call.
     */
    @Autowired
    private BpmFormFieldUtils bpmFormFieldUtils;
    /**
     * Consulted only by the two editing builders, and only when the flow's flowCache is "1"; the
     * print builders always render the database copy of the form.
     */
    @Autowired
    private BpmFormCacheService bpmFormCacheService;
    /**
     * Used only by replaceXmacrotag, to read the idea text of run steps for MACRO_PRCS_IDEA tags.
     */
    @Autowired
    private BpmRunProcessService bpmRunProcessService;

    /**
     * 创建表单数据的Html代码
     *
     * @param request
     * @param account
     * @param bpmList
     * @param bpmRunProcess
     * @return
     * @throws Exception
     */
    public BpmFormDataBean createMFormDataHtml(HttpServletRequest request, Account account, BpmList bpmList, BpmRunProcess bpmRunProcess) throws Exception {
        // Mobile editing view: the process row is found by the run step's processId inside the
        // account's organisation, and it supplies the hidden and writer field lists used below.
        BpmFormDataBean bpmFormDataBean = new BpmFormDataBean();
        BpmProcess bpmProcess = new BpmProcess();
        bpmProcess.setProcessId(bpmRunProcess.getProcessId());
        bpmProcess.setOrgId(account.getOrgId());
        bpmProcess = bpmProcessMapper.selectOne(bpmProcess);
        // hideField is a comma list split into exact entries, so a name matches only with
        // identical spelling, spaces included. Example: "amount,remark" gives ["amount","remark"];
        // a blank list becomes an empty array, so the contains test in the loop always fails and
        // nothing is masked.
        String[] hField = null;
        if (StringUtils.isNotBlank(bpmProcess.getHideField())) {
            hField = bpmProcess.getHideField().split(",");
        } else {
            hField = new String[]{};
        }
        // The writer field list is not read here; it is handed unchanged to every data-bearing
        // filler call in the loop.
        String[] wField = null;
        if (StringUtils.isNotBlank(bpmProcess.getWriterField())) {
            wField = bpmProcess.getWriterField().split(",");
        } else {
            wField = new String[]{};
        }
        // The flow is looked up from the run's flowId in the account's organisation, and its
        // formId then selects the form row.
        BpmFlow bpmFlow = new BpmFlow();
        bpmFlow.setFlowId(bpmList.getFlowId());
        bpmFlow.setOrgId(account.getOrgId());
        bpmFlow = bpmFlowMapper.selectOne(bpmFlow);
        BpmForm bpmForm = new BpmForm();
        bpmForm.setFormId(bpmFlow.getFormId());
        bpmForm.setOrgId(account.getOrgId());
        bpmForm = bpmFormMapper.selectOne(bpmForm);
        // With flowCache "1", the cached copy replaces all six HTML, style and script fields of
        // the database form; tableName and the other form fields still come from the database row.
        // Any other flowCache value keeps the database copies.
        if (bpmFlow.getFlowCache().equals("1")) {
            BpmForm bForm = bpmFormCacheService.getBpmFormCacheFile(bpmProcess);
            bpmForm.setHtmlCode(bForm.getHtmlCode());
            bpmForm.setStyle(bForm.getStyle());
            bpmForm.setScript(bForm.getScript());
            bpmForm.setMobileHtmlCode(bForm.getMobileHtmlCode());
            bpmForm.setMobileStyle(bForm.getMobileStyle());
            bpmForm.setMobileScript(bForm.getMobileScript());
        }
        String script = bpmForm.getMobileScript();
        String style = bpmForm.getMobileStyle();
        String mobileHtml = bpmForm.getMobileHtmlCode();
        BpmTemplateUnit bpmTemplateUnit = new BpmTemplateUnit();
        // The element list is taken from the form object after the cache copy and alone drives the
        // loop below; markup whose element is not in this list is left as authored.
        List<BpmTableBean> eList = bpmTemplateUnit.getBpmElement(bpmForm);
        Document htmlDoc = Jsoup.parse(mobileHtml);
        // Script and style are not inserted into the document; they are returned separately,
        // already wrapped in their tags, for the caller to place. Blank values leave those bean
        // fields unset.
        if (StringUtils.isNotBlank(script)) {
            bpmFormDataBean.setJsScript("<script type=\"text/javascript\">" + script + "</script>");
        }
        if (StringUtils.isNotBlank(style)) {
            bpmFormDataBean.setStyleScript("<style type=\"text/css\">" + style + "</style>");
        }
        // Hidden fields are already dropped from this map by the process overload of
        // getBpmDataByAuth, so even a filler reading the map gets no value for them.
        Map<String, Object> formDataMap = getBpmDataByAuth(bpmTableService.getTableData("*", "B_" + bpmForm.getTableName(), bpmList.getOrgId(), bpmList.getRunId()), bpmProcess);
        for (int i = 0; i < eList.size(); i++) {
            BpmTableBean bpmTableBean = eList.get(i);
            String eName = bpmTableBean.getName();
            String xType = bpmTableBean.getxType();
            // Masked field: its element is renamed to div and its content set to "***"; tagName
            // keeps the attributes. Inputs, textareas and selects are found by name, checkboxes
            // and radios by their container id "em_id_" plus the name, and image-placeholder types
            // by img name. Example: a hidden xinput "amount" turns <input name="amount"> into <div
            // name="amount">***</div>.
            if (Arrays.asList(hField).contains(eName)) {
                if (xType.equals("xinput") || xType.equals("xdocnum") || xType.equals("xsymbol") || xType.equals("xmacro") || xType.equals("xfetch") || xType.equals("xbpm") || xType.equals("xupload") || xType.equals("xcalculate") || xType.equals("xsqlselect") || xType.equals("xsql")) {
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.tagName("div").html("***");
                } else if (xType.equals("xtextarea")) {
                    Elements els = htmlDoc.select("textarea[name=" + eName + "]");
                    // The defaultValue attribute is removed before renaming, so the masked div
                    // does not carry the stored default.
                    els.removeAttr("defaultValue").tagName("div").html("***");
                } else if (xType.equals("xselect")) {
                    Elements els = htmlDoc.select("select[name=" + eName + "]");
                    els.tagName("div").html("***");
                } else if (xType.equals("xcheckbox")) {
                    Elements els = htmlDoc.select("#em_id_" + eName);
                    els.tagName("div").html("***");
                } else if (xType.equals("xradio")) {
                    Elements els = htmlDoc.select("#em_id_" + eName);
                    els.tagName("div").html("***");
                } else if (xType.equals("xtextuedit") || xType.equals("xhtml") || xType.equals("xiframe") || xType.equals("xqrcode") || xType.equals("xbarcode") || xType.equals("xseal")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.tagName("div").html("***");
                }
            } else {
                // Visible field: each xType goes to its mobile filler. xlist and xiframe receive
                // no data map, xmacro also receives the request, account, flow, run, process and
                // run step, and xdocnum and xsymbol take bpmList as first argument. An xType
                // matching no branch leaves its element untouched.
                if (xType.equals("xinput")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMInput(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xtextarea")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMTextarea(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xmacro")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMMacro(htmlDoc, formDataMap, wField, eName, request, account, bpmFlow, bpmList, bpmProcess, bpmRunProcess);
                } else if (xType.equals("xfetch")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMFetch(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xlist")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMList(htmlDoc, eName);
                } else if (xType.equals("xhtml")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMHtml(htmlDoc, formDataMap, wField, eName, bpmFlow);
                } else if (xType.equals("xtextuedit")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMTextuedit(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xselect")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMSelect(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xcheckbox")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMCheckbox(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xradio")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMRadio(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xcalculate")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMCalculate(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xbpm")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMBpm(htmlDoc, formDataMap, wField, eName, account);
                } else if (xType.equals("xupload")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMUpload(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xiframe")) {
                    htmlDoc = bpmFormFieldUtils.xTypeIframe(htmlDoc, eName);
                } else if (xType.equals("xsql")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMSql(htmlDoc, formDataMap, wField, eName, request, bpmList);
                } else if (xType.equals("xsqlselect")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMSqlSelect(htmlDoc, formDataMap, wField, eName, request, bpmList);
                } else if (xType.equals("xbarcode")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMBarcode(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xqrcode")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMQrcode(htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xdocnum")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMDocnum(bpmList, htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xsymbol")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMSymbol(bpmList, htmlDoc, formDataMap, wField, eName);
                } else if (xType.equals("xseal")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMSeal(htmlDoc, formDataMap, wField, eName);
                }
            }
        }
        // Macro replacement runs on the serialised document, so placeholders are replaced wherever
        // they occur in the final markup, including text that the fillers wrote into it.
        bpmFormDataBean.setBpmFormHtml(replaceXmacrotag(bpmList, bpmFlow, bpmForm, htmlDoc.html()));
        return bpmFormDataBean;
    }

    /**
     * 获取表单数据的Html
     *
     * @param request
     * @param account
     * @param bpmList
     * @param bpmRunProcess
     * @return
     * @throws Exception
     */
    public BpmFormDataBean createFormDataHtml(HttpServletRequest request, Account account, BpmList bpmList, BpmRunProcess bpmRunProcess) throws Exception {
        // PC editing view: the same steps as the mobile builder, but it uses htmlCode, style and
        // script and passes the flow's autoStyle to most fillers.
        BpmFormDataBean bpmFormDataBean = new BpmFormDataBean();
        BpmProcess bpmProcess = new BpmProcess();
        bpmProcess.setProcessId(bpmRunProcess.getProcessId());
        bpmProcess.setOrgId(account.getOrgId());
        bpmProcess = bpmProcessMapper.selectOne(bpmProcess);
        String[] hField = null;
        if (StringUtils.isNotBlank(bpmProcess.getHideField())) {
            hField = bpmProcess.getHideField().split(",");
        } else {
            hField = new String[]{};
        }
        String[] wField = null;
        if (StringUtils.isNotBlank(bpmProcess.getWriterField())) {
            wField = bpmProcess.getWriterField().split(",");
        } else {
            wField = new String[]{};
        }
        BpmFlow bpmFlow = new BpmFlow();
        bpmFlow.setFlowId(bpmList.getFlowId());
        bpmFlow.setOrgId(account.getOrgId());
        bpmFlow = bpmFlowMapper.selectOne(bpmFlow);
        // When autoStyle is "1", masked elements lose the form-control class before being renamed;
        // the value is also forwarded to every filler except xhtml and xiframe.
        String autoStyle = bpmFlow.getAutoStyle();
        BpmForm bpmForm = new BpmForm();
        bpmForm.setFormId(bpmFlow.getFormId());
        bpmForm.setOrgId(account.getOrgId());
        bpmForm = bpmFormMapper.selectOne(bpmForm);
        // Same cache override as the mobile builder; only the PC fields are read afterwards, but
        // all six are copied.
        if (bpmFlow.getFlowCache().equals("1")) {
            BpmForm bForm = bpmFormCacheService.getBpmFormCacheFile(bpmProcess);
            bpmForm.setHtmlCode(bForm.getHtmlCode());
            bpmForm.setStyle(bForm.getStyle());
            bpmForm.setScript(bForm.getScript());
            bpmForm.setMobileHtmlCode(bForm.getMobileHtmlCode());
            bpmForm.setMobileStyle(bForm.getMobileStyle());
            bpmForm.setMobileScript(bForm.getMobileScript());
        }
        String script = bpmForm.getScript();
        String style = bpmForm.getStyle();
        String bpmFormHtml = bpmForm.getHtmlCode();
        BpmTemplateUnit bpmTemplateUnit = new BpmTemplateUnit();
        List<BpmTableBean> eList = bpmTemplateUnit.getBpmElement(bpmForm);
        Document htmlDoc = Jsoup.parse(bpmFormHtml);
        if (StringUtils.isNotBlank(script)) {
            bpmFormDataBean.setJsScript("<script type=\"text/javascript\">" + script + "</script>");
        }
        if (StringUtils.isNotBlank(style)) {
            bpmFormDataBean.setStyleScript("<style type=\"text/css\">" + style + "</style>");
        }
        // Same filtering as the mobile builder: fields in the process's hideField list are absent
        // from the map.
        Map<String, Object> formDataMap = getBpmDataByAuth(bpmTableService.getTableData("*", "B_" + bpmForm.getTableName(), bpmList.getOrgId(), bpmList.getRunId()), bpmProcess);
        for (int i = 0; i < eList.size(); i++) {
            BpmTableBean bpmTableBean = eList.get(i);
            String eName = bpmTableBean.getName();
            String xType = bpmTableBean.getxType();
            // Masking follows the same selector rules as the mobile builder; the only difference
            // is the class removal that autoStyle controls.
            if (Arrays.asList(hField).contains(eName)) {
                if (xType.equals("xinput") || xType.equals("xdocnum") || xType.equals("xsymbol") || xType.equals("xmacro") || xType.equals("xfetch") || xType.equals("xbpm") || xType.equals("xupload") || xType.equals("xcalculate") || xType.equals("xsqlselect") || xType.equals("xsql")) {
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
                    els.removeAttr("defaultValue").tagName("div").html("***");
                } else if (xType.equals("xselect")) {
                    Elements els = htmlDoc.select("select[name=" + eName + "]");
                    if (autoStyle.equals("1")) {
                        els.removeClass("form-control");
                    }
                    els.tagName("div").html("***");
                } else if (xType.equals("xcheckbox")) {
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
                } else if (xType.equals("xtextuedit") || xType.equals("xhtml") || xType.equals("xiframe") || xType.equals("xqrcode") || xType.equals("xbarcode") || xType.equals("xseal")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    if (autoStyle.equals("1")) {
                        els.removeClass("form-control");
                    }
                    els.tagName("div").html("***");
                }
            } else {
                // The PC fillers mirror the mobile ones branch for branch; xiframe shares the same
                // xTypeIframe call in both views.
                if (xType.equals("xinput")) {
                    htmlDoc = bpmFormFieldUtils.xTypeInput(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xtextarea")) {
                    htmlDoc = bpmFormFieldUtils.xTypeTextarea(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xmacro")) {
                    htmlDoc = bpmFormFieldUtils.xTypeMacro(htmlDoc, autoStyle, formDataMap, wField, eName, request, account, bpmFlow, bpmList, bpmProcess, bpmRunProcess);
                } else if (xType.equals("xfetch")) {
                    htmlDoc = bpmFormFieldUtils.xTypeFetch(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xlist")) {
                    htmlDoc = bpmFormFieldUtils.xTypeList(htmlDoc, autoStyle, eName);
                } else if (xType.equals("xhtml")) {
                    htmlDoc = bpmFormFieldUtils.xTypeHtml(htmlDoc, formDataMap, wField, eName, bpmFlow);
                } else if (xType.equals("xtextuedit")) {
                    htmlDoc = bpmFormFieldUtils.xTypeTextuedit(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xselect")) {
                    htmlDoc = bpmFormFieldUtils.xTypeSelect(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xcheckbox")) {
                    htmlDoc = bpmFormFieldUtils.xTypeCheckbox(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xradio")) {
                    htmlDoc = bpmFormFieldUtils.xTypeRadio(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xcalculate")) {
                    htmlDoc = bpmFormFieldUtils.xTypeCalculate(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xbpm")) {
                    htmlDoc = bpmFormFieldUtils.xTypeBpm(htmlDoc, autoStyle, formDataMap, wField, eName, account);
                } else if (xType.equals("xupload")) {
                    htmlDoc = bpmFormFieldUtils.xTypeUpload(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xiframe")) {
                    htmlDoc = bpmFormFieldUtils.xTypeIframe(htmlDoc, eName);
                } else if (xType.equals("xsql")) {
                    htmlDoc = bpmFormFieldUtils.xTypeSql(htmlDoc, autoStyle, formDataMap, wField, eName, request, bpmList);
                } else if (xType.equals("xsqlselect")) {
                    htmlDoc = bpmFormFieldUtils.xTypeSqlSelect(htmlDoc, autoStyle, formDataMap, wField, eName, request, bpmList);
                } else if (xType.equals("xbarcode")) {
                    htmlDoc = bpmFormFieldUtils.xTypeBarcode(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xqrcode")) {
                    htmlDoc = bpmFormFieldUtils.xTypeQrcode(htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xdocnum")) {
                    htmlDoc = bpmFormFieldUtils.xTypeDocnum(bpmList, htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xsymbol")) {
                    htmlDoc = bpmFormFieldUtils.xTypeSymbol(bpmList, htmlDoc, autoStyle, formDataMap, wField, eName);
                } else if (xType.equals("xseal")) {
                    htmlDoc = bpmFormFieldUtils.xTypeSeal(htmlDoc, autoStyle, formDataMap, wField, eName);
                }
            }
        }
        // As in the mobile builder, macros are expanded on the final HTML after every element has
        // been processed.
        bpmFormDataBean.setBpmFormHtml(replaceXmacrotag(bpmList, bpmFlow, bpmForm, htmlDoc.html()));
        return bpmFormDataBean;
    }

    /**
     * 获取流程数据
     *
     * @param bpmList
     * @param bpmRunProcess
     * @return
     */
    public BpmFormDataBean getProcessInfo(BpmList bpmList, BpmRunProcess bpmRunProcess) {
        // Gathers process metadata without rendering HTML. The process row is looked up in
        // bpmList's organisation rather than an account's, and every run step of the run comes
        // from getAllBpmRunProcess.
        BpmFormDataBean bpmFormDataBean = new BpmFormDataBean();
        BpmProcess bpmProcess = new BpmProcess();
        bpmProcess.setProcessId(bpmRunProcess.getProcessId());
        bpmProcess.setOrgId(bpmList.getOrgId());
        bpmProcess = bpmProcessMapper.selectOne(bpmProcess);
        bpmFormDataBean.setBpmList(bpmList);
        bpmFormDataBean.setBpmProcess(bpmProcess);
        bpmFormDataBean.setBpmRunProcess(bpmRunProcess);
        bpmFormDataBean.setAllBpmRunProcess(bpmRunProcessMapper.getAllBpmRunProcess(bpmRunProcess.getRunId(), bpmList.getOrgId()));
        return bpmFormDataBean;
    }

    /**
     * 获取表单数据过滤掉不允许读写的字段内容
     *
     * @param formData
     * @param bpmProcess
     * @return
     */
    public Map<String, Object> getBpmDataByAuth(Map<String, Object> formData, BpmProcess bpmProcess) {
        // Each column key is lowercased and passed through StrTools.underLineToupperChar; the
        // converted key is both tested and stored, so the loops above look up fields by converted
        // names that must equal the element names.
        Map<String, Object> returnMap = new HashMap<String, Object>();
        // Commas on both sides make the indexOf test match whole entries only. Example: hideField
        // "a,bc" gives ",a,bc,"; key "b" is searched as ",b,", which is not found, so it is kept,
        // while "bc" is found and dropped.
        String hideFieldStr = "," + bpmProcess.getHideField() + ",";
        for (String key : formData.keySet()) {
            String newkey = StrTools.underLineToupperChar(key.toLowerCase());
            if (hideFieldStr.indexOf("," + newkey + ",") < 0) {
                returnMap.put(newkey, formData.get(key));
            }
        }
        return returnMap;
    }

    /**
     * 获取表单数据过滤掉不允许打印的字段内容
     *
     * @param formData
     * @param bpmFlow
     * @return
     */
    public Map<String, Object> getBpmDataByAuth(Map<String, Object> formData, BpmFlow bpmFlow) {
        // Print variant: the flow's printField lists fields that are left out of the print data,
        // and the print builders also mask those names.
        Map<String, Object> returnMap = new HashMap<String, Object>();
        // A blank printField keeps every column, still under its converted key.
        if (StringUtils.isNotBlank(bpmFlow.getPrintField())) {
            String hideFieldStr = bpmFlow.getPrintField();
            String[] arr = null;
            if (StringUtils.isNotBlank(hideFieldStr)) {
                arr = hideFieldStr.split(",");
            } else {
                arr = new String[]{};
            }
            for (String key : formData.keySet()) {
                String newkey = StrTools.underLineToupperChar(key.toLowerCase());
                // Uses exact list membership after splitting, so a key is dropped only when it
                // equals a listed entry exactly.
                if (Arrays.asList(arr).contains(newkey)) {
                    continue;
                } else {
                    returnMap.put(newkey, formData.get(key));
                }
            }
            return returnMap;
        } else {
            for (String key : formData.keySet()) {
                String newkey = StrTools.underLineToupperChar(key.toLowerCase());
                returnMap.put(newkey, formData.get(key));
            }
            return returnMap;
        }
    }


    /**
     * 生成打印用的模板代码
     *
     * @param request
     * @param account
     * @param bpmList
     * @return
     * @throws Exception
     */
    public BpmFormDataBean getFormMPrintData(HttpServletRequest request, Account account, BpmList bpmList) throws Exception {
        // Mobile print view: unlike the editing builders it looks up no process and ignores the
        // flow cache, always rendering the database form's mobile HTML and style.
        BpmFlow bpmFlow = new BpmFlow();
        bpmFlow.setFlowId(bpmList.getFlowId());
        bpmFlow.setOrgId(account.getOrgId());
        bpmFlow = bpmFlowMapper.selectOne(bpmFlow);
        BpmForm bpmForm = new BpmForm();
        bpmForm.setFormId(bpmFlow.getFormId());
        bpmForm.setOrgId(account.getOrgId());
        bpmForm = bpmFormMapper.selectOne(bpmForm);
        String style = bpmForm.getMobileStyle();
        String bpmFormHtml = bpmForm.getMobileHtmlCode();
        BpmTemplateUnit bpmTemplateUnit = new BpmTemplateUnit();
        List<BpmTableBean> eList = bpmTemplateUnit.getBpmElement(bpmForm);
        Document htmlDoc = Jsoup.parse(bpmFormHtml);
        // The style goes into the document's head, which jsoup always creates on parse, because
        // the print bean carries no separate style field.
        if (StringUtils.isNotBlank(style)) {
            htmlDoc.select("head").append("<style>" + style + "</style>");
        }
        // printField has two uses: the names here are masked below, and getBpmDataByAuth removes
        // the same names from the data map.
        String[] printFileArr = null;
        if (StringUtils.isNotBlank(bpmFlow.getPrintField())) {
            printFileArr = bpmFlow.getPrintField().split(",");
        } else {
            printFileArr = new String[]{};
        }
        Map<String, Object> formDataMap = getBpmDataByAuth(bpmTableService.getTableData("*", "B_" + bpmForm.getTableName(), bpmList.getOrgId(), bpmList.getRunId()), bpmFlow);

        for (int i = 0; i < eList.size(); i++) {
            BpmTableBean bpmTableBean = eList.get(i);
            String eName = bpmTableBean.getName();
            String xType = bpmTableBean.getxType();
            // Print masking uses span instead of div and always removes form-control. Checkbox and
            // radio groups are found by the "em_id_" container, and any type not listed falls back
            // to the input-by-name selector.
            if (Arrays.asList(printFileArr).contains(eName)) {
                if (xType.equals("xcheckbox") || xType.equals("xradio")) {
                    Elements els = htmlDoc.select("#em_id_" + eName);
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xbpm")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    // src is removed so the masked span does not keep the placeholder image's
                    // address.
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
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                }
            } else {
                // Text-like types become spans. Stored values are written with text() through
                // setElementsText, so "<b>" prints literally; the defaultValue fallback goes
                // through html() and is parsed as markup.
                if (xType.equals("xcalculate") || xType.equals("xinput") || xType.equals("xdocnum") || xType.equals("xsymbol") || xType.equals("xfetch") || xType.equals("xmacro")) {
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        setElementsText(els.tagName("span"), formDataMap.get(eName).toString());
                    } else {
                        els.tagName("span").html(els.attr("defaultValue"));
                    }
                } else if (xType.equals("xtextarea")) {
                    Elements els = htmlDoc.select("textarea[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        setElementsText(els.tagName("span"), formDataMap.get(eName).toString());
                    } else {
                        els.tagName("span").html(els.attr("defaultValue"));
                    }
                } else if (xType.equals("xlist")) {
                    // A list placeholder image only loses its src and is renamed to an empty
                    // table; no run data is written here.
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.removeAttr("src").tagName("table");
                } else if (xType.equals("xtextuedit")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    // Rich-text values are inserted with html(), so the stored markup is rendered
                    // rather than shown as text.
                    if (formDataMap.get(eName) != null) {
                        els.tagName("span").html(formDataMap.get(eName).toString());
                    } else {
                        els.tagName("span").html(els.attr("defaultValue"));
                    }
                } else if (xType.equals("xselect")) {
                    Elements els = htmlDoc.select("select[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        // The select's model attribute is a JSON array of objects with "vals" and
                        // "option". Example: model [{"vals":"1","option":"Yes"}] with stored "1"
                        // yields <span value-data="1">Yes</span>. When no entry matches, the
                        // element is left a select without form-control.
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
                    // Checkbox matching wraps the stored list in commas: stored "a,c" becomes
                    // ",a,c,", so value "a" is checked and "b" is unchecked. Every box is
                    // disabled; with no stored value the authored checked state stays.
                    Elements els = htmlDoc.select("input[name='" + eName + "']");
                    els.removeClass("form-control");
                    for (Element el : els) {
                        if (formDataMap.get(eName) != null) {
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
                            // The String.equals check matches only when the stored value is a
                            // String with the same characters; every radio is disabled whether or
                            // not data exists.
                            if (el.attr("value").equals(formDataMap.get(eName))) {
                                el.attr("checked", "checked");
                            } else {
                                el.removeAttr("checked");
                            }
                        }
                        el.attr("disabled", "disabled");
                    }
                } else if (xType.equals("xbpm")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        // The stored value is turned into markup by createXBpmDataHtml for the
                        // current account, and that markup becomes the content of a div that
                        // replaces the image.
                        els.tagName("div").removeAttr("src").html(bpmFormFieldUtils.createXBpmDataHtml(account, formDataMap.get(eName).toString()));
                    } else {
                        els.tagName("span").removeAttr("src").html("");
                    }
                } else if (xType.equals("xupload")) {
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        // For a field named "files", an empty div with id "show_filesattach" is
                        // inserted before the element, and the element becomes a div with id
                        // "filesattach" carrying the stored value in data_value.
                        els.before("<div id='show_" + eName + "attach'></div>");
                        els.tagName("div").attr("data_value", formDataMap.get(eName).toString()).attr("id", eName + "attach");
                    } else {
                        els.tagName("span").html("");
                    }
                } else if (xType.equals("xiframe")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    // The frame's address comes from the placeholder's defaultvalue attribute, not
                    // from run data; the element becomes an iframe with id equal to the field
                    // name.
                    String url = els.attr("defaultvalue");
                    els.tagName("iframe").attr("id", eName).attr("src", url);
                } else if (xType.equals("xsql")) {
                    Elements els = htmlDoc.select("input[name='" + eName + "']");
                    if (formDataMap.get(eName) != null) {
                        // The stored value is inserted as raw HTML before the input, and the input
                        // is then removed, so only the stored markup remains.
                        els.before(formDataMap.get(eName).toString()).remove();
                    } else {
                        els.remove();
                    }
                } else if (xType.equals("xsqlselect")) {
                    Elements els = htmlDoc.select("input[name='" + eName + "']");
                    if (formDataMap.get(eName) != null) {
                        // The stored value must be JSON; its "value" member is HTML-escaped and
                        // shown in a 200px right-floating span. Example: {"value":"A&B"} shows
                        // "A&amp;B". A missing member becomes the text "null".
                        JSONObject json = JSONObject.parseObject(formDataMap.get(eName).toString());
                        els.before("<span style=\"width:200px;float:right;\">" + HtmlUtils.htmlEscape(String.valueOf(json.getString("value")), "UTF-8") + "</span>").remove();
                    } else {
                        els.remove();
                    }
                } else if (xType.equals("xhtml")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    // The model attribute may hold JSON with an attachId, which names the template
                    // file used when the run has no stored HTML.
                    String model = els.attr("model");
                    String attachId = "";
                    JSONObject modelJson = new JSONObject();
                    if (StringUtils.isNotBlank(model)) {
                        modelJson = JSONObject.parseObject(model);
                        attachId = modelJson.getString("attachId");
                    }
                    if (formDataMap.get(eName) != null) {
                        // The stored HTML is parsed on its own, and every input, textarea and
                        // select in it is disabled so the print shows values without letting
                        // anyone edit them.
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
                        // Fallback: the attachment is looked up by attachId in the flow's
                        // organisation, and its file is read with the platform default charset,
                        // then disabled and inserted the same way as stored HTML.
                        Attach attach = new Attach();
                        attach.setAttachId(attachId);
                        attach.setOrgId(bpmFlow.getOrgId());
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
                    // The barcode text is keyed by the image's defaultValue attribute, which names
                    // another field, not by the barcode's own name. The value is URL-encoded in
                    // UTF-8, so "A B" becomes "A+B", and appended to the request's domain and the
                    // barcode path.
                    if (formDataMap.get(els.attr("defaultValue")) != null) {
                        els.attr("src", NetUtils.getDomain(request) + "/sys/file/bpm/getBarcodeOne?codeStr=" + URLEncoder.encode(formDataMap.get(els.attr("defaultValue")).toString(), StandardCharsets.UTF_8));
                    } else {
                        // Without a value the image is only renamed to div; the no-argument html()
                        // call reads the content and changes nothing.
                        els.tagName("div").html();
                    }
                } else if (xType.equals("xqrcode")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    // Same lookup as the barcode branch: defaultValue names the source field, and
                    // the encoded text is sent to the QR path.
                    if (formDataMap.get(els.attr("defaultValue")) != null) {
                        els.attr("src", NetUtils.getDomain(request) + "/sys/file/bpm/getQrcodeTwo?codeStr=" + URLEncoder.encode(formDataMap.get(els.attr("defaultValue")).toString(), StandardCharsets.UTF_8));
                    } else {
                        els.tagName("div").html();
                    }
                } else if (xType.equals("xseal")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        // The stored value supplies everything after "data:image/png;" in the data
                        // URI, such as the encoding marker and payload.
                        els.attr("src", "data:image/png;" + formDataMap.get(eName));
                    } else {
                        els.tagName("span").removeAttr("src").html("");
                    }
                }
            }
        }
        // The print bean carries the run, the flow, the run steps from getPrintBpmRunProcess for
        // this run and the account's organisation, and the macro-expanded HTML.
        BpmFormDataBean bpmFormDataBean = new BpmFormDataBean();
        bpmFormDataBean.setBpmList(bpmList);
        bpmFormDataBean.setBpmFlow(bpmFlow);
        bpmFormDataBean.setAllBpmRunProcess(bpmRunProcessMapper.getPrintBpmRunProcess(bpmList.getRunId(), account.getOrgId()));
        bpmFormDataBean.setBpmFormHtml(replaceXmacrotag(bpmList, bpmFlow, bpmForm, htmlDoc.html()));
        return bpmFormDataBean;
    }

    /**
     * 获取流程表单PC端打印数据
     *
     * @param request
     * @param account
     * @param bpmList
     * @return
     * @throws Exception
     */
    public BpmFormDataBean getFormPrintData(HttpServletRequest request, Account account, BpmList bpmList) throws Exception {
        // PC print view: the same logic as the mobile print builder, but it reads htmlCode and
        // style, and select-from-query values are written without a wrapping span.
        BpmFlow bpmFlow = new BpmFlow();
        bpmFlow.setFlowId(bpmList.getFlowId());
        bpmFlow.setOrgId(account.getOrgId());
        bpmFlow = bpmFlowMapper.selectOne(bpmFlow);
        BpmForm bpmForm = new BpmForm();
        bpmForm.setFormId(bpmFlow.getFormId());
        bpmForm.setOrgId(account.getOrgId());
        bpmForm = bpmFormMapper.selectOne(bpmForm);
        String style = bpmForm.getStyle();
        String bpmFormHtml = bpmForm.getHtmlCode();
        BpmTemplateUnit bpmTemplateUnit = new BpmTemplateUnit();
        List<BpmTableBean> eList = bpmTemplateUnit.getBpmElement(bpmForm);
        Document htmlDoc = Jsoup.parse(bpmFormHtml);
        // As in the mobile print builder, the form style is appended into the parsed document's
        // head.
        if (StringUtils.isNotBlank(style)) {
            htmlDoc.select("head").append("<style>" + style + "</style>");
        }
        String[] printFileArr = null;
        if (StringUtils.isNotBlank(bpmFlow.getPrintField())) {
            printFileArr = bpmFlow.getPrintField().split(",");
        } else {
            printFileArr = new String[]{};
        }
        // Listed print fields are both removed from the data here and masked in the loop below.
        Map<String, Object> formDataMap = getBpmDataByAuth(bpmTableService.getTableData("*", "B_" + bpmForm.getTableName(), bpmList.getOrgId(), bpmList.getRunId()), bpmFlow);
        for (int i = 0; i < eList.size(); i++) {
            BpmTableBean bpmTableBean = eList.get(i);
            String eName = bpmTableBean.getName();
            String xType = bpmTableBean.getxType();
            // Masking rules match the mobile print builder: spans holding "***", with form-control
            // removed.
            if (Arrays.asList(printFileArr).contains(eName)) {
                if (xType.equals("xcheckbox") || xType.equals("xradio")) {
                    Elements els = htmlDoc.select("#em_id_" + eName);
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                } else if (xType.equals("xbpm")) {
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
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.removeClass("form-control");
                    els.tagName("span").html("***");
                }
            } else {
                if (xType.equals("xcalculate") || xType.equals("xinput") || xType.equals("xdocnum") || xType.equals("xsymbol") || xType.equals("xfetch") || xType.equals("xmacro")) {
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.removeClass("form-control");
                    // A stored value is written as escaped text; otherwise the authored
                    // defaultValue is inserted as markup.
                    if (formDataMap.get(eName) != null) {
                        setElementsText(els.tagName("span"), formDataMap.get(eName).toString());
                    } else {
                        els.tagName("span").html(els.attr("defaultValue"));
                    }
                } else if (xType.equals("xtextarea")) {
                    Elements els = htmlDoc.select("textarea[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        setElementsText(els.tagName("span"), formDataMap.get(eName).toString());
                    } else {
                        els.tagName("span").html(els.attr("defaultValue"));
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
                        // Option lookup uses the same "vals"/"option" model format as the mobile
                        // print builder; no match leaves the select in place.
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
                            // The comma-wrapped membership test checks boxes whose value appears
                            // in the stored list; all boxes end up disabled.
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
                            if (el.attr("value").equals(formDataMap.get(eName))) {
                                el.attr("checked", "checked");
                            } else {
                                el.removeAttr("checked");
                            }
                        }
                        el.attr("disabled", "disabled");
                    }
                } else if (xType.equals("xbpm")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        els.tagName("div").removeAttr("src").html(bpmFormFieldUtils.createXBpmDataHtml(account, formDataMap.get(eName).toString()));
                    } else {
                        els.tagName("span").removeAttr("src").html("");
                    }
                } else if (xType.equals("xupload")) {
                    Elements els = htmlDoc.select("input[name=" + eName + "]");
                    els.removeClass("form-control");
                    // The same two-div attachment layout as the mobile print builder, keyed by the
                    // field name.
                    if (formDataMap.get(eName) != null) {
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
                        els.before(formDataMap.get(eName).toString()).remove();
                    } else {
                        els.remove();
                    }
                } else if (xType.equals("xsqlselect")) {
                    Elements els = htmlDoc.select("input[name='" + eName + "']");
                    if (formDataMap.get(eName) != null) {
                        JSONObject json = JSONObject.parseObject(formDataMap.get(eName).toString());
                        // Only the escaped "value" text is inserted before the removed input, with
                        // no span or width styling.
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
                    // The stored HTML is preferred; the attachment template is used only when the
                    // run has no value for this field.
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
                        Attach attach = new Attach();
                        attach.setAttachId(attachId);
                        attach.setOrgId(bpmFlow.getOrgId());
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
                    // As in the mobile print builder, the barcode text is keyed by the image's
                    // defaultValue attribute.
                    if (formDataMap.get(els.attr("defaultValue")) != null) {
                        els.attr("src", NetUtils.getDomain(request) + "/sys/file/bpm/getBarcodeOne?codeStr=" + URLEncoder.encode(formDataMap.get(els.attr("defaultValue")).toString(), StandardCharsets.UTF_8));
                    } else {
                        els.tagName("div").html();
                    }
                } else if (xType.equals("xqrcode")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    if (formDataMap.get(els.attr("defaultValue")) != null) {
                        els.attr("src", NetUtils.getDomain(request) + "/sys/file/bpm/getQrcodeTwo?codeStr=" + URLEncoder.encode(formDataMap.get(els.attr("defaultValue")).toString(), StandardCharsets.UTF_8));
                    } else {
                        els.tagName("div").html();
                    }
                } else if (xType.equals("xseal")) {
                    Elements els = htmlDoc.select("img[name=" + eName + "]");
                    els.removeClass("form-control");
                    if (formDataMap.get(eName) != null) {
                        // The seal image is written as an inline PNG data URI built from the
                        // stored value.
                        els.attr("src", "data:image/png;" + formDataMap.get(eName));
                    } else {
                        els.tagName("span").removeAttr("src").html("");
                    }
                }
            }
        }
        // Same bean contents as the mobile print result.
        BpmFormDataBean bpmFormDataBean = new BpmFormDataBean();
        bpmFormDataBean.setBpmList(bpmList);
        bpmFormDataBean.setBpmFlow(bpmFlow);
        bpmFormDataBean.setAllBpmRunProcess(bpmRunProcessMapper.getPrintBpmRunProcess(bpmList.getRunId(), account.getOrgId()));
        bpmFormDataBean.setBpmFormHtml(replaceXmacrotag(bpmList, bpmFlow, bpmForm, htmlDoc.html()));
        return bpmFormDataBean;
    }

    /**
     * 宏替换方法处理
     *
     * @param bpmList
     * @param bpmFlow
     * @param bpmForm
     * @param htmlStr
     * @return
     */
    public String replaceXmacrotag(BpmList bpmList, BpmFlow bpmFlow, BpmForm bpmForm, String htmlStr) {
        // Simple tags are replaced first, each with String.replace, so every occurrence of a tag
        // changes at once. A lookup such as the creator's user name runs only when its tag is
        // present.
        if (htmlStr.indexOf("#[MACRO_FLOW_TITLE]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_FLOW_TITLE]", bpmList.getFlowTitle());
        }
        if (htmlStr.indexOf("#[MACRO_FLOW_NAME]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_FLOW_NAME]", bpmFlow.getFlowName());
        }
        if (htmlStr.indexOf("#[MACRO_BEGIN_TIME]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_BEGIN_TIME]", bpmList.getCreateTime());
        }
        if (htmlStr.indexOf("#[MACRO_END_TIME]") > 0) {
            // A missing end time becomes an empty string instead of the text "null".
            htmlStr = htmlStr.replace("#[MACRO_END_TIME]", StringUtils.defaultString(bpmList.getEndTime()));
        }
        if (htmlStr.indexOf("#[MACRO_RUN_ID]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_RUN_ID]", bpmList.getId() + "");
        }
        if (htmlStr.indexOf("#[MACRO_RUN_GUID]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_RUN_GUID]", bpmList.getRunId());
        }
        if (htmlStr.indexOf("#[MACRO_BEGIN_USERNAME]") > 0) {
            // The creator's display name is read from the "userName" entry of the map that
            // getAccountAndUserInfo returns for the creator in the run's organisation.
            String userName = (String) userInfoService.getAccountAndUserInfo(bpmList.getCreateUser(), bpmList.getOrgId()).get("userName");
            htmlStr = htmlStr.replace("#[MACRO_BEGIN_USERNAME]", userName);
        }
        if (htmlStr.indexOf("#[MACRO_BEGIN_ACCOUNT_ID]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_BEGIN_ACCOUNT_ID]", bpmList.getCreateUser());
        }
        if (htmlStr.indexOf("#[MACRO_FORM_TITLE]") > 0) {
            htmlStr = htmlStr.replace("#[MACRO_FORM_TITLE]", bpmForm.getFormTitle());
        }
        if (htmlStr.indexOf("#[MACRO_PRCS_IDEA{") > 0) /***截取MACRO_PRCS_IDEA{10}] 中的10*/ {
            String ideaText = "";
            List<String> list = new ArrayList<String>();
            List<String> prcsIdList = new ArrayList<String>();
            // Group 2 captures the text between the braces: "#[MACRO_PRCS_IDEA{10}]" yields "10".
            // The + quantifier needs at least one character, so "{}" never matches here.
            String pattern = "(\\#\\[MACRO_PRCS_IDEA\\{)([^}]+)(}])";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(htmlStr);
            while (m.find()) {
                list.add(m.group(0));
                prcsIdList.add(m.group(2));
            }
            // No tag with an id was found, for example only "#[MACRO_PRCS_IDEA{}]": the idea texts
            // of all run steps are joined with no separator, null ones counting as empty, and
            // replace that empty-brace tag.
            if (prcsIdList.size() == 0) {
                BpmRunProcess bpmRunProcess = new BpmRunProcess();
                bpmRunProcess.setRunId(bpmList.getRunId());
                bpmRunProcess.setOrgId(bpmList.getOrgId());
                List<BpmRunProcess> bpmRunProcessesList = bpmRunProcessService.getBpmRunProcessList(bpmRunProcess);
                for (int i = 0; i < bpmRunProcessesList.size(); i++) {
                    ideaText += StringUtils.defaultString(bpmRunProcessesList.get(i).getIdeaText());
                }
                htmlStr = htmlStr.replace("#[MACRO_PRCS_IDEA{}]", ideaText);
                return htmlStr;
            }
            // Each id selects this run's step with that processId; a missing step or missing idea
            // text replaces the tag with "". A repeated id is fully replaced on its first pass.
            for (String prcsId : prcsIdList) {
                ideaText = "";
                BpmRunProcess bpmRunProcess = new BpmRunProcess();
                bpmRunProcess.setRunId(bpmList.getRunId());
                bpmRunProcess.setOrgId(bpmList.getOrgId());
                bpmRunProcess.setProcessId(prcsId);
                bpmRunProcess = bpmRunProcessService.selectOne(bpmRunProcess);
                if (bpmRunProcess != null) {
                    ideaText = StringUtils.defaultString(bpmRunProcess.getIdeaText());
                }
                htmlStr = htmlStr.replace("#[MACRO_PRCS_IDEA{" + prcsId + "}]", ideaText);
            }
            return htmlStr;
        }
        return htmlStr;
    }

    /**
     * text() replaces every child of each element with the escaped value, so markup in the value
     * is shown as characters, not rendered.
     */
    private void setElementsText(Elements els, String value) {
        for (Element el : els) {
            el.text(value);
        }
    }
}
