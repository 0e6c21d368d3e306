/*
 * Builds one self-contained document-flow setup through JdbcTemplate. It creates five users in
 * three departments, a system data source, a registered plugin, two flows with their forms and
 * three steps, cache files for the first flow, and the D_ tables generated from each form. Every
 * id ends in a random eight-letter key and the org is a fresh UUID, so repeated runs do not share
 * rows. create must run before anything reads these rows, and drop removes only the generated
 * tables, not the inserted rows.
 */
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
    /**
     * Option list shared by the select, checkbox and radio fields; option B is the one marked
     * checked.
     */
    static final String OPTIONS = "[{\"checked\":false,\"vals\":\"a\",\"option\":\"A\"},{\"checked\":true,\"vals\":\"b\",\"option\":\"B\"}]";
    static final String SYMBOL_HTML = "<div class='form-group'><input title='sym' defaultvalue='' xtype='xsymbol' name='sym' type='text' class='form-control'></div>";
    /**
     * key is eight random letters in capitals; tableName, for example, is T followed by key.
     */
    final String key = RandomStringUtils.randomAlphabetic(8).toUpperCase(), orgId = UUID.randomUUID().toString();
    final String tableName = "T" + key, tableName2 = tableName + "C", dbSourceId = "ds" + key, user1 = "u1" + key, user2 = "u2" + key, user3 = "u3" + key, user4 = "u4" + key, admin = "ad" + key;
    final String flow = "f1" + key, flow2 = "f2" + key, process1 = "p1" + key, process2 = "p2" + key, process3 = "p3" + key, form = "fm1" + key, form2 = "fm2" + key;
    final JdbcTemplate jdbcTemplate;

    DocumentFixture(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Builds one field description whose title equals its name and whose column name is derived
     * from the name by StrTools and then upper-cased.
     */
    static DocumentTableBean bean(String xType, String name, String model, String defaultValue) {
        DocumentTableBean documentTableBean = new DocumentTableBean();
        documentTableBean.setxType(xType);
        documentTableBean.setName(name);
        documentTableBean.setTitle(name);
        documentTableBean.setModel(model);
        documentTableBean.setDefaultvalue(defaultValue);
        documentTableBean.setFieldName(StrTools.upperCharToUnderLine(name).toUpperCase());
        return documentTableBean;
    }

    /** one field of each type the renderers handle (xsymbol has no shape there: SYMBOL_HTML) */
    List<DocumentTableBean> beans() {
        // Shared start of the SQL models: a JSON object naming this fixture's data source, with
        // the query text closed off by each caller. {ORG_ID} stays a placeholder inside the model.
        String sqlModelPrefix = "{\"dbSource\":\"" + dbSourceId + "\",\"sql\":\"SELECT ";
        List<DocumentTableBean> list = new ArrayList<>();
        list.add(bean("xinput", "title", "", "dt"));
        list.add(bean("xtextarea", "memo", "", "dm"));
        list.add(bean("xmacro", "mac", "{\"type\":\"13\"}", ""));
        list.add(bean("xfetch", "fet", "", ""));
        // The list field defines the child columns NAME and QTY; drop removes the child table D_C_
        // plus tableName plus _ITEMS alongside the main one.
        list.add(bean("xlist", "items", "[{\"childName\":\"NAME\",\"childTitle\":\"n\"},{\"childName\":\"QTY\",\"childTitle\":\"q\"}]", ""));
        list.add(bean("xhtml", "htm", "", ""));
        list.add(bean("xtextuedit", "rich", "", "rd"));
        list.add(bean("xselect", "sel", OPTIONS, ""));
        list.add(bean("xcheckbox", "chk", OPTIONS, ""));
        list.add(bean("xradio", "rad", OPTIONS, ""));
        list.add(bean("xcalculate", "calc", "", ""));
        list.add(bean("xdocument", "docs", "", ""));
        list.add(bean("xupload", "att", "", ""));
        list.add(bean("xiframe", "ifr", "", "http://ex/i"));
        list.add(bean("xsql", "sq", sqlModelPrefix + "user_name AS un FROM user_info WHERE org_id={ORG_ID} ORDER BY un\"}", ""));
        list.add(bean("xsqlselect", "ss", sqlModelPrefix + "account_id AS vkey, user_name AS val FROM user_info WHERE org_id={ORG_ID}\"}", ""));
        list.add(bean("xbarcode", "bar", "", "title"));
        list.add(bean("xqrcode", "qr", "", "title"));
        list.add(bean("xdocnum", "dnum", "", ""));
        list.add(bean("xdocno", "dno", "", ""));
        list.add(bean("xseal", "seal", "", ""));
        return list;
    }

    String html() {
        // The two title macros come first and SYMBOL_HTML last, since the mobile renderer produces
        // no markup for xsymbol.
        return "<p>#[MACRO_FLOW_TITLE]|#[MACRO_FORM_TITLE]</p>" + new DocumentTemplateUnit().getDocumentMobileHtmlCode(beans()) + SYMBOL_HTML;
    }

    DocumentForm form(String tableName, String html) {
        DocumentForm documentForm = new DocumentForm();
        documentForm.setTableName(tableName);
        documentForm.setHtmlCode(html);
        // The same markup serves as both desktop and mobile code.
        documentForm.setMobileHtmlCode(html);
        return documentForm;
    }

    /** runs getCreateTableSql of the form through DocumentTableMapper.createDocumentTable */
    Map<String, String> createTables(DocumentTableMapper documentTableMapper, DocumentForm documentForm) {
        DocumentTemplateUnit documentTemplateUnit = new DocumentTemplateUnit();
        // getCreateTableSql gives a map of statements, and forEach hands each key and value to
        // createDocumentTable.
        Map<String, String> sql = documentTemplateUnit.getCreateTableSql(documentForm, documentTemplateUnit.getDocumentElement(documentForm));
        sql.forEach(documentTableMapper::createDocumentTable);
        return sql;
    }

    DocumentFlow flow(String flowId, String formId) {
        DocumentFlow documentFlow = new DocumentFlow();
        documentFlow.setFlowId(flowId);
        documentFlow.setFormId(formId);
        documentFlow.setOrgId(orgId);
        return documentFlow;
    }

    void create(DocumentTableMapper documentTableMapper, String cachePath) throws Exception {
        // html2 is a second, minimal form with only the two text inputs title and note.
        String html = html(), html2 = "<input xtype='xinput' name='title'><input xtype='xinput' name='note'>";
        // Each row holds account id, op_flag, user name and department; only admin has op_flag 1.
        for (String[] user : new String[][]{{user1, "0", "Ann", "d1"}, {user2, "0", "Bob", "d1"}, {user3, "0", "Cat", "d0"}, {user4, "0", "Dan", "d2"}, {admin, "1", "Adm", "d2"}}) {
            jdbcTemplate.update("INSERT INTO account (account_id, op_flag, org_id) VALUES (?,?,?)", user[0], user[1], orgId);
            jdbcTemplate.update("INSERT INTO user_info (account_id, user_name, dept_id, lead_leave, org_id) VALUES (?,?,?,'l1',?)", user[0], user[2], user[3], orgId);
        }
        // d0 is the top department and is led by user3; d1 (led by user2) and d2 (led by user4)
        // both sit under d0.
        jdbcTemplate.update("INSERT INTO unit_dept (dept_id, dept_name, dept_lead, org_leave_id, org_id) VALUES ('d0','D0',?,'',?),('d1','D1',?,'d0',?),('d2','D2',?,'d0',?)", user3, orgId, user2, orgId, user4, orgId);
        jdbcTemplate.update("INSERT INTO sms_config (must_checked, org_id) VALUES ('{\"documentReminder\":\"sms\"}', ?)", orgId);
        // The xsql and xsqlselect models name this source, whose type is sys.
        jdbcTemplate.update("INSERT INTO sys_db_source (db_source_id, db_source_type, org_id) VALUES (?, 'sys', ?)", dbSourceId, orgId);
        // Register row pl points at DocumentTestPlugin.beforeToDo; process1 names it as its
        // before_class, with parameter text k=v,z.
        jdbcTemplate.update("INSERT INTO document_plugins_register (plugins_id, pack_name, class_name, method, status, org_id) VALUES ('pl', 'com.dradavik.document', 'DocumentTestPlugin', 'beforeToDo', '0', ?)", orgId);
        // Flow1 has cache and auto style switched on and prints memo; Flow2 has both switched off.
        jdbcTemplate.update("INSERT INTO document_flow (flow_id, flow_name, form_id, flow_cache, auto_style, print_field, org_id) VALUES (?, 'Flow1', ?, '1', '1', 'memo', ?), (?, 'Flow2', ?, '0', '0', '', ?)", flow, form, orgId, flow2, form2, orgId);
        jdbcTemplate.update("INSERT INTO document_form (form_id, form_title, table_name, html_code, style, script, mobile_html_code, mobile_style, mobile_script, org_id) VALUES (?, 'Form1', ?, ?, '.s{}', 'var s;', ?, '.ms{}', 'var ms;', ?), (?, 'Form2', ?, ?, '', '', ?, '', '', ?)", form, tableName, html, html, orgId, form2, tableName2, html2, html2, orgId);
        String insertSql = "INSERT INTO document_process (process_id, flow_id, prcs_name, prcs_type, op_rule, writer_field, hide_field, child_table_priv, before_class, before_param, org_id) VALUES ";
        // The start step lists five writable fields and hides fet; for the items list it gives
        // NAME optpriv 1 and QTY optpriv 0.
        jdbcTemplate.update(insertSql + "(?, ?, 'Start', '1', '2', 'title,memo,sel,chk,items', 'fet', ?, 'pl', 'k=v,z', ?)", process1, flow,
                "{\"items\":[{\"childName\":\"NAME\",\"optpriv\":\"1\"},{\"childName\":\"QTY\",\"optpriv\":\"0\"}]}", orgId);
        jdbcTemplate.update(insertSql + "(?, ?, 'Second', '2', '3', 'memo,calc', 'title,rich,sel,rad', '', '', '', ?), (?, ?, 'Child', '1', '2', 'title', '', '', '', '', ?)", process2, flow, orgId, process3, flow2, orgId);
        // Cache files are written only for Flow1's first two steps, as form and mform html, js and
        // css. The html carries an extra <i id='cached'> so a page read from the cache can be told
        // apart from a fresh render.
        for (String processId : new String[]{process1, process2}) {
            for (String name : new String[]{"form", "mform"}) {
                File directory = new File(cachePath, flow + "/" + processId);
                FileUtils.writeStringToFile(new File(directory, name + ".html"), html + "<i id='cached'></i>", "UTF-8");
                FileUtils.writeStringToFile(new File(directory, name + ".js"), "var " + name + ";", "UTF-8");
                FileUtils.writeStringToFile(new File(directory, name + ".css"), "." + name + "{}", "UTF-8");
            }
        }
        // Tables are created last, from the same html stored in document_form.
        createTables(documentTableMapper, form(tableName, html));
        createTables(documentTableMapper, form(tableName2, html2));
    }

    void drop() {
        jdbcTemplate.execute("DROP TABLE IF EXISTS D_" + tableName + ", D_C_" + tableName + "_ITEMS, D_" + tableName2);
    }
}
