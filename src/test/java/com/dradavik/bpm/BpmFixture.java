/*
 * Builds, once per test class, a set of workflow rows under a fresh org id, a generated template
 * with one field of each control type, the business tables derived from it, and a mock request
 * whose session maps to a signed-in account in Redis. The per-class lifecycle keeps one instance,
 * so every test in a subclass shares the same ids, html and tables. makeData runs before the first
 * test and dropData after the last. The helpers insert rows from alternating column-value pairs
 * and read single rows back, scoped to this fixture's org.
 */
package com.dradavik.bpm;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradavik.bean.account.Account;
import com.dradavik.bean.bpm.BpmForm;
import com.dradavik.bean.bpm.BpmList;
import com.dradavik.bean.bpm.BpmProcess;
import com.dradavik.bean.bpm.BpmRunProcess;
import com.dradavik.bean.sys.SysDbSource;
import com.dradavik.mapper.document.DocumentTableMapper;
import com.dradavik.unit.bpm.BpmTableBean;
import com.dradavik.unit.bpm.BpmTemplateUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * One fresh org per test class: a signed-in user (Zhang, dept Sales under HQ, level Manager, lead Boss),
 * a form with every bpm field type and its B_ tables, flow flow1 (no cache, autoStyle 1, prints without memo)
 * and flow2 (cache on), steps process1 and process2, run run1 (by Boss, with stored values) and run2, data sources sysDbSourceId and mysqlDbSourceId.
 */
