package com.dradavik.document;

import com.dradavik.bean.document.DocumentFlow;
import com.dradavik.bean.document.DocumentForm;
import com.dradavik.mapper.document.DocumentTableMapper;
import com.dradavik.unit.document.DocumentTableBean;
import com.dradavik.unit.document.DocumentTemplateUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.core136.common.utils.StrTools;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Test data under a fresh org: users, departments, a document flow whose form holds every field
 * type (element shapes of DocumentTemplateUnit), its steps, a child flow, and their D_ tables.
 */
class DocumentFixture {
    static final String OPT = "[{\"checked\":false,\"vals\":\"a\",\"option\":\"A\"},{\"checked\":true,\"vals\":\"b\",\"option\":\"B\"}]";
    static final String SYM = "<div class='form-group'><input title='sym' defaultvalue='' xtype='xsymbol' name='sym' type='text' class='form-control'></div>";
    final String k = RandomStringUtils.randomAlphabetic(8).toUpperCase(), org = UUID.randomUUID().toString();
    final String t = "T" + k, t2 = t + "C", ds = "ds" + k, u1 = "u1" + k, u2 = "u2" + k, u3 = "u3" + k, u4 = "u4" + k, adm = "ad" + k;
    final String flow = "f1" + k, flow2 = "f2" + k, p1 = "p1" + k, p2 = "p2" + k, p3 = "p3" + k, form = "fm1" + k, form2 = "fm2" + k;
    final JdbcTemplate jdbc;

