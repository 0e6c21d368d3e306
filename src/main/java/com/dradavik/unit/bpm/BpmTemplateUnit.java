/*
 * Converts workflow form designs between HTML and field metadata, and turns that metadata into
 * MySQL column definitions for the form's data tables. getBpmElement and getBpmMobileElement parse
 * PC or mobile markup with jsoup into BpmTableBean lists. getBpmMobileHtmlCode renders beans back
 * into form-group markup, and the mobile parser reads that markup's attributes again. The bean
 * lists feed getCreateTableSql or getAlterTableColumn, which return maps from table name to
 * column-definition text; each xlist field becomes a separate child table built from its JSON
 * model. getFormDataProcess builds a select-column list of visible fields, and the class keeps no
 * state between calls.
 */
package com.dradavik.unit.bpm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradavik.bean.bpm.BpmForm;
import com.dradavik.bean.bpm.BpmProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.core136.common.SysRunConfig;
import org.core136.common.utils.StrTools;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.web.util.HtmlUtils;

/**
 * 工作流模板数据处理类
 */
public class BpmTemplateUnit {
    /**
     * 基础APP生成的表单
     *
     * @param eList
     * @return
     */
    public String getBpmMobileHtmlCode(List<BpmTableBean> eList) {
        // Concatenates the fragment of each bean in list order. An empty list gives an empty
        // string, and beans whose xType is not recognised add nothing.
        String mobileHtmlCode = "";
        for (int i = 0; i < eList.size(); i++) {
            mobileHtmlCode += getBpmMobileHtmlElement(eList.get(i));
        }
        return mobileHtmlCode;
    }

