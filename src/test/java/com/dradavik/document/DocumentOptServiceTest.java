package com.dradavik.document;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradavik.bean.account.Account;
import com.dradavik.bean.account.UserInfo;
import com.dradavik.bean.document.DocumentChildProcess;
import com.dradavik.bean.document.DocumentFlow;
import com.dradavik.bean.document.DocumentForm;
import com.dradavik.bean.document.DocumentList;
import com.dradavik.bean.document.DocumentProcess;
import com.dradavik.bean.document.DocumentRunProcess;
import com.dradavik.mapper.document.DocumentTableMapper;
import com.dradavik.service.document.DocumentFormDataService;
import com.dradavik.service.document.DocumentListService;
import com.dradavik.service.document.DocumentOptService;
import com.dradavik.unit.document.DocumentFormDataBean;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DocumentOptServiceTest {
    static final String OLD = "2020-01-01 00:00:00";
    @Autowired
    DocumentOptService opt;
    @Autowired
    DocumentFormDataService data;
    @Autowired
    DocumentListService lists;
    @Autowired
    DocumentTableMapper tables;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    StringRedisTemplate redis;
    @Value("${app.documentcachepath}")
    String cachePath;
    DocumentFixture f;
    final MockHttpServletRequest req = new MockHttpServletRequest();

    @BeforeAll
    void setUp() throws Exception {
        f = new DocumentFixture(jdbc);
        f.create(tables, cachePath);
        req.setSession(new MockHttpSession(null, UUID.randomUUID().toString()));
        redis.opsForValue().set("login:" + req.getSession().getId(), f.u1);
    }

    @AfterAll
    void tearDown() {
        f.drop();
        redis.delete("login:" + req.getSession().getId());
    }

    Account acc(String id) {
        Account a = new Account();
        a.setAccountId(id);
        a.setOrgId(f.org);
        a.setOpFlag(id.equals(f.adm) ? "1" : "0");
        return a;
    }

    DocumentList list(String runId) {
        DocumentList l = new DocumentList();
        l.setRunId(runId);
        l.setOrgId(f.org);
        return l;
    }

    /** a document of flow 1 started by u1: {runId, runProcessId from the returned URL} */
    String[] start() {
        DocumentList l = list(UUID.randomUUID().toString());
        l.setFlowId(f.flow);
        l.setFlowTitle("Doc1");
        l.setCreateUser(f.u1);
        l.setCreateTime(OLD);
        String url = (String) opt.startDocument(l, f.flow(f.flow, f.form)).getData();
        assertTrue(url.startsWith("/app/core/document/dowork?runId=" + l.getRunId() + "&runProcessId="));
        return new String[]{l.getRunId(), url.split("runProcessId=")[1]};
    }

    /** a started document with a stored value in each field */
    String[] filled() {
        String[] r = start();
        jdbc.update("UPDATE D_" + f.t + " SET TITLE='Hello', FET='secret', HTM='<input name=\"h1\">', RICH='<b>rich</b>', SEL='a', CHK='a,b', RAD='a', CALC='42', DOCS=?, ATT='x1', SS=?,"
                + " DNUM='N1', DNO='N2', SYM='S1', SEAL='base64,AAA' WHERE RUN_ID=?", r[0], "{\"value\":\"" + f.u2 + "\"}", r[0]);
        return r;
    }

    Map<String, Object> row(String sql, Object... args) {
        return jdbc.queryForMap(sql, args);
    }

    int n(Document d, String query) {
        return d.select(query).size();
    }

    DocumentRunProcess runProcess(String run, String id, String processId) {
        DocumentRunProcess rp = new DocumentRunProcess();
        rp.setRunId(run);
        rp.setRunProcessId(id);
        rp.setProcessId(processId);
        rp.setOrgId(f.org);
        return rp;
    }

    int save(String[] r, String processId, Map<String, String> form) {
        return opt.saveDocumentFormData(acc(f.u1), form, list(r[0]), f.form(f.t, f.html()), runProcess(r[0], r[1], processId));
    }

    List<Map<String, Object>> items(String run) {
        return jdbc.queryForList("SELECT * FROM D_C_" + f.t + "_ITEMS WHERE RUN_ID=? ORDER BY NAME", run);
    }

    @Test
    void startDocumentMakesTheListRunProcessAndFormRow() {
        String[] r = start();
        assertEquals("Doc1", row("SELECT flow_title FROM document_list WHERE run_id=? AND org_id=?", r[0], f.org).get("flow_title"));
        Map<String, Object> rp = row("SELECT * FROM document_run_process WHERE run_process_id=?", r[1]);
        assertEquals(r[0] + f.p1 + f.u1 + "0", "" + rp.get("run_id") + rp.get("process_id") + rp.get("account_id") + rp.get("status"));
        assertEquals(f.org, row("SELECT ORG_ID FROM D_" + f.t + " WHERE RUN_ID=?", r[0]).get("ORG_ID"));
    }

    @Test
    void startChildFlowTakesMappedParentValues() {
        String[] p = filled();
        DocumentList parent = list(p[0]);
        parent.setFlowId(f.flow);
        DocumentChildProcess cp = new DocumentChildProcess();
        for (String mapping : new String[]{"[{\"parentField\":{\"field\":\"title\"},\"childField\":{\"field\":\"note\"}}]", ""}) {
            cp.setDataMapping(mapping);
            DocumentList c = list(UUID.randomUUID().toString());
            c.setFlowId(f.flow2);
            c.setCreateUser(f.u2);
            String rp = opt.startChildFlow(parent, c, f.flow(f.flow2, f.form2), cp);
            assertEquals(f.p3, row("SELECT process_id FROM document_run_process WHERE run_process_id=? AND account_id=?", rp, f.u2).get("process_id"));
            Map<String, Object> d = row("SELECT * FROM D_" + f.t2 + " WHERE RUN_ID=? AND ORG_ID=?", c.getRunId(), f.org);
            assertEquals(mapping.isEmpty() ? null : "Hello", d.get("NOTE"));
            assertNull(d.get("TITLE"));
        }
    }

    @Test
    void doWorkRendersEveryFieldTypeOfTheStep() {
        String[] r = filled();
        jdbc.update("UPDATE document_run_process SET op_flag='1' WHERE run_process_id=?", r[1]);
        DocumentFormDataBean b = opt.doWork(req, acc(f.u1), r[0], r[1]);
        Map<String, Object> rp = row("SELECT op_flag, rec_time FROM document_run_process WHERE run_process_id=?", r[1]);
        assertEquals("0", rp.get("op_flag"));
        assertNotEquals(OLD, rp.get("rec_time"));
        Object[] call = DocumentTestPlugin.call;
        assertEquals(f.u1 + "|" + r[0] + "|" + r[1], ((Account) call[1]).getAccountId() + "|" + ((DocumentList) call[2]).getRunId() + "|" + ((DocumentRunProcess) call[3]).getRunProcessId());
        assertEquals(Map.of("k", "v", "z", ""), call[4]);
        assertEquals("<script type=\"text/javascript\">var form;</script>", b.getJsScript());
        assertEquals("<style type=\"text/css\">.form{}</style>", b.getStyleScript());
        Document d = Jsoup.parse(b.getDocumentFormHtml());
        assertEquals(1, n(d, "#cached"));
        assertTrue(d.text().contains("Doc1|Form1"));
        assertEquals(0, n(d, ".form-control"));
        assertEquals(1, n(d, "input[name=title][value=Hello]:not([readonly])"));
        assertEquals("dm", d.select("textarea[name=memo]:not([readonly])").text());
        assertEquals(1, n(d, "input[name=mac][value=Ann][readonly]"));
        assertEquals("***", d.select("div[name=fet]").text());
        assertFalse(d.html().contains("secret"));
        assertEquals(1, n(d, "table#items"));
        assertEquals(1, n(d, "div[name=htm] input[name=h1][disabled]"));
        assertEquals("rich", d.select("div[name=rich] b").text());
        assertEquals("a", d.select("select[name=sel]:not([disabled]) option[selected]").val());
        assertEquals(2, n(d, "input[name=chk][checked]:not([disabled])"));
        assertEquals("a", d.select("input[name=rad][checked][disabled]").val());
        assertEquals(1, n(d, "input[name=calc][value=42][readonly]"));
        assertEquals("Doc1", d.select("div[name=docs] a[data-runid=" + r[0] + "]").text());
        assertEquals(1, n(d, "div#attattach[data_value=x1]"));
        assertEquals(0, n(d, "input[name=docs], input[name=att]"));
        assertEquals(1, n(d, "iframe#ifr[src='http://ex/i']"));
        assertEquals("un Adm Ann Bob Cat Dan", d.select("table[xtype=xsql][name=sq]").text());
        assertEquals(f.u2, d.select("select[name=ss][disabled] option[selected]").val());
        assertEquals("/sys/file/document/getBarcodeOne?codeStr=Hello", d.select("img[name=bar]").attr("src"));
        assertEquals("/sys/file/document/getQrcodeTwo?codeStr=Hello", d.select("img[name=qr]").attr("src"));
        assertEquals(3, n(d, "input[name=dnum][value=N1][readonly], input[name=dno][value=N2][readonly], input[name=sym][value=S1][readonly]"));
        assertEquals(1, n(d, "img[name=seal][src='data:image/png;base64,AAA']"));
    }

    @Test
    void doMWorkRendersTheMobileForm() {
        String[] r = filled();
        DocumentTestPlugin.call = null;
        DocumentFormDataBean b = opt.doMWork(req, acc(f.u1), r[0], r[1]);
        assertEquals("<script type=\"text/javascript\">var mform;</script>", b.getJsScript());
        Document d = Jsoup.parse(b.getDocumentFormHtml());
        assertEquals(1, n(d, "#cached"));
        assertEquals(1, n(d, "input.form-control[name=title][value=Hello]:not([readonly])"));
        assertEquals(1, n(d, "input[name=mac][value=Ann][readonly]"));
        assertEquals("***", d.select("div[name=fet]").text());
        assertEquals(1, n(d, "select[name=sel] option[selected][value=a]"));
        assertEquals(r[1], ((DocumentRunProcess) DocumentTestPlugin.call[3]).getRunProcessId());
    }

    @Test
    void saveDocumentFormDataSavesWritableFieldsAndChildRows() {
        String[] r = filled();
        Map<String, String> form = new HashMap<>();
        form.put("title", "It's");
        form.put("memo", "");
        form.put("calc", "99");
        form.put("items", "[{\"UNIQUE_ID\":\"\",\"NAME\":\"n1\",\"QTY\":\"1\",\"opt\":\"x\"},{\"UNIQUE_ID\":\"\",\"NAME\":\"n2\",\"QTY\":\"2\"}]");
        assertEquals(1, save(r, f.p1, form));
        Map<String, Object> d = row("SELECT * FROM D_" + f.t + " WHERE RUN_ID=?", r[0]);
        assertEquals("It's||42|a", d.get("TITLE") + "|" + d.get("MEMO") + "|" + d.get("CALC") + "|" + d.get("SEL"));
        List<Map<String, Object>> rows = items(r[0]);
        assertEquals("n1 1 n2 2", rows.get(0).get("NAME") + " " + rows.get(0).get("QTY") + " " + rows.get(1).get("NAME") + " " + rows.get(1).get("QTY"));
        assertEquals(36, rows.get(1).get("UNIQUE_ID").toString().length());
    }

    @Test
    void childRowsAreUpdatedAndThoseNoLongerSentCleared() {
        String[] r = start();
        save(r, f.p1, Map.of("items", "[{\"UNIQUE_ID\":\"\",\"NAME\":\"n1\"},{\"UNIQUE_ID\":\"\",\"NAME\":\"n2\"}]"));
        Object id = items(r[0]).get(0).get("UNIQUE_ID");
        save(r, f.p1, Map.of("items", "[{\"UNIQUE_ID\":\"" + id + "\",\"NAME\":\"n1x\",\"QTY\":\"5\"}]"));
        List<Map<String, Object>> rows = items(r[0]);
        assertEquals(1, rows.size());
        assertEquals(id + "n1x5", "" + rows.get(0).get("UNIQUE_ID") + rows.get(0).get("NAME") + rows.get(0).get("QTY"));
        save(r, f.p1, Map.of("items", "[]"));
        assertEquals(1, items(r[0]).size());
    }

    @Test
    void getChildTableDataListsTheChildRows() {
        String[] r = start();
        jdbc.update("INSERT INTO D_C_" + f.t + "_ITEMS (UNIQUE_ID, NAME, RUN_ID, ORG_ID) VALUES ('x', 'n', ?, ?)", r[0], f.org);
        List<Map<String, String>> rows = opt.getChildTableData(f.form(f.t, ""), "items", f.org, r[0]).getList();
        assertEquals(1, rows.size());
        assertEquals("n", rows.get(0).get("NAME"));
    }

    @Test
    void delDocumentEndsTheStepForItsHandlerOrAnAdmin() {
        String[] r = start(), r2 = start();
        String status = "SELECT status FROM document_run_process WHERE run_process_id=?";
        assertEquals(0, opt.delDocument(acc(f.u2), r[0], r[1]).getData());
        assertEquals("0", row(status, r[1]).get("status"));
        assertEquals(1, opt.delDocument(acc(f.u1), r[0], r[1]).getData());
        assertEquals("1", row(status, r[1]).get("status"));
        assertEquals("1", row("SELECT del_flag FROM document_list WHERE run_id=?", r[0]).get("del_flag"));
        assertEquals(1, opt.delDocument(acc(f.adm), r2[0], r2[1]).getData());
        assertEquals("1", row(status, r2[1]).get("status"));
    }

    @Test
    void exportsPdfWordHtmlAndPrintForms() throws Exception {
        String[] r = filled();
        jdbc.update("UPDATE document_run_process SET status='1', end_time=?, idea_text='fine' WHERE run_process_id=?", OLD, r[1]);
        MockHttpServletResponse pdf = new MockHttpServletResponse(), word = new MockHttpServletResponse(), html = new MockHttpServletResponse();
        opt.getFromDataForPdf(req, pdf, acc(f.u1), list(r[0]));
        opt.getFromDataForWord(req, word, acc(f.u1), list(r[0]));
        opt.getFromDataForHtml(req, html, acc(f.u1), list(r[0]));
        assertEquals("inline;filename=Doc1.pdf", pdf.getHeader("Content-Disposition"));
        assertTrue(pdf.getContentAsString().startsWith("%PDF-"));
        assertEquals("inline;filename=Doc1.doc", word.getHeader("Content-Disposition"));
        assertTrue(word.getContentAsString(StandardCharsets.UTF_8).matches("(?s).*Word\\.Document.*>Hello<.*"));
        assertEquals("inline;filename=Doc1.html", html.getHeader("Content-Disposition"));
        assertTrue(html.getContentAsString(StandardCharsets.UTF_8).contains(">Hello<"));
        DocumentList l = lists.selectOne(list(r[0]));
        for (DocumentFormDataBean b : new DocumentFormDataBean[]{data.getFormPrintData(req, acc(f.u1), l), data.getFormMPrintData(req, acc(f.u1), l)}) {
            Document d = Jsoup.parse(b.getDocumentFormHtml());
            assertEquals("Hello|***|A|42", d.select("span[name=title]").text() + "|" + d.select("span[name=memo]").text() + "|"
                    + d.select("span[name=sel]").text() + "|" + d.select("span[name=calc]").text());
            assertTrue(d.text().contains("Doc1|Form1"));
            assertEquals("fine Ann", b.getAllDocumentRunProcess().get(0).get("ideaText") + " " + b.getAllDocumentRunProcess().get(0).get("userName"));
        }
    }

    @Test
    void doDocumentUrgeRecordsAMessagePerPendingStep() {
        String[] r = start();
        jdbc.update("INSERT INTO document_run_process (run_process_id, run_id, process_id, account_id, status, org_id) VALUES (?, ?, ?, ?, '0', ?)", "rp" + r[0], r[0], f.p2, f.u2, f.org);
        UserInfo me = new UserInfo();
        me.setUserName("Adm");
        opt.doDocumentUrge(acc(f.adm), me, r[0] + ",");
        List<Map<String, Object>> m = jdbc.queryForList("SELECT * FROM msg_record WHERE org_id=? AND redirect_url LIKE ? ORDER BY account_id", f.org, "%" + r[0] + "%");
        assertEquals(2, m.size());
        for (int i = 0; i < 2; i++) {
            Map<String, Object> msg = m.get(i);
            assertEquals((i == 0 ? f.u1 + "Start" : f.u2 + "Second") + "smsDOCUMENT" + f.adm + "Adm", "" + msg.get("account_id") + msg.get("other_field") + msg.get("channels") + msg.get("module") + msg.get("from_account_id") + msg.get("form_user_name"));
            assertTrue(msg.get("content").toString().contains("Doc1"));
        }
        jdbc.update("UPDATE sms_config SET must_checked='{}' WHERE org_id=?", f.org);
        opt.doDocumentUrge(acc(f.adm), me, r[0]);
        jdbc.update("UPDATE sms_config SET must_checked='{\"documentReminder\":\"sms\"}' WHERE org_id=?", f.org);
        assertEquals(2, jdbc.queryForList("SELECT id FROM msg_record WHERE org_id=? AND redirect_url LIKE ?", f.org, "%" + r[0] + "%").size());
    }

    DocumentProcess step(String model, String auto, String userPriv, String deptPriv) {
        DocumentProcess p = new DocumentProcess();
        p.setOrgId(f.org);
        p.setAutoUserModel(model);
        p.setsPrcsAuto(auto);
        p.setUserPriv(userPriv);
        p.setDeptPriv(deptPriv);
        return p;
    }

    String auto(DocumentProcess p, Map<String, Object> form) {
        UserInfo me = new UserInfo();
        me.setDeptId("d1");
        return opt.getAutoOpUser(me, p, form).stream().map(o -> ((Map<?, ?>) o).get("accountId").toString()).sorted().collect(Collectors.joining(","));
    }

    @Test
    void getAutoOpUserPicksTheUserOfEachModel() {
        Map<String, Object> form = Map.of("RUN_ID", start()[0], "opUser", f.u4);
        String[][] cases = {{"1", f.u2 + "," + f.u3, f.u2 + "," + f.u3}, {"2", null, f.u2}, {"3", null, f.u3}, {"4", "d2", f.u4}, {"7", "opUser", f.u4}, {"8", null, f.u1}};
        for (String[] c : cases) {
            assertEquals(c[2], auto(step(c[0], c[1], null, "d0,d1,d2"), form), "model " + c[0]);
        }
    }

    @Test
    void autoOpUsersOnlyInsideTheStepsPrivileges() {
        Map<String, Object> form = Map.of("RUN_ID", start()[0], "opUser", f.u4);
        for (String m : new String[]{"1", "2", "3", "4", "7", "8"}) {
            assertEquals("", auto(step(m, m.equals("1") ? f.u3 : m.equals("4") ? "d2" : "opUser", f.adm, "d9"), form), "model " + m);
        }
        assertEquals(f.u2, auto(step("2", null, f.u2, null), form));
        DocumentProcess byLevel = step("3", null, null, null);
        byLevel.setLeavePriv("l1");
        assertEquals(f.u3, auto(byLevel, form));
        assertEquals("", auto(step("5", null, null, "d1"), form) + auto(step("", null, null, "d1"), form));
    }

    @Test
    void setOpFlagByOpRuleFollowsRules123() {
        String run = UUID.randomUUID().toString();
        String[][] rows = {{"a", "s1", "0"}, {"b", "s1", "0"}, {"c", "s2", "0"}, {"d", "s3", "0"}, {"e", "s3", "0"}, {"g", "s4", "1"}, {"h", "s4", "0"}, {"i", "s5", "0"}, {"j", "s5", "0"}};
        for (String[] x : rows) {
            jdbc.update("INSERT INTO document_run_process (run_process_id, run_id, send_id, status, op_flag, org_id) VALUES (?, ?, ?, ?, '1', ?)", run + x[0], run, x[1], x[2], f.org);
        }
        String[][] calls = {{"1", "a"}, {"1", "b"}, {"2", "c"}, {"2", "d"}, {"3", "h"}, {"3", "i"}};
        for (String[] c : calls) {
            DocumentProcess p = new DocumentProcess();
            p.setOpRule(c[0]);
            DocumentRunProcess rp = runProcess(run, run + c[1], null);
            rp.setSendId(row("SELECT send_id FROM document_run_process WHERE run_process_id=?", run + c[1]).get("send_id").toString());
            opt.setOpFlagByOpRule(p, rp);
        }
        String flags = "";
        for (String[] x : rows) {
            flags += row("SELECT op_flag FROM document_run_process WHERE run_process_id=?", run + x[0]).get("op_flag");
        }
        assertEquals("010111011", flags);
    }

    @Test
    void processInfoChildPrivilegesAndSqlPiecesAndMacroTags() {
        String[] r = start();
        jdbc.update("UPDATE document_run_process SET idea_text='idea1' WHERE run_process_id=?", r[1]);
        DocumentFormDataBean info = data.getProcessInfo(list(r[0]), runProcess(r[0], r[1], f.p1));
        DocumentProcess p = info.getDocumentProcess();
        assertEquals("Start", p.getPrcsName());
        assertEquals("Ann idea1", info.getAllDocumentRunProcess().get(0).get("userName") + " " + info.getAllDocumentRunProcess().get(0).get("ideaText"));
        JSONObject child = ((JSONArray) opt.getChildTableWriterData(Map.of("items", "[{\"UNIQUE_ID\":\"u\",\"NAME\":\"n\",\"QTY\":\"3\"}]"), p).get("items")).getJSONObject(0);
        assertEquals(Map.of("UNIQUE_ID", "u", "NAME", "n"), child);
        assertEquals("TITLE='It''s',MEMO='m',", opt.getFormDataVk(Map.of("title", "It's", "memo", "m", "calc", "1"), p));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("UNIQUE_ID", "");
        row.put("NAME", "a'b");
        row.put("x y", "bad");
        Map<String, String> ins = opt.getInertChildTableDataVk(f.org, r[0], row);
        assertEquals("UNIQUE_ID,NAME,RUN_ID,ORG_ID", ins.get("k"));
        assertEquals("'" + ins.get("uniqueId") + "','a''b','" + r[0] + "','" + f.org + "'", ins.get("v"));
        assertEquals("UNIQUE_ID='',NAME='a''b'", opt.getUpdateChildTableDataVk(row));
        DocumentList l = lists.selectOne(list(r[0]));
        DocumentFlow flow = f.flow(f.flow, f.form);
        flow.setFlowName("Flow1");
        DocumentForm form = f.form(f.t, "");
        form.setFormTitle("Form1");
        assertEquals("<p>Doc1 Flow1 " + OLD + " " + l.getId() + " " + r[0] + " Ann " + f.u1 + " Form1 idea1", data.replaceXmacrotag(l, flow, form,
                "<p>#[MACRO_FLOW_TITLE] #[MACRO_FLOW_NAME] #[MACRO_BEGIN_TIME] #[MACRO_RUN_ID] #[MACRO_RUN_GUID] #[MACRO_BEGIN_USERNAME] #[MACRO_BEGIN_ACCOUNT_ID] #[MACRO_FORM_TITLE] #[MACRO_PRCS_IDEA{" + f.p1 + "}]"));
        assertEquals("<p>idea1", data.replaceXmacrotag(l, flow, form, "<p>#[MACRO_PRCS_IDEA{}]"));
    }

    @Test
    void stepDecidesWritableReadOnlyAndHiddenFields() {
        String[] r = filled();
        jdbc.update("UPDATE document_run_process SET process_id=? WHERE run_process_id=?", f.p2, r[1]);
        Document d = Jsoup.parse(opt.doWork(req, acc(f.u1), r[0], r[1]).getDocumentFormHtml());
        assertEquals("*** *** ***", d.select("div[name=title]").text() + " " + d.select("div[name=rich]").text() + " " + d.select("div[name=sel]").text());
        assertFalse(d.html().contains("Hello") || d.html().contains("<b>rich"));
        assertEquals("***", d.select("div#em_id_rad").text());
        assertEquals(0, n(d, "input[name=rad]"));
        assertEquals(1, n(d, "input[name=calc][value=42]:not([readonly])"));
        assertEquals(1, n(d, "textarea[name=memo]:not([readonly])"));
        assertEquals(2, n(d, "input[name=chk][checked][disabled]"));
        assertEquals(1, save(r, f.p2, Map.of("title", "X", "memo", "M", "calc", "7", "sel", "b")));
        Map<String, Object> row = row("SELECT * FROM D_" + f.t + " WHERE RUN_ID=?", r[0]);
        assertEquals("Hello M 7 a", row.get("TITLE") + " " + row.get("MEMO") + " " + row.get("CALC") + " " + row.get("SEL"));
        assertNull(opt.doMWork(req, acc(f.u2), r[0], r[1]));
        DocumentFormDataBean other = opt.doWork(req, acc(f.u2), r[0], r[1]);
        assertNull(other.getJsScript());
        assertFalse(String.valueOf(other.getDocumentFormHtml()).contains("<input"));
    }

    @Test
    void harmlessMistakesSaveEmptyOrDoNothing() {
        String[] r = filled();
        assertEquals(1, save(r, f.p1, Map.of("title", "", "memo", "m")));
        assertEquals("|m|a", row("SELECT CONCAT(TITLE, '|', MEMO, '|', SEL) v FROM D_" + f.t + " WHERE RUN_ID=?", r[0]).get("v"));
        assertEquals("", opt.getFormDataVk(Map.of("title", "x"), new DocumentProcess()));
        assertTrue(opt.getChildTableWriterData(Map.of("items", "[]"), new DocumentProcess()).isEmpty());
        opt.doDocumentUrge(acc(f.adm), new UserInfo(), "");
        opt.doDocumentUrge(acc(f.adm), new UserInfo(), ",");
        assertEquals(0, jdbc.queryForList("SELECT id FROM msg_record WHERE org_id=? AND redirect_url LIKE ?", f.org, "%" + r[0] + "%").size());
    }
}
