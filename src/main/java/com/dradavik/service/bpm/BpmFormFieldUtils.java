/*
 * Renders form controls into a parsed Jsoup Document. A call handles the elements named eName: it
 * fills in the saved value from formDataMap or the element's defaultvalue, reshapes placeholder
 * tags and, for most controls, locks the field unless eName is in the writable list wField. The
 * xType methods change the Document in place and return it. M variants reuse the same logic with a
 * null autoStyle, so form-control classes are kept. Some controls draw on other services:
 * BpmUnitsService, attachment files, external data sources with the session user, and
 * BpmListMapper.
 */
package com.dradavik.service.bpm;

import com.alibaba.fastjson.JSONObject;
import com.dradavik.bean.account.Account;
import com.dradavik.bean.bpm.BpmFlow;
import com.dradavik.bean.bpm.BpmList;
import com.dradavik.bean.bpm.BpmProcess;
import com.dradavik.bean.bpm.BpmRunProcess;
import com.dradavik.bean.file.Attach;
import com.dradavik.bean.sys.SysDbSource;
import com.dradavik.mapper.bpm.BpmListMapper;
import com.dradavik.service.account.AccountService;
import com.dradavik.service.file.AttachService;
import com.dradavik.service.sys.SysDbSourceService;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * 表单字段渲染: 填入字段值, 本步骤不可写的字段只读; M开头的为手机端表单(无autoStyle)
 */
@Service
@Primary
public class BpmFormFieldUtils {
    /**
     * Computes macro values, and builds and renders SQL-backed controls, for xTypeMacro and
     * getSqlHtml.
     */
    @Autowired
    private BpmUnitsService bpmUnitsService;
    /**
     * Resolves the attachment whose file holds an HTML control's content.
     */
    @Autowired
    private AttachService attachService;
    /**
     * Supplies the session user that is passed into SQL building.
     */
    @Autowired
    private AccountService accountService;
    /**
     * Looks up the external data source named in an SQL control's model.
     */
    @Autowired
    private SysDbSourceService sysDbSourceService;
    /**
     * Loads runId and flowTitle rows for linked-flow controls.
     */
    @Autowired
    private BpmListMapper bpmListMapper;

    /**
     * 单行输入框
     */
    public Document xTypeInput(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        // Every input named eName gets the saved value, or the first defaultvalue found when
        // nothing is saved. It is then marked readonly unless eName is in wField, and readonly
        // inputs still submit their value.
        Elements els = getFields(htmlDoc, "input", autoStyle, eName);
        return lock(htmlDoc, els.val(getValue(els, formDataMap, eName)), wField, eName, "readonly");
    }

    public Document xTypeMInput(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        // Mobile variant: a null autoStyle keeps the form-control class.
        return xTypeInput(htmlDoc, null, formDataMap, wField, eName);
    }

    /**
     * 多行输入框
     */
    public Document xTypeTextarea(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        // Same flow as xTypeInput; for a textarea, val sets its text content.
        Elements els = getFields(htmlDoc, "textarea", autoStyle, eName);
        return lock(htmlDoc, els.val(getValue(els, formDataMap, eName)), wField, eName, "readonly");
    }

    public Document xTypeMTextarea(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeTextarea(htmlDoc, null, formDataMap, wField, eName);
    }

    /**
     * 宏控件: 无已存值时取宏的值
     */
    public Document xTypeMacro(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName, HttpServletRequest request, Account account, BpmFlow bpmFlow, BpmList bpmList, BpmProcess bpmProcess, BpmRunProcess bpmRunProcess) throws Exception {
        Elements els = getFields(htmlDoc, "input", autoStyle, eName);
        // Only a missing or null entry calls the macro, so a saved empty string is kept and a
        // cleared field stays empty. The macro model comes from the first matched input that has
        // one.
        Object value = formDataMap.get(eName);
        els.val(value != null ? value.toString() : bpmUnitsService.getXmacroVal(request, els.attr("model"), account, bpmFlow, bpmList, bpmProcess, bpmRunProcess, formDataMap));
        return lock(htmlDoc, els, wField, eName, "readonly");
    }

