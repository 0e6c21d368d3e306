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
 * a form with every bpm field type and its B_ tables, flow f1 (no cache, autoStyle 1, prints without memo)
 * and f2 (cache on), steps p1 and p2, run r1 (by Boss, with stored values) and r2, data sources sys and my.
 */
@SpringBootTest
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class BpmFixture {
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    StringRedisTemplate redis;
    @Autowired
    DocumentTableMapper tableMapper;
    @Autowired
    Environment env;
    final String org = id(), acc = id(), boss = id(), dept = id(), pdept = id(), lvl = id(), form = id(), f1 = id(), f2 = id(),
            p1 = id(), p2 = id(), r1 = id(), r2 = id(), sys = id(), my = id(), tbl = "T" + RandomStringUtils.randomAlphabetic(10).toUpperCase();
    final List<String> tables = new ArrayList<>();
    final BpmTemplateUnit unit = new BpmTemplateUnit();
    final MockHttpServletRequest req = new MockHttpServletRequest();
    String html;

    @BeforeAll
    void makeData() {
        req.setSession(new MockHttpSession(null, id()));
        req.setRemoteAddr("10.0.0.7");
        redis.opsForValue().set("login:" + req.getSession().getId(), acc);
        ins("account", "account_id", acc, "org_id", org);
        ins("account", "account_id", boss, "org_id", org);
        ins("user_info", "account_id", acc, "user_name", "Zhang", "dept_id", dept, "lead_leave", lvl, "lead_id", boss, "org_id", org);
        ins("user_info", "account_id", boss, "user_name", "Boss", "dept_id", pdept, "org_id", org);
        ins("unit_dept", "dept_id", dept, "dept_name", "Sales", "org_leave_id", pdept, "org_id", org);
        ins("unit_dept", "dept_id", pdept, "dept_name", "HQ", "org_id", org);
        ins("user_level", "level_id", lvl, "level_name", "Manager", "org_id", org);
        ins("sys_db_source", "db_source_id", sys, "db_source_type", "sys", "org_id", org);
        ins("sys_db_source", "db_source_id", my, "db_source_type", "mysql", "db_link", env.getProperty("spring.datasource.url"),
                "db_user_name", env.getProperty("spring.datasource.username"), "db_pass_word", env.getProperty("spring.datasource.password"), "org_id", org);
        html = "<p>#[MACRO_FLOW_TITLE]</p>" + unit.getBpmMobileHtmlCode(Arrays.asList(f("xinput", "title", null, "defT"), f("xinput", "secret", null, ""),
                f("xtextarea", "memo", null, ""), f("xmacro", "creator", "{\"type\":\"13\"}", ""), f("xfetch", "fetched", null, "defF"),
                f("xlist", "items", "[{\"childName\":\"C1\",\"childTitle\":\"c1\"}]", ""), f("xhtml", "block", null, ""), f("xtextuedit", "rich", null, ""),
                f("xselect", "color", opts("r", "g"), ""), f("xcheckbox", "tags", opts("a", "b", "c"), ""), f("xradio", "grade", opts("1", "2"), ""),
                f("xcalculate", "total", null, ""), f("xbpm", "linked", null, ""), f("xupload", "files", null, ""), f("xiframe", "page", null, "http://example.com/p"),
                f("xsql", "grid", sql(sys, "SELECT user_name AS uname FROM user_info WHERE org_id = {ORG_ID}"), ""),
                f("xsqlselect", "pick", sql(my, "SELECT account_id AS vkey, user_name AS val FROM user_info WHERE org_id = {ORG_ID}"), ""),
                f("xbarcode", "bar", null, "title"), f("xqrcode", "qr", null, "title"), f("xdocnum", "docNo", null, ""), f("xseal", "seal", null, "")))
                + "<div class='form-group'><input xtype='xsymbol' name='sym' class='form-control'></div>";
        ins("bpm_form", "form_id", form, "form_title", "Trip Form", "table_name", tbl, "html_code", html, "style", "p{}", "script", "go()",
                "mobile_html_code", html, "mobile_style", "m{}", "mobile_script", "mgo()", "org_id", org);
        ins("bpm_flow", "flow_id", f1, "flow_name", "Trip", "form_id", form, "flow_cache", "0", "auto_style", "1", "print_field", "memo",
                "doc_num_rule", "[U]/[D]/[L]/[F]/[T]/[YYYY][MM][DD]-[NNN]", "org_id", org);
        ins("bpm_flow", "flow_id", f2, "flow_name", "Trip", "form_id", form, "flow_cache", "1", "auto_style", "0", "org_id", org);
        ins("bpm_process", "process_id", p1, "flow_id", f1, "prcs_name", "Apply", "hide_field", "secret", "writer_field", "title,rich,tags,files", "org_id", org);
        ins("bpm_process", "process_id", p2, "flow_id", f1, "prcs_name", "Approve", "hide_field", "grade,color", "writer_field", "pick", "org_id", org);
        ins("bpm_list", "run_id", r1, "flow_id", f1, "flow_title", "Trip to X", "create_user", boss, "create_time", "2026-01-02 03:04:05",
                "end_time", "2026-01-09 00:00:00", "attach", "att9", "org_id", org);
        ins("bpm_list", "run_id", r2, "flow_id", f1, "flow_title", "Linked one", "org_id", org);
        ins("bpm_run_process", "run_process_id", id(), "run_id", r1, "process_id", p1, "account_id", acc, "status", "1", "idea_text", "agree",
                "create_time", "2026-01-02 03:04:05", "org_id", org);
        ins("bpm_run_process", "run_process_id", id(), "run_id", r1, "process_id", p2, "account_id", boss, "status", "0", "idea_text", "later",
                "create_time", "2026-01-02 04:00:00", "org_id", org);
        BpmForm bpmForm = new BpmForm();
        bpmForm.setTableName(tbl);
        bpmForm.setHtmlCode(html);
        unit.getCreateTableSql(bpmForm, unit.getBpmElement(bpmForm)).forEach((t, s) -> {
            tables.add(t);
            tableMapper.createDocumentTable(t, s);
        });
        ins("B_" + tbl, "RUN_ID", r1, "ORG_ID", org, "TITLE", "Hello", "SECRET", "S3", "MEMO", "note", "BLOCK", "<input name='q'>", "RICH", "<b>x</b>",
                "COLOR", "r", "TAGS", "a,c", "GRADE", "2", "TOTAL", "42", "LINKED", r2, "FILES", "att1", "PICK", "{\"value\":\"" + boss + "\"}",
                "DOC_NO", "DOC-1", "SYM", "S-1", "SEAL", "base64,AAA");
    }

    @AfterAll
    void dropData() {
        tables.forEach(t -> jdbc.execute("DROP TABLE " + t));
        redis.delete("login:" + req.getSession().getId());
    }

    static String id() {
        return UUID.randomUUID().toString();
    }

    static BpmTableBean f(String xType, String name, String model, String defaultvalue) {
        BpmTableBean b = new BpmTableBean();
        b.setxType(xType);
        b.setName(name);
        b.setTitle(name);
        b.setModel(model);
        b.setDefaultvalue(defaultvalue);
        b.setPlaceholder("");
        return b;
    }

    static String opts(String... vals) {
        JSONArray a = new JSONArray();
        for (String v : vals) {
            a.add(new JSONObject().fluentPut("vals", v).fluentPut("option", "o" + v).fluentPut("checked", a.isEmpty()));
        }
        return a.toJSONString();
    }

    static String sql(String dbSource, String sql) {
        return new JSONObject().fluentPut("dbSource", dbSource).fluentPut("sql", sql).toJSONString();
    }

    /** Asserts that each CSS query finds an element in the HTML. */
    static void has(String html, String... css) {
        Document d = Jsoup.parse(html);
        for (String c : css) {
            assertFalse(d.select(c).isEmpty(), c);
        }
    }

    void ins(String table, Object... kv) {
        List<Object> k = new ArrayList<>(), v = new ArrayList<>();
        for (int i = 0; i < kv.length; i++) {
            (i % 2 == 0 ? k : v).add(kv[i]);
        }
        jdbc.update("INSERT INTO " + table + " (" + StringUtils.join(k, ",") + ") VALUES (" + StringUtils.repeat("?", ",", v.size()) + ")", v.toArray());
    }

    <T> T row(Class<T> c, String table, String column, String value) {
        return jdbc.queryForObject("SELECT * FROM " + table + " WHERE org_id = ? AND " + column + " = ?", new BeanPropertyRowMapper<>(c), org, value);
    }

    Account account() {
        return row(Account.class, "account", "account_id", acc);
    }

    BpmList list() {
        return row(BpmList.class, "bpm_list", "run_id", r1);
    }

    BpmProcess process(String processId) {
        return row(BpmProcess.class, "bpm_process", "process_id", processId);
    }

    BpmRunProcess rp(String processId) {
        return row(BpmRunProcess.class, "bpm_run_process", "process_id", processId);
    }

    SysDbSource source(String id) {
        return row(SysDbSource.class, "sys_db_source", "db_source_id", id);
    }
}
