/*
 * Renders document-template fields as mobile form HTML, reads fields back out of template HTML,
 * and derives MySQL column definitions from them. getDocumentMobileHtmlElement writes each bean's
 * title, name, model, default value and placeholder into attributes. getDocumentMobileElement and
 * getDocumentElement read those attributes back with Jsoup into DocumentTableBean lists. The lists
 * feed getCreateTableSql and getAlterTableColumn, which return column fragments keyed by main or
 * child table, and getFormDataProcess, which builds a select-column list. The class has no fields,
 * so its methods need no call order.
 */
package com.dradavik.unit.document;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradavik.bean.document.DocumentForm;
import com.dradavik.bean.document.DocumentProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.core136.common.utils.StrTools;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.web.util.HtmlUtils;

/**
 * Has no fields; each method works only on its arguments and the beans or JSON they reference.
 */
public class DocumentTemplateUnit {
    //生成文档模版的手机表单
    public String getDocumentMobileHtmlCode(List<DocumentTableBean> eList) {
        // Concatenates each field's markup in list order; an empty list yields "", and a field
        // whose xType is not handled below adds nothing.
        String mobileHtmlCode = "";
        for (int i = 0; i < eList.size(); i++) {
            mobileHtmlCode += getDocumentMobileHtmlElement(eList.get(i));
        }
        return mobileHtmlCode;
    }