    public Document xTypeMMacro(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName, HttpServletRequest request, Account account, BpmFlow bpmFlow, BpmList bpmList, BpmProcess bpmProcess, BpmRunProcess bpmRunProcess) throws Exception {
        return xTypeMacro(htmlDoc, null, formDataMap, wField, eName, request, account, bpmFlow, bpmList, bpmProcess, bpmRunProcess);
    }

    public Document xTypeFetch(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        // Rendered exactly as a single-line input.
        return xTypeInput(htmlDoc, autoStyle, formDataMap, wField, eName);
    }

    public Document xTypeMFetch(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, null, formDataMap, wField, eName);
    }

    public Document xTypeCalculate(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, autoStyle, formDataMap, wField, eName);
    }

    public Document xTypeMCalculate(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, null, formDataMap, wField, eName);
    }

    public Document xTypeDocnum(BpmList bpmList, Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, autoStyle, formDataMap, wField, eName);
    }

    public Document xTypeMDocnum(BpmList bpmList, Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, null, formDataMap, wField, eName);
    }

    public Document xTypeSymbol(BpmList bpmList, Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, autoStyle, formDataMap, wField, eName);
    }

    public Document xTypeMSymbol(BpmList bpmList, Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeInput(htmlDoc, null, formDataMap, wField, eName);
    }

    /**
     * 子表: 由页面脚本填充
     */
    public Document xTypeList(Document htmlDoc, String autoStyle, String eName) {
        // The img placeholder is turned into an empty table with id eName; dropping src stops an
        // image request.
        getFields(htmlDoc, "img", autoStyle, eName).removeAttr("src").tagName("table").attr("id", eName);
        return htmlDoc;
    }

    public Document xTypeMList(Document htmlDoc, String eName) {
        return xTypeList(htmlDoc, null, eName);
    }

    /**
     * HTML控件: 已存的HTML, 否则模型中attachId附件的内容
     */
    public Document xTypeHtml(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName, BpmFlow bpmFlow) throws IOException {
        // Always found with a null autoStyle, so the classes are kept.
        Elements els = getFields(htmlDoc, "img", null, eName);
        String html = "";
        // A saved value wins, even when it is empty; the attachment file is read only when nothing
        // is saved and the model is not blank.
        if (formDataMap.get(eName) != null) {
            html = formDataMap.get(eName).toString();
        } else if (StringUtils.isNotBlank(els.attr("model"))) {
            Attach attach = new Attach();
            // The model is JSON holding attachId; the attachment is looked up in the flow's
            // organisation, and the file at getPath() is read as UTF-8.
            attach.setAttachId(JSONObject.parseObject(els.attr("model")).getString("attachId"));
            attach.setOrgId(bpmFlow.getOrgId());
            html = FileUtils.readFileToString(new File(attachService.getAttachById(attach).getPath()), StandardCharsets.UTF_8);
        }
        // Parsing separately lets nested controls be disabled before the markup is copied in; with
        // neither a value nor a model, the div ends up empty.
        Document tmpDoc = Jsoup.parse(html);
        if (!isWrite(wField, eName)) {
            // Uses disabled rather than readonly so that nested selects and checkboxes are locked
            // too; disabled controls are not submitted.
            tmpDoc.select("input,textarea,select").attr("disabled", "disabled");
        }
        // Only the body's inner HTML is copied, which drops the html and head wrappers that
        // Jsoup.parse adds.
        els.removeAttr("src").tagName("div").html(tmpDoc.body().html());
        return htmlDoc;
    }

    public Document xTypeMHtml(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName, BpmFlow bpmFlow) throws IOException {
        return xTypeHtml(htmlDoc, formDataMap, wField, eName, bpmFlow);
    }

    /**
     * 富文本: 可写时为textarea, 否则显示内容
     */
    public Document xTypeTextuedit(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        Elements els = getFields(htmlDoc, "img", autoStyle, eName);
        String value = getValue(els, formDataMap, eName);
        els.removeAttr("src");
        // Writable fields become a textarea holding the raw value. Read-only fields become a div
        // with the value parsed as HTML, so stored markup renders instead of showing as text.
        if (isWrite(wField, eName)) {
            els.tagName("textarea").val(value);
        } else {
            els.tagName("div").html(value);
        }
        return htmlDoc;
    }

    public Document xTypeMTextuedit(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeTextuedit(htmlDoc, null, formDataMap, wField, eName);
    }

    /**
     * 下拉框
     */
    public Document xTypeSelect(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        Elements els = getFields(htmlDoc, "select", autoStyle, eName);
        // An option is selected when its value or its text equals the saved or default value.
        selectOption(els, getValue(els, formDataMap, eName));
        // Uses disabled because readonly has no effect on select elements; the value of a disabled
        // select is not submitted.
        return lock(htmlDoc, els, wField, eName, "disabled");
    }

    public Document xTypeMSelect(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeSelect(htmlDoc, null, formDataMap, wField, eName);
    }

    /**
     * 复选框: 值为逗号分隔的选中项
     */
    public Document xTypeCheckbox(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        // Checkbox groups accept several comma-separated values; radio groups take one exact
        // value.
        return check(htmlDoc, autoStyle, formDataMap, wField, eName, true);
    }

    public Document xTypeMCheckbox(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return check(htmlDoc, null, formDataMap, wField, eName, true);
    }

    public Document xTypeRadio(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        return check(htmlDoc, autoStyle, formDataMap, wField, eName, false);
    }

    public Document xTypeMRadio(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return check(htmlDoc, null, formDataMap, wField, eName, false);
    }

    /**
     * 关联流程
     */
    public Document xTypeBpm(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName, Account account) {
        // The value is a comma-separated runId list, rendered as links by createXBpmDataHtml.
        return link(htmlDoc, autoStyle, formDataMap, wField, eName, value -> createXBpmDataHtml(account, value));
    }

    public Document xTypeMBpm(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName, Account account) {
        return xTypeBpm(htmlDoc, null, formDataMap, wField, eName, account);
    }

    /**
     * 关联流程的列表HTML
     *
     * @param account
     * @param value   逗号分隔的runId
     * @return
     */
    public String createXBpmDataHtml(Account account, String value) {
        // String.split keeps empty tokens between commas but drops trailing ones, so "r1,,r2,"
        // gives r1, "" and r2. The lookup is limited to the account's organisation.
        return linkHtml(bpmListMapper.getXBpmList(account.getOrgId(), Arrays.asList(value.split(","))));
    }

    /**
     * 附件: 附件ID列表由页面脚本显示, 可写时保留上传框
     */
    public Document xTypeUpload(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        Elements els = getFields(htmlDoc, "input", autoStyle, eName);
        // Two divs are inserted before the input: show_<eName>attach for display, and
        // <eName>attach, whose data_value carries the id list. Building the second div with
        // Element escapes the value inside the attribute.
        els.before("<div id='show_" + eName + "attach'></div>");
        els.before(new Element("div").attr("id", eName + "attach").attr("data_value", getValue(els, formDataMap, eName)).outerHtml());
        if (!isWrite(wField, eName)) {
            // On read-only steps the upload input is removed, leaving only the two divs.
            els.remove();
        }
        return htmlDoc;
    }

    public Document xTypeMUpload(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeUpload(htmlDoc, null, formDataMap, wField, eName);
    }

    /**
     * 网页: defaultvalue为地址
     */
    public Document xTypeIframe(Document htmlDoc, String eName) {
        Elements els = getFields(htmlDoc, "img", null, eName);
        // The img becomes an iframe whose src is the first defaultvalue found among the matches.
        els.tagName("iframe").attr("id", eName).attr("src", els.attr("defaultvalue"));
        return htmlDoc;
    }

    /**
     * SQL表格: 不可写且有已存值时显示已存值, 否则执行模型中的SQL
     */
    public Document xTypeSql(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName, HttpServletRequest request, BpmList bpmList) {
        Elements els = getFields(htmlDoc, "input", autoStyle, eName);
        Object value = formDataMap.get(eName);
        // A read-only field with a saved value shows the stored HTML; otherwise, including every
        // writable field, the SQL runs again. The HTML is inserted before the input, and then the
        // input is removed.
        els.before(value != null && !isWrite(wField, eName) ? value.toString() : getSqlHtml(request, bpmList, formDataMap, eName, els.attr("model"), false)).remove();
        return htmlDoc;
    }

    public Document xTypeMSql(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName, HttpServletRequest request, BpmList bpmList) {
        return xTypeSql(htmlDoc, null, formDataMap, wField, eName, request, bpmList);
    }

    /**
     * SQL下拉框: 已存值为{"value": ...}
     */
    public Document xTypeSqlSelect(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName, HttpServletRequest request, BpmList bpmList) {
        // The input holding the model is replaced by the rendered select. The select is then found
        // again by name, so that autoStyle, the saved choice and the lock apply to the new
        // element.
        Elements els = getFields(htmlDoc, "input", null, eName);
        els.before(getSqlHtml(request, bpmList, formDataMap, eName, els.attr("model"), true)).remove();
        els = getFields(htmlDoc, "select", autoStyle, eName);
        if (formDataMap.get(eName) != null) {
            // The saved value is JSON; for example, {"value":"2"} selects the option whose value
            // or text is 2.
            selectOption(els, JSONObject.parseObject(formDataMap.get(eName).toString()).getString("value"));
        }
        return lock(htmlDoc, els, wField, eName, "disabled");
    }

    public Document xTypeMSqlSelect(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName, HttpServletRequest request, BpmList bpmList) {
        return xTypeSqlSelect(htmlDoc, null, formDataMap, wField, eName, request, bpmList);
    }

    /**
     * 条形码: 内容为defaultvalue所指字段的值
     */
    public Document xTypeBarcode(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        // The code encodes the value of the field named by defaultvalue, not the value of eName
        // itself.
        return code(htmlDoc, autoStyle, formDataMap, eName, "/getBarcodeOne?codeStr=");
    }

    public Document xTypeMBarcode(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return code(htmlDoc, null, formDataMap, eName, "/getBarcodeOne?codeStr=");
    }

    public Document xTypeQrcode(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        return code(htmlDoc, autoStyle, formDataMap, eName, "/getQrcodeTwo?codeStr=");
    }

    public Document xTypeMQrcode(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return code(htmlDoc, null, formDataMap, eName, "/getQrcodeTwo?codeStr=");
    }

    /**
     * 签章: 已存值为图片数据; 可写且未签时保留签章控件
     */
    public Document xTypeSeal(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName) {
        Elements els = getFields(htmlDoc, "img", autoStyle, eName);
        if (formDataMap.get(eName) != null) {
            // The saved data follows "data:image/png;", so it must begin with the encoding part,
            // such as base64,<data>.
            els.attr("src", "data:image/png;" + formDataMap.get(eName));
        } else if (!isWrite(wField, eName)) {
            els.removeAttr("src").tagName("span");
        }
        return htmlDoc;
    }

    public Document xTypeMSeal(Document htmlDoc, Map<String, Object> formDataMap, String[] wField, String eName) {
        return xTypeSeal(htmlDoc, null, formDataMap, wField, eName);
    }

    /**
     * 条形码/二维码图片地址的模块路径
     */
    protected String getFilePath() {
        // Prefix of the barcode and QR code URLs; a subclass may override it.
        return "/sys/file/bpm";
    }

    /**
     * 关联流程控件: 显示toHtml生成的列表, 可写时附带保存值的隐藏框
     */
    protected Document link(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName, Function<String, String> toHtml) {
        Elements els = getFields(htmlDoc, "img", autoStyle, eName);
        String value = getValue(els, formDataMap, eName);
        // A blank value skips toHtml, so no lookup runs and the div is empty.
        els.removeAttr("src").tagName("div").html(StringUtils.isNotBlank(value) ? toHtml.apply(value) : "");
        if (isWrite(wField, eName)) {
            // A div submits nothing, so the hidden input carries the value with the form.
            els.after(new Element("input").attr("type", "hidden").attr("name", eName).val(value).outerHtml());
        }
        return htmlDoc;
    }

    /**
     * 关联流程列表(runId, flowTitle)转为链接
     */
    protected String linkHtml(List<Map<String, String>> list) {
        StringBuilder html = new StringBuilder();
        for (Map<String, String> map : list) {
            // text() escapes the title, and each link is followed by <br>; an empty list gives "".
            html.append(new Element("a").attr("data-runid", map.get("runId")).text(map.get("flowTitle")).outerHtml()).append("<br>");
        }
        return html.toString();
    }

    private Elements getFields(Document htmlDoc, String tag, String autoStyle, String eName) {
        // Matches every element of that tag with this name, such as all the radios in a group.
        Elements els = htmlDoc.select(tag + "[name=" + eName + "]");
        // Only "1" strips form-control; null from the mobile variants, or any other value, keeps
        // it.
        if ("1".equals(autoStyle)) {
            els.removeClass("form-control");
        }
        return els;
    }

    private String getValue(Elements els, Map<String, Object> formDataMap, String eName) {
        Object value = formDataMap.get(eName);
        // A null entry falls back just like a missing one. Elements.attr reads the first element
        // that has defaultvalue, or gives "" if none has it.
        return value != null ? value.toString() : els.attr("defaultvalue");
    }

    private boolean isWrite(String[] wField, String eName) {
        // Exact, case-sensitive match against the step's writable field names.
        return Arrays.asList(wField).contains(eName);
    }

    private Document lock(Document htmlDoc, Elements els, String[] wField, String eName, String attr) {
        if (!isWrite(wField, eName)) {
            // Sets, for example, readonly="readonly" on each matched element.
            els.attr(attr, attr);
        }
        return htmlDoc;
    }

    private void selectOption(Elements els, String value) {
        // An empty value leaves the template's own selected markers untouched.
        if (StringUtils.isNotEmpty(value)) {
            for (Element option : els.select("option")) {
                // Jsoup's boolean attr adds selected when true and removes it otherwise, so
                // options that don't match lose any preset selection.
                option.attr("selected", option.val().equals(value) || option.text().equals(value));
            }
        }
    }

    private Document check(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String[] wField, String eName, boolean multi) {
        Elements els = getFields(htmlDoc, "input", autoStyle, eName);
        String value = getValue(els, formDataMap, eName);
        if (StringUtils.isNotEmpty(value)) {
            for (Element el : els) {
                // Commas on both sides stop partial matches: for "10,2", option 1 stays unchecked
                // because ",10,2," lacks ",1,". Radios need exact equality.
                el.attr("checked", multi ? ("," + value + ",").contains("," + el.val() + ",") : el.val().equals(value));
            }
        }
        return lock(htmlDoc, els, wField, eName, "disabled");
    }

    private Document code(Document htmlDoc, String autoStyle, Map<String, Object> formDataMap, String eName, String url) {
        Elements els = getFields(htmlDoc, "img", autoStyle, eName);
        // The key is the defaultvalue attribute. For example, defaultvalue code with code="A 1"
        // gives src /sys/file/bpm/getBarcodeOne?codeStr=A+1.
        Object value = formDataMap.get(els.attr("defaultvalue"));
        if (value != null) {
            els.attr("src", getFilePath() + url + URLEncoder.encode(value.toString(), StandardCharsets.UTF_8));
        } else {
            // With no value, the img becomes an empty div so that no broken image is requested.
            els.removeAttr("src").tagName("div");
        }
        return htmlDoc;
    }

    private String getSqlHtml(HttpServletRequest request, BpmList bpmList, Map<String, Object> formDataMap, String eName, String model, boolean isSelect) {
        // The model JSON provides sql and dbSource, the data source id, which is looked up in the
        // list's organisation.
        JSONObject modelJson = JSONObject.parseObject(model);
        SysDbSource sysDbSource = new SysDbSource();
        sysDbSource.setOrgId(bpmList.getOrgId());
        sysDbSource.setDbSourceId(modelJson.getString("dbSource"));
        sysDbSource = sysDbSourceService.selectOne(sysDbSource);
        List<String> values = new ArrayList<String>();
        // values is passed to getSql and then to the renderer, along with the SQL that getSql
        // returns.
        String sql = bpmUnitsService.getSql(accountService.getRedisUserInfo(request), bpmList, formDataMap, modelJson.getString("sql"), values);
        // isSelect chooses the select renderer over the table one.
        return isSelect ? bpmUnitsService.getXsqlByBpmSelectHtml(eName, sysDbSource, sql, values) : bpmUnitsService.getXsqlByBpmTableHtml(eName, sysDbSource, sql, values);
    }
}