@SpringBootTest
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class BpmFixture {
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    StringRedisTemplate stringRedisTemplate;
    @Autowired
    DocumentTableMapper documentTableMapper;
    @Autowired
    Environment environment;
    /**
     * Each id is a random UUID drawn when the single per-class instance is built; tableName is T
     * plus ten random uppercase letters, so every class creates its own tables.
     */
    final String orgId = id(), accountId = id(), boss = id(), deptId = id(), parentDeptId = id(), levelId = id(), form = id(), flow1 = id(), flow2 = id(),
            process1 = id(), process2 = id(), run1 = id(), run2 = id(), sysDbSourceId = id(), mysqlDbSourceId = id(), tableName = "T" + RandomStringUtils.randomAlphabetic(10).toUpperCase();
    /**
     * Names of the tables made in makeData; dropData drops exactly these.
     */
    final List<String> tables = new ArrayList<>();
    /**
     * Created directly rather than injected, so template parsing and DDL generation run outside
     * the container.
     */
    final BpmTemplateUnit bpmTemplateUnit = new BpmTemplateUnit();
    /**
     * Shared by every test; makeData gives it a session and a remote address before any service
     * sees it.
     */
    final MockHttpServletRequest request = new MockHttpServletRequest();
    /**
     * Set in makeData and stored as both the desktop and the mobile template, so tests can compare
     * cache files and parse results against it.
     */
    String html;

    @BeforeAll
    void makeData() {
        // A random session id keeps the login key below unique to this class.
        request.setSession(new MockHttpSession(null, id()));
        request.setRemoteAddr("10.0.0.7");
        // Maps the session's login key to accountId; dropData deletes the same key.
        stringRedisTemplate.opsForValue().set("login:" + request.getSession().getId(), accountId);
        insert("account", "account_id", accountId, "org_id", orgId);
        insert("account", "account_id", boss, "org_id", orgId);
        // The signed-in user sits in Sales with level Manager and has the other account as lead;
        // the lead sits in HQ, which is Sales's parent.
        insert("user_info", "account_id", accountId, "user_name", "Zhang", "dept_id", deptId, "lead_leave", levelId, "lead_id", boss, "org_id", orgId);
        insert("user_info", "account_id", boss, "user_name", "Boss", "dept_id", parentDeptId, "org_id", orgId);
        insert("unit_dept", "dept_id", deptId, "dept_name", "Sales", "org_leave_id", parentDeptId, "org_id", orgId);
        insert("unit_dept", "dept_id", parentDeptId, "dept_name", "HQ", "org_id", orgId);
        insert("user_level", "level_id", levelId, "level_name", "Manager", "org_id", orgId);
        // The sys source has no link, while the mysql source reuses the application's own
        // datasource URL and credentials, so the xsqlselect query reads the test database.
        insert("sys_db_source", "db_source_id", sysDbSourceId, "db_source_type", "sys", "org_id", orgId);
        insert("sys_db_source", "db_source_id", mysqlDbSourceId, "db_source_type", "mysql", "db_link", environment.getProperty("spring.datasource.url"),
                "db_user_name", environment.getProperty("spring.datasource.username"), "db_pass_word", environment.getProperty("spring.datasource.password"), "org_id", orgId);
        // getBpmMobileHtmlCode turns the field beans into markup; the title macro paragraph goes
        // in front, and the xsymbol input is added by hand because rebuilding from beans leaves
        // xsymbol out, as BpmTemplateUnitTest checks. bar and qr name title as their default, so
        // their codes carry title's value.
        html = "<p>#[MACRO_FLOW_TITLE]</p>" + bpmTemplateUnit.getBpmMobileHtmlCode(Arrays.asList(field("xinput", "title", null, "defT"), field("xinput", "secret", null, ""),
                field("xtextarea", "memo", null, ""), field("xmacro", "creator", "{\"type\":\"13\"}", ""), field("xfetch", "fetched", null, "defF"),
                field("xlist", "items", "[{\"childName\":\"C1\",\"childTitle\":\"c1\"}]", ""), field("xhtml", "block", null, ""), field("xtextuedit", "rich", null, ""),
                field("xselect", "color", options("r", "g"), ""), field("xcheckbox", "tags", options("a", "b", "c"), ""), field("xradio", "grade", options("1", "2"), ""),
                field("xcalculate", "total", null, ""), field("xbpm", "linked", null, ""), field("xupload", "files", null, ""), field("xiframe", "page", null, "http://example.com/p"),
                field("xsql", "grid", sql(sysDbSourceId, "SELECT user_name AS uname FROM user_info WHERE org_id = {ORG_ID}"), ""),
                field("xsqlselect", "pick", sql(mysqlDbSourceId, "SELECT account_id AS vkey, user_name AS val FROM user_info WHERE org_id = {ORG_ID}"), ""),
                field("xbarcode", "bar", null, "title"), field("xqrcode", "qr", null, "title"), field("xdocnum", "docNo", null, ""), field("xseal", "seal", null, "")))
                + "<div class='form-group'><input xtype='xsymbol' name='sym' class='form-control'></div>";
        // The desktop and mobile templates are the same html, but their style and script differ,
        // so a test can tell which pair a service used.
        insert("bpm_form", "form_id", form, "form_title", "Trip Form", "table_name", tableName, "html_code", html, "style", "p{}", "script", "go()",
                "mobile_html_code", html, "mobile_style", "m{}", "mobile_script", "mgo()", "org_id", orgId);
        // flow1 has its cache off, names memo in its print field list, and has a document number
        // rule; both steps belong to it.
        insert("bpm_flow", "flow_id", flow1, "flow_name", "Trip", "form_id", form, "flow_cache", "0", "auto_style", "1", "print_field", "memo",
                "doc_num_rule", "[U]/[D]/[L]/[F]/[T]/[YYYY][MM][DD]-[NNN]", "org_id", orgId);
        // flow2 differs mainly by its cache flag; tests switch a run to it to make services read
        // cache files.
        insert("bpm_flow", "flow_id", flow2, "flow_name", "Trip", "form_id", form, "flow_cache", "1", "auto_style", "0", "org_id", orgId);
        // Step Apply hides secret and lets title, rich, tags and files be edited; step Approve
        // hides grade and color and lets only pick be edited.
        insert("bpm_process", "process_id", process1, "flow_id", flow1, "prcs_name", "Apply", "hide_field", "secret", "writer_field", "title,rich,tags,files", "org_id", orgId);
        insert("bpm_process", "process_id", process2, "flow_id", flow1, "prcs_name", "Approve", "hide_field", "grade,color", "writer_field", "pick", "org_id", orgId);
        // run1 is started by the other account, has an end time and an attachment, and owns the
        // stored values; run2 has only a title and is what the linked field points to.
        insert("bpm_list", "run_id", run1, "flow_id", flow1, "flow_title", "Trip to X", "create_user", boss, "create_time", "2026-01-02 03:04:05",
                "end_time", "2026-01-09 00:00:00", "attach", "att9", "org_id", orgId);
        insert("bpm_list", "run_id", run2, "flow_id", flow1, "flow_title", "Linked one", "org_id", orgId);
        // Apply is done (status 1) by the signed-in user with idea agree; Approve is pending
        // (status 0) with the lead and idea later.
        insert("bpm_run_process", "run_process_id", id(), "run_id", run1, "process_id", process1, "account_id", accountId, "status", "1", "idea_text", "agree",
                "create_time", "2026-01-02 03:04:05", "org_id", orgId);
        insert("bpm_run_process", "run_process_id", id(), "run_id", run1, "process_id", process2, "account_id", boss, "status", "0", "idea_text", "later",
                "create_time", "2026-01-02 04:00:00", "org_id", orgId);
        BpmForm bpmForm = new BpmForm();
        bpmForm.setTableName(tableName);
        bpmForm.setHtmlCode(html);
        // Yields one create statement per table, the main B_ table and a child table for the xlist
        // field; each is created through the mapper and remembered for dropping.
        bpmTemplateUnit.getCreateTableSql(bpmForm, bpmTemplateUnit.getBpmElement(bpmForm)).forEach((table, createSql) -> {
            tables.add(table);
            documentTableMapper.createDocumentTable(table, createSql);
        });
        // Column names are upper snake forms of the field names, such as docNo to DOC_NO. PICK
        // holds a JSON object whose value is an account id, LINKED holds run2, TAGS a comma list
        // for the checkbox, and SEAL the text that follows the image/png prefix of the rendered
        // data URI.
        insert("B_" + tableName, "RUN_ID", run1, "ORG_ID", orgId, "TITLE", "Hello", "SECRET", "S3", "MEMO", "note", "BLOCK", "<input name='q'>", "RICH", "<b>x</b>",
                "COLOR", "r", "TAGS", "a,c", "GRADE", "2", "TOTAL", "42", "LINKED", run2, "FILES", "att1", "PICK", "{\"value\":\"" + boss + "\"}",
                "DOC_NO", "DOC-1", "SYM", "S-1", "SEAL", "base64,AAA");
    }

    @AfterAll
    void dropData() {
        // Drops each generated table, then removes the login key set in makeData.
        tables.forEach(table -> jdbcTemplate.execute("DROP TABLE " + table));
        stringRedisTemplate.delete("login:" + request.getSession().getId());
    }

    /**
     * A random UUID string, so ids never collide with rows made by other classes.
     */
    static String id() {
        return UUID.randomUUID().toString();
    }

    /**
     * Title mirrors name and placeholder is empty; model carries whatever JSON the type needs.
     */
    static BpmTableBean field(String xType, String name, String model, String defaultvalue) {
        BpmTableBean field = new BpmTableBean();
        field.setxType(xType);
        field.setName(name);
        field.setTitle(name);
        field.setModel(model);
        field.setDefaultvalue(defaultvalue);
        field.setPlaceholder("");
        return field;
    }

    /**
     * Value v gets label o plus v, and only the first option is checked, because the array is
     * empty only while the first one is added: options("r", "g") gives r checked with label or,
     * and g unchecked with label og.
     */
    static String options(String... values) {
        JSONArray optionArray = new JSONArray();
        for (String value : values) {
            optionArray.add(new JSONObject().fluentPut("vals", value).fluentPut("option", "o" + value).fluentPut("checked", optionArray.isEmpty()));
        }
        return optionArray.toJSONString();
    }

    /**
     * Builds the model of xsql and xsqlselect fields from a data source id and a query; the tests
     * show the query's ORG_ID placeholder filled with this org.
     */
    static String sql(String dbSourceId, String sql) {
        return new JSONObject().fluentPut("dbSource", dbSourceId).fluentPut("sql", sql).toJSONString();
    }

    /** Asserts that each CSS query finds an element in the HTML. */
    static void has(String html, String... cssQueries) {
        Document document = Jsoup.parse(html);
        for (String cssQuery : cssQueries) {
            // The query doubles as the failure message, so a failing assertion names the selector
            // that matched nothing.
            assertFalse(document.select(cssQuery).isEmpty(), cssQuery);
        }
    }

    void insert(String table, Object... keysAndValues) {
        List<Object> columns = new ArrayList<>(), values = new ArrayList<>();
        // Even positions are column names and odd positions are their values: insert("t", "a", 1,
        // "b", 2) runs INSERT INTO t (a,b) VALUES (?,?) with 1 and 2 bound.
        for (int i = 0; i < keysAndValues.length; i++) {
            (i % 2 == 0 ? columns : values).add(keysAndValues[i]);
        }
        // Table and column names are joined into the statement text; only the values are bound as
        // parameters.
        jdbcTemplate.update("INSERT INTO " + table + " (" + StringUtils.join(columns, ",") + ") VALUES (" + StringUtils.repeat("?", ",", values.size()) + ")", values.toArray());
    }

    <T> T row(Class<T> beanClass, String table, String column, String value) {
        // Filters by this fixture's orgId; queryForObject needs exactly one match and throws
        // otherwise, and BeanPropertyRowMapper fills the properties that match the underscored
        // column names, such as user_name to userName.
        return jdbcTemplate.queryForObject("SELECT * FROM " + table + " WHERE org_id = ? AND " + column + " = ?", new BeanPropertyRowMapper<>(beanClass), orgId, value);
    }

    /**
     * Each helper rereads its row, so a test may change the returned bean without affecting other
     * tests.
     */
    Account account() {
        return row(Account.class, "account", "account_id", accountId);
    }

    BpmList bpmList() {
        return row(BpmList.class, "bpm_list", "run_id", run1);
    }

    BpmProcess bpmProcess(String processId) {
        return row(BpmProcess.class, "bpm_process", "process_id", processId);
    }

    BpmRunProcess bpmRunProcess(String processId) {
        return row(BpmRunProcess.class, "bpm_run_process", "process_id", processId);
    }

    SysDbSource sysDbSource(String dbSourceId) {
        return row(SysDbSource.class, "sys_db_source", "db_source_id", dbSourceId);
    }
}