    DocumentFixture(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    static DocumentTableBean bean(String xType, String name, String model, String dv) {
        DocumentTableBean b = new DocumentTableBean();
        b.setxType(xType);
        b.setName(name);
        b.setTitle(name);
        b.setModel(model);
        b.setDefaultvalue(dv);
        b.setFieldName(StrTools.upperCharToUnderLine(name).toUpperCase());
        return b;
    }

    /** one field of each type the renderers handle (xsymbol has no shape there: SYM) */
    List<DocumentTableBean> beans() {
        String sql = "{\"dbSource\":\"" + ds + "\",\"sql\":\"SELECT ";
        List<DocumentTableBean> l = new ArrayList<>();
        l.add(bean("xinput", "title", "", "dt"));
        l.add(bean("xtextarea", "memo", "", "dm"));
        l.add(bean("xmacro", "mac", "{\"type\":\"13\"}", ""));
        l.add(bean("xfetch", "fet", "", ""));
        l.add(bean("xlist", "items", "[{\"childName\":\"NAME\",\"childTitle\":\"n\"},{\"childName\":\"QTY\",\"childTitle\":\"q\"}]", ""));
        l.add(bean("xhtml", "htm", "", ""));
        l.add(bean("xtextuedit", "rich", "", "rd"));
        l.add(bean("xselect", "sel", OPT, ""));
        l.add(bean("xcheckbox", "chk", OPT, ""));
        l.add(bean("xradio", "rad", OPT, ""));
        l.add(bean("xcalculate", "calc", "", ""));
        l.add(bean("xdocument", "docs", "", ""));
        l.add(bean("xupload", "att", "", ""));
        l.add(bean("xiframe", "ifr", "", "http://ex/i"));
        l.add(bean("xsql", "sq", sql + "user_name AS un FROM user_info WHERE org_id={ORG_ID} ORDER BY un\"}", ""));
        l.add(bean("xsqlselect", "ss", sql + "account_id AS vkey, user_name AS val FROM user_info WHERE org_id={ORG_ID}\"}", ""));
        l.add(bean("xbarcode", "bar", "", "title"));
        l.add(bean("xqrcode", "qr", "", "title"));
        l.add(bean("xdocnum", "dnum", "", ""));
        l.add(bean("xdocno", "dno", "", ""));
        l.add(bean("xseal", "seal", "", ""));
        return l;
    }

    String html() {
        return "<p>#[MACRO_FLOW_TITLE]|#[MACRO_FORM_TITLE]</p>" + new DocumentTemplateUnit().getDocumentMobileHtmlCode(beans()) + SYM;
    }

    DocumentForm form(String tableName, String html) {
        DocumentForm f = new DocumentForm();
        f.setTableName(tableName);
        f.setHtmlCode(html);
        f.setMobileHtmlCode(html);
        return f;
    }

    /** runs getCreateTableSql of the form through DocumentTableMapper.createDocumentTable */
    Map<String, String> createTables(DocumentTableMapper mapper, DocumentForm f) {
        DocumentTemplateUnit unit = new DocumentTemplateUnit();
        Map<String, String> sql = unit.getCreateTableSql(f, unit.getDocumentElement(f));
        sql.forEach(mapper::createDocumentTable);
        return sql;
    }

    DocumentFlow flow(String flowId, String formId) {
        DocumentFlow f = new DocumentFlow();
        f.setFlowId(flowId);
        f.setFormId(formId);
        f.setOrgId(org);
        return f;
    }

    void create(DocumentTableMapper mapper, String cachePath) throws Exception {
        String html = html(), html2 = "<input xtype='xinput' name='title'><input xtype='xinput' name='note'>";
        for (String[] u : new String[][]{{u1, "0", "Ann", "d1"}, {u2, "0", "Bob", "d1"}, {u3, "0", "Cat", "d0"}, {u4, "0", "Dan", "d2"}, {adm, "1", "Adm", "d2"}}) {
            jdbc.update("INSERT INTO account (account_id, op_flag, org_id) VALUES (?,?,?)", u[0], u[1], org);
            jdbc.update("INSERT INTO user_info (account_id, user_name, dept_id, lead_leave, org_id) VALUES (?,?,?,'l1',?)", u[0], u[2], u[3], org);
        }
        jdbc.update("INSERT INTO unit_dept (dept_id, dept_name, dept_lead, org_leave_id, org_id) VALUES ('d0','D0',?,'',?),('d1','D1',?,'d0',?),('d2','D2',?,'d0',?)", u3, org, u2, org, u4, org);
        jdbc.update("INSERT INTO sms_config (must_checked, org_id) VALUES ('{\"documentReminder\":\"sms\"}', ?)", org);
        jdbc.update("INSERT INTO sys_db_source (db_source_id, db_source_type, org_id) VALUES (?, 'sys', ?)", ds, org);
        jdbc.update("INSERT INTO document_plugins_register (plugins_id, pack_name, class_name, method, status, org_id) VALUES ('pl', 'com.dradavik.document', 'DocumentTestPlugin', 'beforeToDo', '0', ?)", org);
        jdbc.update("INSERT INTO document_flow (flow_id, flow_name, form_id, flow_cache, auto_style, print_field, org_id) VALUES (?, 'Flow1', ?, '1', '1', 'memo', ?), (?, 'Flow2', ?, '0', '0', '', ?)", flow, form, org, flow2, form2, org);
        jdbc.update("INSERT INTO document_form (form_id, form_title, table_name, html_code, style, script, mobile_html_code, mobile_style, mobile_script, org_id) VALUES (?, 'Form1', ?, ?, '.s{}', 'var s;', ?, '.ms{}', 'var ms;', ?), (?, 'Form2', ?, ?, '', '', ?, '', '', ?)", form, t, html, html, org, form2, t2, html2, html2, org);
        String cols = "INSERT INTO document_process (process_id, flow_id, prcs_name, prcs_type, op_rule, writer_field, hide_field, child_table_priv, before_class, before_param, org_id) VALUES ";
        jdbc.update(cols + "(?, ?, 'Start', '1', '2', 'title,memo,sel,chk,items', 'fet', ?, 'pl', 'k=v,z', ?)", p1, flow,
                "{\"items\":[{\"childName\":\"NAME\",\"optpriv\":\"1\"},{\"childName\":\"QTY\",\"optpriv\":\"0\"}]}", org);
        jdbc.update(cols + "(?, ?, 'Second', '2', '3', 'memo,calc', 'title,rich,sel,rad', '', '', '', ?), (?, ?, 'Child', '1', '2', 'title', '', '', '', '', ?)", p2, flow, org, p3, flow2, org);
        for (String p : new String[]{p1, p2}) {
            for (String n : new String[]{"form", "mform"}) {
                File dir = new File(cachePath, flow + "/" + p);
                FileUtils.writeStringToFile(new File(dir, n + ".html"), html + "<i id='cached'></i>", "UTF-8");
                FileUtils.writeStringToFile(new File(dir, n + ".js"), "var " + n + ";", "UTF-8");
                FileUtils.writeStringToFile(new File(dir, n + ".css"), "." + n + "{}", "UTF-8");
            }
        }
        createTables(mapper, form(t, html));
        createTables(mapper, form(t2, html2));
    }

    void drop() {
        jdbc.execute("DROP TABLE IF EXISTS D_" + t + ", D_C_" + t + "_ITEMS, D_" + t2);
    }
}