    /**
     * 生成单个组件的手机版HTML
     *
     * @param bpmTableBean
     * @return
     */
    public String getBpmMobileHtmlElement(BpmTableBean bpmTableBean) {
        // Dispatches on the exact, case-sensitive xType string, so a null xType throws
        // NullPointerException here. The xtype, name, model, title, defaultvalue and placeholder
        // attributes written in these branches are the ones getBpmMobileElement reads back when
        // this mobile markup is parsed again.
        if (bpmTableBean.getxType().equals("xinput")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><input style='width:200px;float:right;'"
                    + " title='" + escapeHtml(bpmTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' xtype='xinput' name='" + bpmTableBean.getName() + "' type='text'"
                    + " class='form-control' placeholder='" + escapeHtml(bpmTableBean.getPlaceholder()) + "'></div>";
        } else if (bpmTableBean.getxType().equals("xupload")) {
            // File inputs carry no defaultvalue attribute, so a bean parsed back from this markup
            // gets an empty default value.
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><input style='width:200px;float:right;'"
                    + " title='" + escapeHtml(bpmTableBean.getTitle()) + "' xtype='xupload' name='" + bpmTableBean.getName() + "' type='file'"
                    + " class='form-control' placeholder='" + escapeHtml(bpmTableBean.getPlaceholder()) + "'></div>";
        } else if (bpmTableBean.getxType().equals("xmacro")) {
            // xmacro and xfetch render identically apart from the xtype value; the model JSON is
            // kept as an escaped attribute on the input.
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><input style='width:200px;float:right;'"
                    + " title='" + escapeHtml(bpmTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' " +
                    " xtype='xmacro' model='" + escapeHtml(bpmTableBean.getModel()) + "' name='" + bpmTableBean.getName() + "' type='text'"
                    + " class='form-control' placeholder='" + escapeHtml(bpmTableBean.getPlaceholder()) + "'></div>";
        } else if (bpmTableBean.getxType().equals("xfetch")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><input style='width:200px;float:right;'"
                    + " title='" + escapeHtml(bpmTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' " +
                    " xtype='xfetch' model='" + escapeHtml(bpmTableBean.getModel()) + "' name='" + bpmTableBean.getName() + "' type='text'"
                    + " class='form-control' placeholder='" + escapeHtml(bpmTableBean.getPlaceholder()) + "'></div>";

        } else if (bpmTableBean.getxType().equals("xtextarea")) {
            // Textarea and the preview-image fields use a full-width label, while single-line
            // inputs use the 34px inline label beside a floated 200px control.
            return "<div class='form-group'><label style='width:100%'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><textarea title='" + escapeHtml(bpmTableBean.getTitle()) + "' "
                    + "defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' xtype='xtextarea' name='" + bpmTableBean.getName() + "'"
                    + " class='form-control' placeholder='" + escapeHtml(bpmTableBean.getPlaceholder()) + "'></textarea></div>";
        } else if (bpmTableBean.getxType().equals("xtextuedit")) {
            // Rich-text, list, sub-process, iframe, html, barcode, qrcode and seal fields render
            // as static preview images from the ckeditor plugin folders, not live inputs; only the
            // img attributes carry the field's metadata.
            return "<div class='form-group'><label style='width:100%'>" + escapeHtml(bpmTableBean.getTitle())
                    + "</label><img title='" + escapeHtml(bpmTableBean.getTitle()) + "' "
                    + " style='width:100%;'  defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' xtype='xtextuedit' name='" + bpmTableBean.getName()
                    + "' src='/module/ckeditor/plugins/xtextuedit/editor.jpg'/></div>";
        } else if (bpmTableBean.getxType().equals("xselect")) {
            String optionhtml = "";
            // The model must be a JSON array of objects with vals (option value), option (label)
            // and checked. getBoolean returns a Boolean that is unboxed in the if, so an entry
            // without checked throws NullPointerException. For example
            // [{vals:'1',option:'Yes',checked:true}] gives <option value='1'
            // selected>Yes</option>.
            JSONArray vmodel = JSONArray.parseArray(bpmTableBean.getModel());
            for (int i = 0; i < vmodel.size(); i++) {
                if (vmodel.getJSONObject(i).getBoolean("checked")) {
                    optionhtml = optionhtml + "<option value='" + escapeHtml(vmodel.getJSONObject(i).getString("vals")) + "' selected>" + escapeHtml(vmodel.getJSONObject(i).getString("option")) + "</option>";
                } else {
                    optionhtml = optionhtml + "<option value='" + escapeHtml(vmodel.getJSONObject(i).getString("vals")) + "'>" + escapeHtml(vmodel.getJSONObject(i).getString("option")) + "</option>";
                }
            }
            // The whole model JSON is also repeated in a model attribute, so the option list is
            // still available after a round trip through getBpmMobileElement.
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><select style='width:200px;float:right;' title='" + escapeHtml(bpmTableBean.getTitle()) + "'"
                    + " defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' xtype='xselect' model='" + escapeHtml(bpmTableBean.getModel())
                    + "' name='" + bpmTableBean.getName() + "' type='text'"
                    + " class='form-control'>" + optionhtml + "</select></div>";
        } else if (bpmTableBean.getxType().equals("xradio")) {
            String html = "";
            // Each model entry becomes its own radio input sharing the field name, so the group
            // acts as one form field; only entries whose checked is true get the checked
            // attribute.
            JSONArray vmodel = JSONArray.parseArray(bpmTableBean.getModel());
            for (int i = 0; i < vmodel.size(); i++) {
                if (vmodel.getJSONObject(i).getBoolean("checked")) {
                    html = html + "<input title='" + escapeHtml(bpmTableBean.getTitle()) + "' value='" + escapeHtml(vmodel.getJSONObject(i).getString("vals")) + "' style='opacity: unset; position: unset;display:inline-block;'"
                            + " checked='checkde' defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' xtype='xradio' name='" + bpmTableBean.getName() + "' type='radio' model='" + escapeHtml(bpmTableBean.getModel())
                            + "'>" + escapeHtml(vmodel.getJSONObject(i).getString("option")) + "&nbsp;&nbsp;&nbsp;&nbsp;";
                } else {
                    html = html + "<input title='" + escapeHtml(bpmTableBean.getTitle()) + "' value='" + escapeHtml(vmodel.getJSONObject(i).getString("vals")) + "' style='opacity: unset; position: unset;display:inline-block;'"
                            + " defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' xtype='xradio' name='" + bpmTableBean.getName()
                            + "' type='radio' model='" + escapeHtml(bpmTableBean.getModel())
                            + "'>" + escapeHtml(vmodel.getJSONObject(i).getString("option")) + "&nbsp;&nbsp;&nbsp;&nbsp;";

                }
            }
            // The span id em_id_ plus the field name gives the whole radio group a single id.
            return "<div class='form-group'><label style='width:100%'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><span id='em_id_" + bpmTableBean.getName() + "'>" + html + "</span></div>";
        } else if (bpmTableBean.getxType().equals("xcheckbox")) {
            String html = "";
            // Same layout as the radio group, but several entries may be checked at once because
            // each input is a checkbox.
            JSONArray vmodel = JSONArray.parseArray(bpmTableBean.getModel());
            for (int i = 0; i < vmodel.size(); i++) {
                if (vmodel.getJSONObject(i).getBoolean("checked")) {
                    html = html + "<input title='" + escapeHtml(bpmTableBean.getTitle()) + "' value='" + escapeHtml(vmodel.getJSONObject(i).getString("vals")) + "' style='opacity: unset; position: unset;display:inline-block;'"
                            + " checked='checkde' defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' xtype='xcheckbox' name='" + bpmTableBean.getName() + "' type='checkbox' model='"
                            + escapeHtml(bpmTableBean.getModel()) + "'>" + escapeHtml(vmodel.getJSONObject(i).getString("option")) + "&nbsp;&nbsp;&nbsp;&nbsp;";
                } else {
                    html = html + "<input title='" + escapeHtml(bpmTableBean.getTitle()) + "' value='" + escapeHtml(vmodel.getJSONObject(i).getString("vals")) + "' style='opacity: unset; position: unset;display:inline-block;'"
                            + " defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' xtype='xcheckbox' name='" + bpmTableBean.getName() + "' type='checkbox'"
                            + " model='" + escapeHtml(bpmTableBean.getModel()) + "'>" + escapeHtml(vmodel.getJSONObject(i).getString("option")) + "&nbsp;&nbsp;&nbsp;&nbsp;";
                }
            }
            return "<div class='form-group'><label style='width:100%'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><span id='em_id_" + bpmTableBean.getName() + "'>" + html + "</span></div>";
        } else if (bpmTableBean.getxType().equals("xlist")) {
            return "<div class='form-group'><label style='width:100%;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><img title='" + escapeHtml(bpmTableBean.getTitle()) + "' style='width:100%;' "
                    + "model='" + escapeHtml(bpmTableBean.getModel()) + "' xtype='xlist' name='" + bpmTableBean.getName() + "' src='/module/ckeditor/plugins/xlist/xlist.png'/></div>";
        } else if (bpmTableBean.getxType().equals("xbpm")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(bpmTableBean.getTitle())
                    + "</label><img title='" + escapeHtml(bpmTableBean.getTitle()) + "' style='width:100%;' "
                    + "model='" + escapeHtml(bpmTableBean.getModel()) + "' xtype='xbpm' name='" + bpmTableBean.getName() + "' src='/module/ckeditor/plugins/xbpm/bpmlist.png'/></div>";
        } else if (bpmTableBean.getxType().equals("xiframe")) {
            return "<div class='form-group'><label style='width:100%;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><img title='" + escapeHtml(bpmTableBean.getTitle()) + "' "
                    + "defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' style='width:100%;'  xtype='xiframe' name='" + bpmTableBean.getName() + "' src='/module/ckeditor/plugins/xiframe/web.png'/></div>";
        } else if (bpmTableBean.getxType().equals("xhtml")) {
            return "<div class='form-group'><label style='width:100%;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><img title='" + escapeHtml(bpmTableBean.getTitle()) + "' "
                    + "defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' style='width:200px;'  xtype='xhtml' name='" + bpmTableBean.getName() + "' src='/module/ckeditor/plugins/xhtml/code.png'/></div>";
        } else if (bpmTableBean.getxType().equals("xbarcode")) {
            return "<div class='form-group'><label style='width:100%;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><img title='" + escapeHtml(bpmTableBean.getTitle()) + "' "
                    + "defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' style='width:100%;'  xtype='xbarcode' name='" + bpmTableBean.getName() + "' src='/module/ckeditor/plugins/xbarcode/barcode.png'/></div>";
        } else if (bpmTableBean.getxType().equals("xqrcode")) {
            return "<div class='form-group'><label style='width:100%;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><img title='" + escapeHtml(bpmTableBean.getTitle()) + "' "
                    + "defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' style='width:200px;'  xtype='xqrcode' name='" + bpmTableBean.getName() + "' src='/module/ckeditor/plugins/xqrcode/qrcode.png'/></div>";
        } else if (bpmTableBean.getxType().equals("xcalculate")) {
            // Calculated, document-number, sql and sqlselect fields all render as text inputs with
            // their model JSON preserved, in the same shape as xmacro.
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><input style='width:200px;float:right;'"
                    + " title='" + escapeHtml(bpmTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "'  xtype='xcalculate' model='" + escapeHtml(bpmTableBean.getModel()) + "' name='" + bpmTableBean.getName() + "' type='text'"
                    + " class='form-control' placeholder='" + escapeHtml(bpmTableBean.getPlaceholder()) + "'></div>";
        } else if (bpmTableBean.getxType().equals("xdocnum")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><input style='width:200px;float:right;'"
                    + " title='" + escapeHtml(bpmTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "'  xtype='xdocnum' model='" + escapeHtml(bpmTableBean.getModel()) + "' name='" + bpmTableBean.getName() + "' type='text'"
                    + " class='form-control' placeholder='" + escapeHtml(bpmTableBean.getPlaceholder()) + "'></div>";
        }else if (bpmTableBean.getxType().equals("xsql")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><input style='width:200px;float:right;'"
                    + " title='" + escapeHtml(bpmTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "'  xtype='xsql' model='" + escapeHtml(bpmTableBean.getModel()) + "' name='" + bpmTableBean.getName() + "' type='text'"
                    + " class='form-control' placeholder='" + escapeHtml(bpmTableBean.getPlaceholder()) + "'></div>";
        }else if (bpmTableBean.getxType().equals("xsqlselect")) {
            return "<div class='form-group'><label style='line-height: 34px;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><input style='width:200px;float:right;'"
                    + " title='" + escapeHtml(bpmTableBean.getTitle()) + "' defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "'  xtype='xsqlselect' model='" + escapeHtml(bpmTableBean.getModel()) + "' name='" + bpmTableBean.getName() + "' type='text'"
                    + " class='form-control' placeholder='" + escapeHtml(bpmTableBean.getPlaceholder()) + "'></div>";
        }else if (bpmTableBean.getxType().equals("xseal")) {
            return "<div class='form-group'><label style='width:100%;'>" + escapeHtml(bpmTableBean.getTitle()) + "</label><img title='" + escapeHtml(bpmTableBean.getTitle()) + "' "
                    + "defaultvalue='" + escapeHtml(bpmTableBean.getDefaultvalue()) + "' style='width:100%;'  xtype='xseal' name='" + bpmTableBean.getName() + "' src='/module/ckeditor/plugins/xseal/code.jpg'/></div>";
        }else {
            // Unknown xType values, including an empty string, render nothing, so such beans drop
            // out of the mobile form without an error.
            return "";
        }
    }

    /**
     * 从手机版代码中提取各种数据组件信息
     *
     * @param bpmForm
     * @return
     */
    public List<BpmTableBean> getBpmMobileElement(BpmForm bpmForm) {
        // Returns null, not an empty list, when the mobile markup is null, empty or whitespace, so
        // callers must handle both results.
        String htmlCode = bpmForm.getMobileHtmlCode();
        if (StringUtils.isBlank(htmlCode)) {
            return null;
        }
        // xTypeMap collapses checkbox and radio groups. Their inputs repeat the same name, so
        // keying by name keeps one bean per group, holding the attributes of the last input seen.
        Map<String, BpmTableBean> xTypeMap = new HashMap<String, BpmTableBean>();
        List<BpmTableBean> eList = new ArrayList<BpmTableBean>();
        Document html = Jsoup.parse(htmlCode);
        // Only elements with an xtype attribute inside a .form-group container are collected,
        // which matches the wrapper that getBpmMobileHtmlElement emits.
        Elements els = html.select(".form-group");
        for (Element el : els) {
            Elements cels = el.select("[xtype]");
            for (Element cel : cels) {
                // jsoup's attr returns an empty string for a missing attribute, so absent
                // properties become "" rather than null.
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
                // Elements whose xtype attribute is empty are skipped.
                if (StringUtils.isNotEmpty(xType)) {
                    if (xType.equals("xcheckbox") || xType.equals("xradio")) {
                        BpmTableBean bpmTableBean = new BpmTableBean();
                        bpmTableBean.setType(type);
                        bpmTableBean.setName(name);
                        // The database column name is derived from the form name through
                        // StrTools.upperCharToUnderLine and then upper-cased. The SQL builders
                        // below use this fieldName for column names.
                        bpmTableBean.setFieldName(StrTools.upperCharToUnderLine(name).toUpperCase());
                        bpmTableBean.setTitle(title);
                        bpmTableBean.setModel(model);
                        bpmTableBean.setxType(xType);
                        bpmTableBean.setEvent(event);
                        bpmTableBean.setStyle(style);
                        bpmTableBean.setDataType(dataType);
                        bpmTableBean.setPlaceholder(placeholder);
                        bpmTableBean.setDefaultvalue(defaultvalue);
                        // For example, three radio inputs named sex produce one map entry, while a
                        // text input and a textarea each add their own list entry.
                        xTypeMap.put(name, bpmTableBean);
                    } else {
                        BpmTableBean bpmTableBean = new BpmTableBean();
                        bpmTableBean.setType(type);
                        bpmTableBean.setName(name);
                        bpmTableBean.setFieldName(StrTools.upperCharToUnderLine(name).toUpperCase());
                        bpmTableBean.setTitle(title);
                        bpmTableBean.setModel(model);
                        bpmTableBean.setxType(xType);
                        bpmTableBean.setEvent(event);
                        bpmTableBean.setStyle(style);
                        bpmTableBean.setDataType(dataType);
                        bpmTableBean.setPlaceholder(placeholder);
                        bpmTableBean.setDefaultvalue(defaultvalue);
                        eList.add(bpmTableBean);
                    }
                }
            }
        }
        // Grouped checkbox and radio beans are appended after the other fields. HashMap iteration
        // order is unspecified, so their order among themselves can differ from the form layout.
        for (Map.Entry<String, BpmTableBean> m : xTypeMap.entrySet()) {
            eList.add(m.getValue());
        }
        return eList;
    }

    /**
     * 从PC版代码中提取各种数据组件信息
     *
     * @param bpmForm
     * @return
     */
    public List<BpmTableBean> getBpmElement(BpmForm bpmForm) {
        // Unlike the mobile parser, this scans every element with an xtype attribute anywhere in
        // the PC markup, with no form-group restriction and no blank check, and it never returns
        // null.
        Map<String, BpmTableBean> xTypeMap = new HashMap<String, BpmTableBean>();
        List<BpmTableBean> eList = new ArrayList<BpmTableBean>();
        String htmlCode = bpmForm.getHtmlCode();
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
                // Checkbox and radio inputs are grouped by name exactly as in getBpmMobileElement,
                // one bean per group.
                if (xType.equals("xcheckbox") || xType.equals("xradio")) {
                    BpmTableBean bpmTableBean = new BpmTableBean();
                    bpmTableBean.setType(type);
                    bpmTableBean.setName(name);
                    bpmTableBean.setFieldName(StrTools.upperCharToUnderLine(name).toUpperCase());
                    bpmTableBean.setTitle(title);
                    bpmTableBean.setModel(model);
                    bpmTableBean.setxType(xType);
                    bpmTableBean.setEvent(event);
                    bpmTableBean.setStyle(style);
                    bpmTableBean.setDataType(dataType);
                    bpmTableBean.setPlaceholder(placeholder);
                    bpmTableBean.setDefaultvalue(defaultvalue);
                    xTypeMap.put(name, bpmTableBean);
                } else {
                    BpmTableBean bpmTableBean = new BpmTableBean();
                    bpmTableBean.setType(type);
                    bpmTableBean.setName(name);
                    bpmTableBean.setFieldName(StrTools.upperCharToUnderLine(name).toUpperCase());
                    bpmTableBean.setTitle(title);
                    bpmTableBean.setModel(model);
                    bpmTableBean.setxType(xType);
                    bpmTableBean.setEvent(event);
                    bpmTableBean.setStyle(style);
                    bpmTableBean.setDataType(dataType);
                    bpmTableBean.setPlaceholder(placeholder);
                    bpmTableBean.setDefaultvalue(defaultvalue);
                    eList.add(bpmTableBean);
                }
            }
        }
        // Grouped beans go after the ungrouped fields, in HashMap order.
        for (Map.Entry<String, BpmTableBean> m : xTypeMap.entrySet()) {
            eList.add(m.getValue());
        }
        return eList;
    }

    /**
     * 生成创建表结构的SQL
     *
     * @param bpmForm
     * @param elist
     * @return
     */
    public Map<String, String> getCreateTableSql(BpmForm bpmForm, List<BpmTableBean> elist) {
        // The database type is read once per call and compared against the literal names MYSQL,
        // ORACLE, SQLSERVER and OTHER.
        String dbType = SysRunConfig.getDbType();
        //返回所有表的SQL结构
        Map<String, String> returnMap = new HashMap<String, String>();
        // Collects column definitions for the main table. Each definition ends with a comma, and
        // the trailing comma is left in the returned text.
        String createTableSql = "";
        //开始解析xType
        for (int i = 0; i < elist.size(); i++) {
            // xlist fields get no main-table column. Their JSON model describes a child table,
            // whose definition is stored under B_C_ plus the table name as given, an underscore
            // and the upper-cased field name.
            if (elist.get(i).getxType().equals("xlist")) {
                JSONArray jsonArr = JSONArray.parseArray(elist.get(i).getModel());
                returnMap.put("B_C_" + bpmForm.getTableName() + "_" + elist.get(i).getFieldName().toUpperCase(), getCreateChildTableSql(jsonArr, elist.get(i).getFieldName()));
            } else {
                if (dbType.equals("MYSQL")) {
                    createTableSql = createTableSql + quoteIdentifier(elist.get(i).getFieldName());
                    // dataType is matched case-insensitively: INT gives int(11), VAR gives
                    // varchar(255), and TEXT, any other value, null or blank all give text. For
                    // example fieldName AGE, dataType int and title Age yield `AGE` int(11)
                    // DEFAULT NULL COMMENT 'Age',.
                    if (StringUtils.isNotBlank(elist.get(i).getDataType())) {
                        if (elist.get(i).getDataType().toUpperCase().equals("INT")) {
                            createTableSql = createTableSql + " int(11) DEFAULT NULL COMMENT " + quoteLiteral(elist.get(i).getTitle()) + ",";
                        } else if (elist.get(i).getDataType().toUpperCase().equals("VAR")) {
                            createTableSql = createTableSql + " varchar(255) DEFAULT NULL COMMENT " + quoteLiteral(elist.get(i).getTitle()) + ",";
                        } else if (elist.get(i).getDataType().toUpperCase().equals("TEXT")) {
                            createTableSql = createTableSql + " text COMMENT " + quoteLiteral(elist.get(i).getTitle()) + ",";
                        } else {
                            createTableSql = createTableSql + " text COMMENT " + quoteLiteral(elist.get(i).getTitle()) + ",";
                        }
                    } else {
                        createTableSql = createTableSql + " text COMMENT " + quoteLiteral(elist.get(i).getTitle()) + ",";
                    }
                } else if (dbType.equals("ORACLE")) {

                } else if (dbType.equals("SQLSERVER")) {

                } else if (dbType.equals("OTHER")) {

                }
            }
        }
        // The main-table entry is keyed by B_ plus the upper-cased table name, and it is added
        // even when no columns were produced.
        returnMap.put("B_" + bpmForm.getTableName().toUpperCase(), createTableSql);
        return returnMap;
    }

    /**
     * 生成修改表SQL
     *
     * @param bpmForm
     * @param elist
     * @param cMap
     * @return
     */
    public Map<String, String> getAlterTableColumn(BpmForm bpmForm, List<BpmTableBean> elist, Map<String, List<Map<String, Object>>> cMap) {
        // Only columns missing from the existing tables are emitted, so fields that already have a
        // column produce no text.
        String dbType = SysRunConfig.getDbType();
        Map<String, String> returnMap = new HashMap<String, String>();
        String createTableSql = "";
        for (int j = 0; j < elist.size(); j++) {
            if (!elist.get(j).getxType().equals("xlist")) {
                //先判断字段是否存在
                String tableColumnStr = ",";
                // cMap must hold the current column rows under B_ plus the table name exactly as
                // getTableName returns it; a missing entry throws NullPointerException at
                // clist.size(). The column string is rebuilt for every field.
                List<Map<String, Object>> clist = cMap.get("B_" + bpmForm.getTableName());
                for (int i = 0; i < clist.size(); i++) {
                    Map<String, Object> map = clist.get(i);
                    tableColumnStr += map.get("columnName").toString().toUpperCase() + ",";
                }
                // Wrapping both sides in commas makes this an exact name match. With existing
                // columns ,ID,PAGE, the field AGE searches for ,AGE, and is treated as new rather
                // than matching inside PAGE.
                if (tableColumnStr.indexOf("," + elist.get(j).getFieldName().toUpperCase() + ",") < 0) {
                    if (dbType.equals("MYSQL")) {
                        createTableSql = createTableSql + quoteIdentifier(elist.get(j).getFieldName());
                        if (StringUtils.isNotBlank(elist.get(j).getDataType())) {
                            if (elist.get(j).getDataType().toUpperCase().equals("INT")) {
                                createTableSql = createTableSql + " int(11) DEFAULT NULL COMMENT " + quoteLiteral(elist.get(j).getTitle()) + " ,";
                            } else if (elist.get(j).getDataType().toUpperCase().equals("VAR")) {
                                createTableSql = createTableSql + " varchar(255) DEFAULT NULL COMMENT " + quoteLiteral(elist.get(j).getTitle()) + ",";
                            } else if (elist.get(j).getDataType().toUpperCase().equals("TEXT")) {
                                createTableSql = createTableSql + " text COMMENT " + quoteLiteral(elist.get(j).getTitle()) + ",";
                            } else {
                                createTableSql = createTableSql + " text  COMMENT " + quoteLiteral(elist.get(j).getTitle()) + ",";
                            }
                        } else {
                            createTableSql = createTableSql + " text COMMENT " + quoteLiteral(elist.get(j).getTitle()) + ",";
                        }
                    } else if (dbType.equals("ORACLE")) {

                    } else if (dbType.equals("SQLSERVER")) {

                    } else if (dbType.equals("OTHER")) {

                    }
                }
            } else {
                // Child-table changes are delegated per xlist field, looking up existing columns
                // under B_C_ plus the table name and the field name as stored.
                // getAlterChildTableSql needs that entry to be non-null.
                JSONArray jsonArr = JSONArray.parseArray(elist.get(j).getModel());
                List<Map<String, Object>> childFieldList = cMap.get("B_C_" + bpmForm.getTableName() + "_" + elist.get(j).getFieldName());
                returnMap.put("B_C_" + bpmForm.getTableName() + "_" + elist.get(j).getFieldName(), getAlterChildTableSql(jsonArr, childFieldList));
            }
        }
        // Unlike getCreateTableSql, the trailing comma is removed here, so an empty string means
        // no main-table column needs adding.
        if (createTableSql.endsWith(",")) {
            createTableSql = createTableSql.substring(0, createTableSql.length() - 1);
        }
        // Keyed by B_ plus the table name without upper-casing.
        returnMap.put("B_" + bpmForm.getTableName(), createTableSql);
        return returnMap;
    }

    /**
     * 格式化表单信息
     *
     * @param bpmProcess
     * @param bpmForm
     * @return
     */
    public String getFormDataProcess(BpmProcess bpmProcess, BpmForm bpmForm) {
        // hideField is a comma-separated list of form names. Wrapping both it and each name in
        // commas makes the test an exact match, so hiding age does not hide page.
        String hideField = bpmProcess.getHideField();
        List<BpmTableBean> eList = getBpmElement(bpmForm);
        String sql = "";
        for (int i = 0; i < eList.size(); i++) {
            // xlist fields are skipped because their data lives in child tables. Every other field
            // becomes `FIELDNAME` AS `name`, mapping the column back to the form name. The result
            // keeps a trailing comma and is empty when every field is hidden or is a list.
            if (("," + hideField + ",").indexOf("," + eList.get(i).getName() + ",") < 0 && !eList.get(i).getxType().equals("xlist")) {
                sql = sql + quoteIdentifier(eList.get(i).getFieldName()) + " AS " + quoteIdentifier(eList.get(i).getName()) + ",";
            }
        }
        return sql;
    }

    /**
     * 创建子表结构
     *
     * @param childTableJsonArr
     * @param childTableName
     * @return
     */
    public String getCreateChildTableSql(JSONArray childTableJsonArr, String childTableName) {
        // Every child column is text, named by childName and commented with childTitle. UNIQUE_ID
        // comes first, and each definition, including the last, ends with a comma that is returned
        // as is.
        String dbType = SysRunConfig.getDbType();
        String sql = "";
        if (dbType.equals("MYSQL")) {
            //先加入主ID表字段
            sql = " UNIQUE_ID varchar(50) DEFAULT NULL COMMENT '子表行唯一标识',";
            for (int i = 0; i < childTableJsonArr.size(); i++) {
                // Each element is turned back into text with getString and parsed again, so every
                // element must be a JSON object. For example {childName:'qty',childTitle:'Qty'}
                // adds `qty` text COMMENT 'Qty',.
                JSONObject json = JSONObject.parseObject(childTableJsonArr.getString(i));
                sql += quoteIdentifier(json.getString("childName")) + " text COMMENT " + quoteLiteral(json.getString("childTitle")) + ",";
            }
            return sql;
        } else if (dbType.equals("ORACLE")) {

        } else if (dbType.equals("SQLSERVER")) {
        } else if (dbType.equals("OTHER")) {

        }
        return sql;
    }

    /**
     * 修改子表结构
     *
     * @param childTableJsonArr
     * @param clist
     * @return
     */
    public String getAlterChildTableSql(JSONArray childTableJsonArr, List<Map<String, Object>> clist) {
        // Builds the existing column set as ,COL1,COL2, from the columnName values of clist. clist
        // must be non-null, and every row needs a non-null columnName.
        String sql = "";
        String tableColumnStr = ",";
        for (int i = 0; i < clist.size(); i++) {
            Map<String, Object> map = clist.get(i);
            tableColumnStr += map.get("columnName").toString().toUpperCase() + ",";
        }
        for (int j = 0; j < childTableJsonArr.size(); j++) {
            JSONObject json = JSONObject.parseObject(childTableJsonArr.getString(j));
            // Only childName values absent from the child table, compared upper-cased and
            // comma-delimited, produce a new text column. The trailing comma is stripped below, so
            // an empty result means the child table already has every column.
            if (tableColumnStr.indexOf("," + json.getString("childName").toUpperCase() + ",") < 0) {
                sql += quoteIdentifier(json.getString("childName")) + " text  COMMENT " + quoteLiteral(json.getString("childTitle")) + ",";
            }
        }
        if (sql.endsWith(",")) {
            sql = sql.substring(0, sql.length() - 1);
        }
        return sql;
    }

    /**
     * Wraps a name in MySQL backticks and doubles any backtick inside it, so a`b becomes `a``b`. A
     * null name becomes the text null through String.valueOf.
     */
    private static String quoteIdentifier(String name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    /**
     * Produces a single-quoted SQL string literal by doubling backslashes and single quotes, so
     * O'Neil becomes 'O''Neil'. A null value becomes 'null'.
     */
    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * 转义写入手机版表单 HTML 的文本与属性值
     */
    private static String escapeHtml(String value) {
        // Escapes HTML special characters, including both quote kinds, so the value is usable as
        // element text and inside the single-quoted attributes built above. String.valueOf turns
        // null into the literal text null, not an empty string.
        return HtmlUtils.htmlEscape(String.valueOf(value), "UTF-8");
    }
}