    //生成文档模版的单个表单元素
    public String getDocumentMobileHtmlElement(DocumentTableBean documentTableBean) {
        // Dispatches on xType with exact, case-sensitive comparisons, so getxType must be
        // non-null. User text goes through escapeHtml because every attribute here is delimited by
        // single quotes. The attributes written (xtype, name, title, model, defaultvalue,
        // placeholder) are ones getDocumentMobileElement reads back, so rendering and re-parsing
        // keeps them. event and dataType are never written here, so they come back empty after a
        // round trip.
        if (documentTableBean.getxType().equals("xinput")) {
            // A plain text input; the parser ignores the label and reads only the input's
            // attributes.
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<input style='width:200px;float:right;' title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' xtype='xinput' name='" + documentTableBean.getName()
                    + "' type='text' class='form-control' placeholder='" + escapeHtml(documentTableBean.getPlaceholder()) + "'></div>";
        } else if (documentTableBean.getxType().equals("xupload")) {
            // A file input; no defaultvalue attribute is written, so a re-parsed xupload field has
            // an empty default.
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<input style='width:200px;float:right;' title='" + escapeHtml(documentTableBean.getTitle()) + "' xtype='xupload' name='" + documentTableBean.getName()
                    + "' type='file' class='form-control' placeholder='" + escapeHtml(documentTableBean.getPlaceholder()) + "'></div>";
        } else if (documentTableBean.getxType().equals("xmacro")) {
            // xmacro, xfetch, xcalculate, xdocnum, xdocno, xsql and xsqlselect all render as this
            // same text input and differ only in the xtype value. The model string is kept,
            // escaped, in an attribute so its configuration survives re-parsing.
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<input style='width:200px;float:right;' title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' " +
                    " xtype='xmacro' model='" + escapeHtml(documentTableBean.getModel()) + "' name='" + documentTableBean.getName()
                    + "' type='text' class='form-control' placeholder='" + escapeHtml(documentTableBean.getPlaceholder()) + "'></div>";
        } else if (documentTableBean.getxType().equals("xfetch")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<input style='width:200px;float:right;' title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' " +
                    " xtype='xfetch' model='" + escapeHtml(documentTableBean.getModel()) + "' name='" + documentTableBean.getName()
                    + "' type='text' class='form-control' placeholder='" + escapeHtml(documentTableBean.getPlaceholder()) + "'></div>";
        } else if (documentTableBean.getxType().equals("xtextarea")) {
            return "<div class='form-group'><label style='width:100%'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<textarea title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue())
                    + "' xtype='xtextarea' name='" + documentTableBean.getName() + "'"
                    + " class='form-control' placeholder='" + escapeHtml(documentTableBean.getPlaceholder()) + "'></textarea></div>";
        } else if (documentTableBean.getxType().equals("xtextuedit")) {
            // Rich-text fields are not editable in this form: a preview image with a fixed src
            // stands in, while its attributes still carry the field's name and settings for the
            // parser. xlist, xdocument, xiframe, xhtml, xbarcode, xqrcode and xseal follow the
            // same pattern, each with its own image.
            return "<div class='form-group'><label style='width:100%'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<img title='" + escapeHtml(documentTableBean.getTitle()) + "'  style='width:100%;'  defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' " +
                    "xtype='xtextuedit' name='" + documentTableBean.getName() + "' " +
                    "src='/module/ckeditor/plugins/xtextuedit/editor.jpg'/></div>";
        } else if (documentTableBean.getxType().equals("xselect")) {
            // model holds a JSON array whose entries carry vals (option value), option (label) and
            // checked. checked is read as a Boolean and unboxed by the if, so every entry needs it
            // set. For example [{"vals":"1","option":"Yes","checked":true}] yields <option
            // value='1' selected>Yes</option>.
            String optionhtml = "";

            JSONArray vmodel = JSONArray.parseArray(documentTableBean.getModel());
            for (int i = 0; i < vmodel.size(); i++) {
                if (vmodel.getJSONObject(i).getBoolean("checked")) {
                    optionhtml += "<option value='" + escapeHtml(vmodel.getJSONObject(i).getString("vals")) + "' selected>" + escapeHtml(vmodel.getJSONObject(i).getString("option")) + "</option>";
                } else {
                    optionhtml += "<option value='" + escapeHtml(vmodel.getJSONObject(i).getString("vals")) + "'>" + escapeHtml(vmodel.getJSONObject(i).getString("option")) + "</option>";
                }
            }
            // The raw model is also copied into the select's model attribute so a re-parse
            // restores the option list. defaultvalue is only written as an attribute and does not
            // by itself select an option.
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<select style='width:200px;float:right;' title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' " +
                    "xtype='xselect' model='" + escapeHtml(documentTableBean.getModel()) + "' name='" + documentTableBean.getName()
                    + "' type='text' class='form-control'>" + optionhtml + "</select></div>";
        } else if (documentTableBean.getxType().equals("xradio")) {
            // Emits one input per option, all sharing the field's name; getDocumentMobileElement
            // later merges same-named inputs back into one field. Every input repeats title, model
            // and defaultvalue, so whichever one the parser keeps describes the whole field.
            String html = "";
            JSONArray vmodel = JSONArray.parseArray(documentTableBean.getModel());
            for (int i = 0; i < vmodel.size(); i++) {
                if (vmodel.getJSONObject(i).getBoolean("checked")) {
                    html += "<input title='" + escapeHtml(documentTableBean.getTitle()) + "' value='" + escapeHtml(vmodel.getJSONObject(i).getString("vals"))
                            + "' style='opacity: unset; position: unset;display:inline-block;' checked='checkde' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' xtype='xradio' name='" +
                            documentTableBean.getName() + "' type='radio' model='" + escapeHtml(documentTableBean.getModel()) + "'>"
                            + escapeHtml(vmodel.getJSONObject(i).getString("option")) + "&nbsp;&nbsp;&nbsp;&nbsp;";
                } else {
                    html += "<input title='" + escapeHtml(documentTableBean.getTitle()) + "' value='" + escapeHtml(vmodel.getJSONObject(i).getString("vals"))
                            + "' style='opacity: unset; position: unset;display:inline-block;' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' xtype='xradio' name='" + documentTableBean.getName() + "' type='radio' model='" +
                            escapeHtml(documentTableBean.getModel()) + "'>" + escapeHtml(vmodel.getJSONObject(i).getString("option")) + "&nbsp;&nbsp;&nbsp;&nbsp;";
                }
            }
            // Wraps the group's inputs in one span whose id is em_id_ followed by the field name.
            return "<div class='form-group'><label style='width:100%'>" + escapeHtml(documentTableBean.getTitle()) + "</label><span id='em_id_" + documentTableBean.getName() + "'>" + html + "</span></div>";
        } else if (documentTableBean.getxType().equals("xcheckbox")) {
            // Same layout as xradio but with checkbox inputs; several options may carry checked
            // true, and each of them renders checked.
            String html = "";
            JSONArray vmodel = JSONArray.parseArray(documentTableBean.getModel());
            for (int i = 0; i < vmodel.size(); i++) {
                if (vmodel.getJSONObject(i).getBoolean("checked")) {
                    html += "<input title='" + escapeHtml(documentTableBean.getTitle()) + "' value='" + escapeHtml(vmodel.getJSONObject(i).getString("vals"))
                            + "' style='opacity: unset; position: unset;display:inline-block;' checked='checkde' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' xtype='xcheckbox' name='" +
                            documentTableBean.getName() + "' type='checkbox' model='" + escapeHtml(documentTableBean.getModel()) + "'>"
                            + escapeHtml(vmodel.getJSONObject(i).getString("option")) + "&nbsp;&nbsp;&nbsp;&nbsp;";
                } else {
                    html += "<input title='" + escapeHtml(documentTableBean.getTitle()) + "' value='" + escapeHtml(vmodel.getJSONObject(i).getString("vals"))
                            + "' style='opacity: unset; position: unset;display:inline-block;' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' xtype='xcheckbox' name='" + documentTableBean.getName() + "' type='checkbox' model='" +
                            escapeHtml(documentTableBean.getModel()) + "'>" + escapeHtml(vmodel.getJSONObject(i).getString("option")) + "&nbsp;&nbsp;&nbsp;&nbsp;";
                }
            }
            return "<div class='form-group'><label style='width:100%'>" + escapeHtml(documentTableBean.getTitle()) + "</label><span id='em_id_" + documentTableBean.getName() + "'>" + html + "</span></div>";
        } else if (documentTableBean.getxType().equals("xlist")) {
            // Child-table fields show only a preview image. Their model attribute carries the
            // child column definitions, which getCreateTableSql and getAlterTableColumn later
            // parse as a JSON array of childName and childTitle entries.
            return "<div class='form-group'><label style='width:100%;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<img title='" + escapeHtml(documentTableBean.getTitle()) + "' style='width:100%;' model='" + escapeHtml(documentTableBean.getModel()) + "' xtype='xlist' name='" + documentTableBean.getName() + "' " +
                    "src='/module/ckeditor/plugins/xlist/xlist.png'/></div>";
        } else if (documentTableBean.getxType().equals("xdocument")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<img title='" + escapeHtml(documentTableBean.getTitle()) + "' style='width:100%;' model='" + escapeHtml(documentTableBean.getModel()) + "' xtype='xdocument' name='" + documentTableBean.getName() + "' " +
                    "src='/module/ckeditor/plugins/xdocument/documentlist.png'/></div>";
        } else if (documentTableBean.getxType().equals("xiframe")) {
            return "<div class='form-group'><label style='width:100%;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<img title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' style='width:100%;'  " +
                    "xtype='xiframe' name='" + documentTableBean.getName() + "' " +
                    "src='/module/ckeditor/plugins/xiframe/web.png'/></div>";
        } else if (documentTableBean.getxType().equals("xhtml")) {
            return "<div class='form-group'><label style='width:100%;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<img title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' style='width:200px;'  " +
                    "xtype='xhtml' name='" + documentTableBean.getName() + "' " +
                    "src='/module/ckeditor/plugins/xhtml/code.png'/></div>";
        } else if (documentTableBean.getxType().equals("xbarcode")) {
            return "<div class='form-group'><label style='width:100%;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<img title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' style='width:100%;'  " +
                    "xtype='xbarcode' name='" + documentTableBean.getName() + "' " +
                    "src='/module/ckeditor/plugins/xbarcode/barcode.png'/></div>";
        } else if (documentTableBean.getxType().equals("xqrcode")) {
            return "<div class='form-group'><label style='width:100%;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<img title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' style='width:200px;'  " +
                    "xtype='xqrcode' name='" + documentTableBean.getName() + "' " +
                    "src='/module/ckeditor/plugins/xqrcode/qrcode.png'/></div>";
        } else if (documentTableBean.getxType().equals("xcalculate")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<input style='width:200px;float:right;' title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' " +
                    " xtype='xcalculate' model='" + escapeHtml(documentTableBean.getModel()) + "' name='" + documentTableBean.getName()
                    + "' type='text' class='form-control' placeholder='" + escapeHtml(documentTableBean.getPlaceholder()) + "'></div>";
        } else if (documentTableBean.getxType().equals("xdocnum")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<input style='width:200px;float:right;' title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' " +
                    " xtype='xdocnum' model='" + escapeHtml(documentTableBean.getModel()) + "' name='" + documentTableBean.getName()
                    + "' type='text' class='form-control' placeholder='" + escapeHtml(documentTableBean.getPlaceholder()) + "'></div>";
        } else if (documentTableBean.getxType().equals("xdocno")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<input style='width:200px;float:right;' title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' " +
                    " xtype='xdocno' model='" + escapeHtml(documentTableBean.getModel()) + "' name='" + documentTableBean.getName()
                    + "' type='text' class='form-control' placeholder='" + escapeHtml(documentTableBean.getPlaceholder()) + "'></div>";
        } else if (documentTableBean.getxType().equals("xsql")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<input style='width:200px;float:right;' title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' " +
                    " xtype='xsql' model='" + escapeHtml(documentTableBean.getModel()) + "' name='" + documentTableBean.getName()
                    + "' type='text' class='form-control' placeholder='" + escapeHtml(documentTableBean.getPlaceholder()) + "'></div>";
        } else if (documentTableBean.getxType().equals("xsqlselect")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<input style='width:200px;float:right;' title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' " +
                    " xtype='xsqlselect' model='" + escapeHtml(documentTableBean.getModel()) + "' name='" + documentTableBean.getName()
                    + "' type='text' class='form-control' placeholder='" + escapeHtml(documentTableBean.getPlaceholder()) + "'></div>";
        } else if (documentTableBean.getxType().equals("xseal")) {
            return "<div class='form-group'><label style='width:100%;'>" + escapeHtml(documentTableBean.getTitle()) + "</label>" +
                    "<img title='" + escapeHtml(documentTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(documentTableBean.getDefaultvalue()) + "' style='width:100%;'  " +
                    "xtype='xseal' name='" + documentTableBean.getName() + "' " +
                    "src='/module/ckeditor/plugins/xseal/code.jpg'/></div>";
        }
        // Reached for any xType not listed above, including an empty one; such a field contributes
        // no markup.
        return "";
    }

    //解析手机表单，单选框和复选框按名称合并
    public List<DocumentTableBean> getDocumentMobileElement(DocumentForm documentForm) {
        // A blank mobile form returns null rather than an empty list, so callers must check for
        // null before iterating.
        String htmlCode = documentForm.getMobileHtmlCode();
        if (StringUtils.isBlank(htmlCode)) {
            return null;
        }
        // Radio and checkbox fields are collected in this map keyed by name, because each option
        // is its own element. Ordinary fields go straight into eList in document order.
        Map<String, DocumentTableBean> xTypeMap = new HashMap<>();
        List<DocumentTableBean> eList = new ArrayList<>();
        Document html = Jsoup.parse(htmlCode);
        // Only xtype-bearing elements inside a .form-group are read, which matches the wrapper
        // getDocumentMobileHtmlElement emits; xtype elements outside such a div are ignored.
        Elements els = html.select(".form-group");
        for (Element el : els) {
            Elements cels = el.select("[xtype]");
            for (Element cel : cels) {
                // Jsoup's attr returns an empty string for a missing attribute, so every value
                // below is non-null even when the markup omits it.
                String type = cel.attr("type");
                String name = cel.attr("name");
                String model = cel.attr("model");
                String xType = cel.attr("xType");
                String dataType = cel.attr("dataType");
                String title = cel.attr("title");
                String style = cel.attr("style");
                String event = cel.attr("event");
                String placeholder = cel.attr("placeholder");
                String defaultvalue = cel.attr("defaultvalue");
                // Elements whose xtype attribute is present but empty are skipped.
                if (StringUtils.isNotEmpty(xType)) {
                    if (xType.equals("xcheckbox") || xType.equals("xradio")) {
                        DocumentTableBean documentTableBean = new DocumentTableBean();
                        documentTableBean.setType(type);
                        documentTableBean.setName(name);
                        // The column name comes from the form name through
                        // StrTools.upperCharToUnderLine and is then upper-cased. The SQL builders
                        // use this upper-cased form.
                        documentTableBean.setFieldName(StrTools.upperCharToUnderLine(name).toUpperCase());
                        documentTableBean.setTitle(title);
                        documentTableBean.setModel(model);
                        documentTableBean.setxType(xType);
                        documentTableBean.setEvent(event);
                        documentTableBean.setStyle(style);
                        documentTableBean.setDataType(dataType);
                        documentTableBean.setPlaceholder(placeholder);
                        //这里添加了默认值
                        documentTableBean.setDefaultvalue(defaultvalue);
                        // put replaces any earlier option of the same group, so the kept bean is
                        // built from the last option element. Every option carries the same title,
                        // model and defaultvalue, so that bean still describes the whole group.
                        xTypeMap.put(name, documentTableBean);
                    } else {
                        DocumentTableBean documentTableBean = new DocumentTableBean();
                        documentTableBean.setType(type);
                        documentTableBean.setName(name);
                        documentTableBean.setFieldName(StrTools.upperCharToUnderLine(name).toUpperCase());
                        documentTableBean.setTitle(title);
                        documentTableBean.setModel(model);
                        documentTableBean.setxType(xType);
                        documentTableBean.setEvent(event);
                        documentTableBean.setStyle(style);
                        documentTableBean.setDataType(dataType);
                        documentTableBean.setPlaceholder(placeholder);
                        //这里添加了默认值
                        documentTableBean.setDefaultvalue(defaultvalue);
                        // Non-grouped fields are not de-duplicated: two elements with the same
                        // name yield two beans.
                        eList.add(documentTableBean);
                    }
                }
            }
        }
        // Grouped fields are appended after all other fields, in HashMap iteration order, which is
        // not document order.
        for (Map.Entry<String, DocumentTableBean> m : xTypeMap.entrySet()) {
            eList.add(m.getValue());
        }
        return eList;
    }

    //解析可视化表格表单
    public List<DocumentTableBean> getDocumentElement(DocumentForm documentForm) {
        // Does the same extraction as getDocumentMobileElement, but over the desktop HTML. Every
        // xtype element anywhere in the document is read, with no .form-group scoping and no blank
        // check, so an empty htmlCode yields an empty list rather than null.
        Map<String, DocumentTableBean> xTypeMap = new HashMap<>();
        List<DocumentTableBean> eList = new ArrayList<>();
        String htmlCode = documentForm.getHtmlCode();
        Document html = Jsoup.parse(htmlCode);
        Elements els = html.select("[xtype]");
        for (Element el : els) {
            String type = el.attr("type");
            String name = el.attr("name");
            String model = el.attr("model");
            String xType = el.attr("xType");
            String dataType = el.attr("dataType");
            String title = el.attr("title");
            String style = el.attr("style");
            String event = el.attr("event");
            String placeholder = el.attr("placeholder");
            String defaultvalue = el.attr("defaultvalue");
            if (StringUtils.isNotEmpty(xType)) {
                // Same-named radio and checkbox options collapse to the last one seen and are
                // appended after the other fields in HashMap order.
                if (xType.equals("xcheckbox") || xType.equals("xradio")) {
                    DocumentTableBean documentTableBean = new DocumentTableBean();
                    documentTableBean.setType(type);
                    documentTableBean.setName(name);
                    documentTableBean.setFieldName(StrTools.upperCharToUnderLine(name).toUpperCase());
                    documentTableBean.setTitle(title);
                    documentTableBean.setModel(model);
                    documentTableBean.setxType(xType);
                    documentTableBean.setEvent(event);
                    documentTableBean.setStyle(style);
                    documentTableBean.setDataType(dataType);
                    documentTableBean.setPlaceholder(placeholder);
                    //这里添加了默认值
                    documentTableBean.setDefaultvalue(defaultvalue);
                    xTypeMap.put(name, documentTableBean);
                } else {
                    DocumentTableBean documentTableBean = new DocumentTableBean();
                    documentTableBean.setType(type);
                    documentTableBean.setName(name);
                    documentTableBean.setFieldName(StrTools.upperCharToUnderLine(name).toUpperCase());
                    documentTableBean.setTitle(title);
                    documentTableBean.setModel(model);
                    documentTableBean.setxType(xType);
                    documentTableBean.setEvent(event);
                    documentTableBean.setStyle(style);
                    documentTableBean.setDataType(dataType);
                    documentTableBean.setPlaceholder(placeholder);
                    //这里添加了默认值
                    documentTableBean.setDefaultvalue(defaultvalue);
                    eList.add(documentTableBean);
                }
            }
        }
        for (Map.Entry<String, DocumentTableBean> m : xTypeMap.entrySet()) {
            eList.add(m.getValue());
        }
        return eList;
    }

    //生成创建表的SQL语句
    public Map<String, String> getCreateTableSql(DocumentForm documentForm, List<DocumentTableBean> elist) {
        // Returns a map from table key to a column-definition fragment. The main table's key is
        // "D_" plus the upper-cased table name. Each xlist child table's key is "D_C_" + table
        // name + "_" + upper-cased field name. Fragments keep their trailing comma, so whatever
        // assembles the statement must follow or trim it.
        Map<String, String> returnMap = new HashMap<String, String>();
        String createTableSql = "";
        for (int i = 0; i < elist.size(); i++) {
            // xlist fields become separate child tables built from their JSON model and add no
            // column to the main table.
            if (elist.get(i).getxType().equals("xlist")) {
                JSONArray jsonArr = JSONArray.parseArray(elist.get(i).getModel());
                returnMap.put("D_C_" + documentForm.getTableName() + "_" + elist.get(i).getFieldName().toUpperCase(), getCreateChildTableSql(jsonArr, elist.get(i).getFieldName()));
            } else {
                // Each other field adds one backquoted column. dataType is matched
                // case-insensitively: INT maps to int(11), VAR to varchar(255), and TEXT, any
                // other value or a blank one to text. For example fieldName AGE, dataType "int"
                // and title "Age" give `AGE` int(11) DEFAULT NULL COMMENT 'Age',.
                createTableSql += quoteIdentifier(elist.get(i).getFieldName());
                if (StringUtils.isNotBlank(elist.get(i).getDataType())) {
                    if (elist.get(i).getDataType().toUpperCase().equals("INT")) {
                        createTableSql += " int(11) DEFAULT NULL COMMENT " + quoteComment(elist.get(i).getTitle()) + ",";
                    } else if (elist.get(i).getDataType().toUpperCase().equals("VAR")) {
                        createTableSql += " varchar(255) DEFAULT NULL COMMENT " + quoteComment(elist.get(i).getTitle()) + ",";
                    } else if (elist.get(i).getDataType().toUpperCase().equals("TEXT")) {
                        createTableSql += " text COMMENT " + quoteComment(elist.get(i).getTitle()) + ",";
                    } else {
                        createTableSql += " text COMMENT " + quoteComment(elist.get(i).getTitle()) + ",";
                    }
                } else {
                    createTableSql += " text COMMENT " + quoteComment(elist.get(i).getTitle()) + ",";
                }
            }
        }
        // The main-table entry is always put, even when every field was an xlist and the fragment
        // is empty.
        returnMap.put("D_" + documentForm.getTableName().toUpperCase(), createTableSql);
        return returnMap;
    }

    //生成修改表中列的SQL语句
    public Map<String, String> getAlterTableColumn(DocumentForm documentForm, List<DocumentTableBean> elist, Map<String, List<Map<String, Object>>> cMap) {
        // Returns definitions only for fields that have no column yet; nothing returned here
        // alters or drops an existing column. cMap must hold, under "D_" + table name and each
        // child key, the table's current columns as rows with a columnName. A missing key gives a
        // null list, and looping over it throws.
        Map<String, String> returnMap = new HashMap<String, String>();
        String createTableSql = "";
        String tableColumnStr = "";
        for (int j = 0; j < elist.size(); j++) {
            if (!elist.get(j).getxType().equals("xlist")) {
                // Existing columns are joined as ",COL1,COL2," and searched for ",FIELD,". The
                // commas on both sides prevent partial matches, so an existing NAME_X does not
                // hide a new NAME, and upper-casing both sides makes the match case-insensitive.
                tableColumnStr = ",";
                List<Map<String, Object>> clist = cMap.get("D_" + documentForm.getTableName());
                for (int i = 0; i < clist.size(); i++) {
                    Map<String, Object> map = clist.get(i);
                    tableColumnStr += map.get("columnName").toString().toUpperCase() + ",";
                }
                if (tableColumnStr.indexOf("," + elist.get(j).getFieldName().toUpperCase() + ",") < 0) {
                    createTableSql += quoteIdentifier(elist.get(j).getFieldName());
                    if (StringUtils.isNotBlank(elist.get(j).getDataType())) {
                        if (elist.get(j).getDataType().toUpperCase().equals("INT")) {
                            // Uses the same type mapping as getCreateTableSql: INT to int(11), VAR
                            // to varchar(255), anything else to text.
                            createTableSql += " int(11) DEFAULT NULL COMMENT " + quoteComment(elist.get(j).getTitle()) + " ,";
                        } else if (elist.get(j).getDataType().toUpperCase().equals("VAR")) {
                            createTableSql += " varchar(255) DEFAULT NULL COMMENT " + quoteComment(elist.get(j).getTitle()) + ",";
                        } else if (elist.get(j).getDataType().toUpperCase().equals("TEXT")) {
                            createTableSql += " text COMMENT " + quoteComment(elist.get(j).getTitle()) + ",";
                        } else {
                            createTableSql += " text  COMMENT " + quoteComment(elist.get(j).getTitle()) + ",";
                        }
                    } else {
                        createTableSql += " text COMMENT " + quoteComment(elist.get(j).getTitle()) + ",";
                    }
                }
            } else {
                // Each child table is compared against its own column list by
                // getAlterChildTableSql. cMap must hold that list under this exact key, built from
                // the field name as stored.
                JSONArray jsonArr = JSONArray.parseArray(elist.get(j).getModel());
                List<Map<String, Object>> clist = cMap.get("D_C_" + documentForm.getTableName() + "_" + elist.get(j).getFieldName());
                returnMap.put("D_C_" + documentForm.getTableName() + "_" + elist.get(j).getFieldName(), getAlterChildTableSql(jsonArr, clist));
            }
        }
        // Only the one trailing comma is removed, so the result is a plain comma-separated list of
        // definitions, such as "`A` text COMMENT 'a',`B` text COMMENT 'b'"; an empty string means
        // nothing to add.
        if (createTableSql.endsWith(",")) {
            createTableSql = createTableSql.substring(0, createTableSql.length() - 1);
        }
        // The main entry is put even when empty, so an empty value here means the main table needs
        // no new column.
        returnMap.put("D_" + documentForm.getTableName(), createTableSql);
        return returnMap;
    }

    //生成模版中需要显示字段的查询列，隐藏字段不列出
    public String getFormDataProcess(DocumentProcess documentProcess,DocumentForm documentForm){
        // hideField is a comma-separated list of form names. Wrapping both it and each name in
        // commas makes the match exact: "age,sex" becomes ",age,sex," and hides age but not ag.
        // Each visible non-xlist field adds "`FIELD` AS `name`," so result columns are keyed by
        // form name, and the trailing comma is kept.
        String hideField = documentProcess.getHideField();
        List<DocumentTableBean> eList=getDocumentElement(documentForm);
        String sql="";
        for(int i=0;i<eList.size();i++){
            if(("," + hideField + ",").indexOf("," + eList.get(i).getName() + ",") < 0 && !eList.get(i).getxType().equals("xlist")){
                sql+=quoteIdentifier(eList.get(i).getFieldName())+" AS "+quoteIdentifier(eList.get(i).getName())+",";
            }
        }
        return sql;
    }

    /**
     * 生成创建子表的SQL语句
     */

    public String getCreateChildTableSql(JSONArray childTableJsonArr, String childTableName) {
        // Every child table starts with a UNIQUE_ID varchar(50) column, and each model entry adds
        // a text column named by childName with childTitle as its comment. Entries are read with
        // getString and re-parsed, so they may be JSON objects or strings holding them. For
        // example [{"childName":"qty","childTitle":"Qty"}] appends `qty` text COMMENT 'Qty',. The
        // trailing comma is kept.
        String sql = " UNIQUE_ID varchar(50) DEFAULT NULL COMMENT '子表行唯一标识',";
        for (int i = 0; i < childTableJsonArr.size(); i++) {
            JSONObject json = JSONObject.parseObject(childTableJsonArr.getString(i));
            sql += quoteIdentifier(json.getString("childName")) + " text COMMENT " + quoteComment(json.getString("childTitle")) + ",";
        }
        return sql;
    }

    /**
     * 生成修改子表列的SQL语句
     */

    public String getAlterChildTableSql(JSONArray childTableJsonArr, List<Map<String, Object>> clist) {
        // Existing child columns are joined as ",COL1,COL2," and each childName is looked up
        // upper-cased between commas, so a column is added only when no existing one matches
        // case-insensitively. Only model entries are checked; UNIQUE_ID is neither checked nor
        // added here. clist must be non-null.
        String sql = "";
        String tableColumnStr = ",";
        for (int i = 0; i < clist.size(); i++) {
            Map<String, Object> map = clist.get(i);
            tableColumnStr += map.get("columnName").toString().toUpperCase() + ",";
        }
        for (int j = 0; j < childTableJsonArr.size(); j++) {
            JSONObject json = JSONObject.parseObject(childTableJsonArr.getString(j));
            if (tableColumnStr.indexOf("," + json.getString("childName").toUpperCase() + ",") < 0) {
                sql += quoteIdentifier(json.getString("childName")) + " text  COMMENT " + quoteComment(json.getString("childTitle")) + ",";
            }

        }
        // The final comma is trimmed, giving a comma-separated list, or "" when every child column
        // already exists.
        if (sql.endsWith(",")) {
            sql = sql.substring(0, sql.length() - 1);
        }
        return sql;
    }

    /**
     * Wraps the name in backquotes and doubles any backquote inside, so a`b becomes `a``b`.
     * String.valueOf turns null into the identifier `null`.
     */
    private String quoteIdentifier(String name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    /**
     * Builds a single-quoted SQL literal by doubling backslashes and then single quotes. So It's
     * becomes 'It''s', a\b becomes 'a\\b', and null becomes 'null'.
     */
    private String quoteComment(String text) {
        return "'" + String.valueOf(text).replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * 转义写入手机版表单 HTML 的文本与属性值
     */
    private static String escapeHtml(String value) {
        // Spring's htmlEscape with UTF-8 escapes only markup characters, including the single
        // quote that delimits the attributes built above, and leaves other Unicode text as is. A
        // null value is rendered as the text null.
        return HtmlUtils.htmlEscape(String.valueOf(value), "UTF-8");
    }
}
