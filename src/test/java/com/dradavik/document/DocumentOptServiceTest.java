/*
 * Runs DocumentOptService and its helper services end to end against a live Spring context,
 * database and Redis. setUp builds one shared fixture of flows, forms, steps, users and D_ tables,
 * and logs the shared mock request's session in through Redis. Each test makes its own document
 * with start() or filled(), so the tests share the fixture but never a run id. The checks cover
 * the rows written, the HTML rendered per step, saves of the main and child tables, exports, urge
 * messages, auto-assigned handlers, op-flag rules and macro tags.
 */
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

/**
 * PER_CLASS gives one instance for all tests, so setUp and tearDown can be instance methods and
 * the fixture and request they set up stay shared.
 */
@SpringBootTest
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DocumentOptServiceTest {
    /**
     * A fixed past time, used as the document create time and a step end time. doWork must replace
     * rec_time with a different value, and MACRO_BEGIN_TIME must render this exact text.
     */
    static final String OLD = "2020-01-01 00:00:00";
    @Autowired
    DocumentOptService documentOptService;
    @Autowired
    DocumentFormDataService documentFormDataService;
    @Autowired
    DocumentListService documentListService;
    @Autowired
    DocumentTableMapper documentTableMapper;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    StringRedisTemplate stringRedisTemplate;
    /**
     * Handed to the fixture when it creates the forms.
     */
    @Value("${app.documentcachepath}")
    String cachePath;
    /**
     * Built in setUp and dropped in tearDown. It supplies the org id, the users, admin, flows,
     * forms, processes and table names used everywhere.
     */
    DocumentFixture fixture;
    /**
     * One request for every test. Its session id is the key of the Redis login entry.
     */
    final MockHttpServletRequest request = new MockHttpServletRequest();

    @BeforeAll
    void setUp() throws Exception {
        fixture = new DocumentFixture(jdbcTemplate);
        // The fixture has to exist before the login is stored, because the stored value is
        // fixture.user1.
        fixture.create(documentTableMapper, cachePath);
        // A random session id keeps the Redis key of this run apart from any other run.
        request.setSession(new MockHttpSession(null, UUID.randomUUID().toString()));
        // Maps login:<session id> to user1. tearDown deletes the same key.
        stringRedisTemplate.opsForValue().set("login:" + request.getSession().getId(), fixture.user1);
    }

    @AfterAll
    void tearDown() {
        // Fixture rows are removed before the Redis entry.
        fixture.drop();
        stringRedisTemplate.delete("login:" + request.getSession().getId());
    }

    Account account(String accountId) {
        Account account = new Account();
        account.setAccountId(accountId);
        account.setOrgId(fixture.orgId);
        // Only fixture.admin gets opFlag "1". delDocument and doDocumentUrge treat that account as
        // an admin.
        account.setOpFlag(accountId.equals(fixture.admin) ? "1" : "0");
        return account;
    }

    /**
     * A minimal document keyed by run id and org, which is enough for the service lookups and the
     * exports.
     */
    DocumentList list(String runId) {
        DocumentList documentList = new DocumentList();
        documentList.setRunId(runId);
        documentList.setOrgId(fixture.orgId);
        return documentList;
    }

    /** a document of flow 1 started by user1: {runId, runProcessId from the returned URL} */
    String[] start() {
        // A fresh random run id, so every call gives an independent document.
        DocumentList documentList = list(UUID.randomUUID().toString());
        documentList.setFlowId(fixture.flow);
        documentList.setFlowTitle("Doc1");
        documentList.setCreateUser(fixture.user1);
        // OLD is later read back through MACRO_BEGIN_TIME.
        documentList.setCreateTime(OLD);
        // startDocument wraps the dowork URL of the new step in its result data.
        String url = (String) documentOptService.startDocument(documentList, fixture.flow(fixture.flow, fixture.form)).getData();
        assertTrue(url.startsWith("/app/core/document/dowork?runId=" + documentList.getRunId() + "&runProcessId="));
        // The step id is whatever follows "runProcessId=". For example
        // "/app/core/document/dowork?runId=R&runProcessId=P" gives {"R", "P"}; this holds only
        // while nothing follows that parameter.
        return new String[]{documentList.getRunId(), url.split("runProcessId=")[1]};
    }

    /** a started document with a stored value in each field */
    String[] filled() {
        String[] started = start();
        // Writes one value per column straight into the form table, skipping the service. The
        // first ? puts the run id into DOCS, SS gets the JSON {"value": user2}, and the last ?
        // selects the row.
        jdbcTemplate.update("UPDATE D_" + fixture.tableName + " SET TITLE='Hello', FET='secret', HTM='<input name=\"h1\">', RICH='<b>rich</b>', SEL='a', CHK='a,b', RAD='a', CALC='42', DOCS=?, ATT='x1', SS=?,"
                + " DNUM='N1', DNO='N2', SYM='S1', SEAL='base64,AAA' WHERE RUN_ID=?", started[0], "{\"value\":\"" + fixture.user2 + "\"}", started[0]);
        return started;
    }

    Map<String, Object> row(String sql, Object... args) {
        // JdbcTemplate.queryForMap throws unless exactly one row matches, so every use also
        // asserts that the row exists and is unique.
        return jdbcTemplate.queryForMap(sql, args);
    }

    int count(Document document, String query) {
        // Counts jsoup matches of a CSS selector, so 0 means the element was not rendered.
        return document.select(query).size();
    }

    DocumentRunProcess runProcess(String runId, String runProcessId, String processId) {
        DocumentRunProcess documentRunProcess = new DocumentRunProcess();
        documentRunProcess.setRunId(runId);
        documentRunProcess.setRunProcessId(runProcessId);
        documentRunProcess.setProcessId(processId);
        documentRunProcess.setOrgId(fixture.orgId);
        return documentRunProcess;
    }

    int save(String[] started, String processId, Map<String, String> form) {
        // Saves as user1 with the fixture form and its HTML at the given step. It returns the
        // service's int: 1 on success and 0 on failure in these tests.
        return documentOptService.saveDocumentFormData(account(fixture.user1), form, list(started[0]), fixture.form(fixture.tableName, fixture.html()), runProcess(started[0], started[1], processId));
    }

    List<Map<String, Object>> items(String runId) {
        // Ordered by NAME so that rows n1 and n2 come back in a known order.
        return jdbcTemplate.queryForList("SELECT * FROM D_C_" + fixture.tableName + "_ITEMS WHERE RUN_ID=? ORDER BY NAME", runId);
    }

    @Test
    void startDocumentMakesTheListRunProcessAndFormRow() {
        String[] started = start();
        assertEquals("Doc1", row("SELECT flow_title FROM document_list WHERE run_id=? AND org_id=?", started[0], fixture.orgId).get("flow_title"));
        Map<String, Object> runProcess = row("SELECT * FROM document_run_process WHERE run_process_id=?", started[1]);
        // Checks four columns in one string: run id, process1, user1 and status "0" for the first,
        // open step.
        assertEquals(started[0] + fixture.process1 + fixture.user1 + "0", "" + runProcess.get("run_id") + runProcess.get("process_id") + runProcess.get("account_id") + runProcess.get("status"));
        // The form table row exists and carries the org id.
        assertEquals(fixture.orgId, row("SELECT ORG_ID FROM D_" + fixture.tableName + " WHERE RUN_ID=?", started[0]).get("ORG_ID"));
    }

    @Test
    void startChildFlowTakesMappedParentValues() {
        String[] started = filled();
        DocumentList parent = list(started[0]);
        parent.setFlowId(fixture.flow);
        DocumentChildProcess documentChildProcess = new DocumentChildProcess();
        // The first mapping copies parent title into child note and parent memo into child title.
        // The empty mapping copies nothing.
        for (String mapping : new String[]{"[{\"parentField\":{\"field\":\"title\"},\"childField\":{\"field\":\"note\"}},{\"parentField\":{\"field\":\"memo\"},\"childField\":{\"field\":\"title\"}}]", ""}) {
            documentChildProcess.setDataMapping(mapping);
            DocumentList childDocumentList = list(UUID.randomUUID().toString());
            childDocumentList.setFlowId(fixture.flow2);
            childDocumentList.setCreateUser(fixture.user2);
            // The child document starts at process3 of flow2 and is handled by user2.
            String runProcessId = documentOptService.startChildFlow(parent, childDocumentList, fixture.flow(fixture.flow2, fixture.form2), documentChildProcess);
            assertEquals(fixture.process3, row("SELECT process_id FROM document_run_process WHERE run_process_id=? AND account_id=?", runProcessId, fixture.user2).get("process_id"));
            Map<String, Object> row = row("SELECT * FROM D_" + fixture.tableName2 + " WHERE RUN_ID=? AND ORG_ID=?", childDocumentList.getRunId(), fixture.orgId);
            // With the mapping, NOTE gets the parent's "Hello". With no mapping it stays null.
            assertEquals(mapping.isEmpty() ? null : "Hello", row.get("NOTE"));
            // TITLE stays null in both passes, because filled() never sets the parent's MEMO.
            assertNull(row.get("TITLE"));
        }
    }

    @Test
    void doWorkRendersEveryFieldTypeOfTheStep() {
        String[] started = filled();
        // op_flag is set to '1' first, so the assertion below shows that doWork resets it to "0".
        jdbcTemplate.update("UPDATE document_run_process SET op_flag='1' WHERE run_process_id=?", started[1]);
        DocumentFormDataBean documentFormDataBean = documentOptService.doWork(request, account(fixture.user1), started[0], started[1]);
        Map<String, Object> runProcess = row("SELECT op_flag, rec_time FROM document_run_process WHERE run_process_id=?", started[1]);
        assertEquals("0", runProcess.get("op_flag"));
        assertNotEquals(OLD, runProcess.get("rec_time"));
        // DocumentTestPlugin.call holds the arguments of the last plugin call: account, document,
        // step and a parameter map.
        Object[] call = DocumentTestPlugin.call;
        assertEquals(fixture.user1 + "|" + started[0] + "|" + started[1], ((Account) call[1]).getAccountId() + "|" + ((DocumentList) call[2]).getRunId() + "|" + ((DocumentRunProcess) call[3]).getRunProcessId());
        assertEquals(Map.of("k", "v", "z", ""), call[4]);
        // The form's script and style come back wrapped in their HTML tags.
        assertEquals("<script type=\"text/javascript\">var form;</script>", documentFormDataBean.getJsScript());
        assertEquals("<style type=\"text/css\">.form{}</style>", documentFormDataBean.getStyleScript());
        Document document = Jsoup.parse(documentFormDataBean.getDocumentFormHtml());
        assertEquals(1, count(document, "#cached"));
        assertTrue(document.text().contains("Doc1|Form1"));
        // The desktop form carries no form-control class. The mobile form in doMWork does.
        assertEquals(0, count(document, ".form-control"));
        // At process1, title is writable and memo is a writable textarea. mac is read-only and
        // shows user1's name, Ann.
        assertEquals(1, count(document, "input[name=title][value=Hello]:not([readonly])"));
        assertEquals("dm", document.select("textarea[name=memo]:not([readonly])").text());
        assertEquals(1, count(document, "input[name=mac][value=Ann][readonly]"));
        // The fet field is masked as *** and its stored value "secret" appears nowhere in the
        // page.
        assertEquals("***", document.select("div[name=fet]").text());
        assertFalse(document.html().contains("secret"));
        assertEquals(1, count(document, "table#items"));
        // Inputs inside the stored htm HTML are rendered disabled.
        assertEquals(1, count(document, "div[name=htm] input[name=h1][disabled]"));
        assertEquals("rich", document.select("div[name=rich] b").text());
        // sel is an enabled select with a selected. chk is checked for both a and b, and rad is
        // checked but disabled.
        assertEquals("a", document.select("select[name=sel]:not([disabled]) option[selected]").val());
        assertEquals(2, count(document, "input[name=chk][checked]:not([disabled])"));
        assertEquals("a", document.select("input[name=rad][checked][disabled]").val());
        assertEquals(1, count(document, "input[name=calc][value=42][readonly]"));
        // The docs field becomes a link whose data-runid is the stored run id and whose text is
        // the document title Doc1.
        assertEquals("Doc1", document.select("div[name=docs] a[data-runid=" + started[0] + "]").text());
        assertEquals(1, count(document, "div#attattach[data_value=x1]"));
        // The raw docs and att inputs are replaced, so none remain.
        assertEquals(0, count(document, "input[name=docs], input[name=att]"));
        assertEquals(1, count(document, "iframe#ifr[src='http://ex/i']"));
        // The sql field renders as a table listing "un" followed by the user names.
        assertEquals("un Adm Ann Bob Cat Dan", document.select("table[xtype=xsql][name=sq]").text());
        // The SS JSON {"value": user2} selects user2 in a disabled select.
        assertEquals(fixture.user2, document.select("select[name=ss][disabled] option[selected]").val());
        // The barcode and QR code images take the title value, Hello, as codeStr.
        assertEquals("/sys/file/document/getBarcodeOne?codeStr=Hello", document.select("img[name=bar]").attr("src"));
        assertEquals("/sys/file/document/getQrcodeTwo?codeStr=Hello", document.select("img[name=qr]").attr("src"));
        // The three number and symbol fields render their stored values as read-only inputs.
        assertEquals(3, count(document, "input[name=dnum][value=N1][readonly], input[name=dno][value=N2][readonly], input[name=sym][value=S1][readonly]"));
        // The seal value "base64,AAA" becomes a PNG data URL.
        assertEquals(1, count(document, "img[name=seal][src='data:image/png;base64,AAA']"));
    }

    @Test
    void doMWorkRendersTheMobileForm() {
        String[] started = filled();
        // Cleared first, so the assertion on call[3] shows that doMWork invoked the plugin again.
        DocumentTestPlugin.call = null;
        DocumentFormDataBean documentFormDataBean = documentOptService.doMWork(request, account(fixture.user1), started[0], started[1]);
        assertEquals("<script type=\"text/javascript\">var mform;</script>", documentFormDataBean.getJsScript());
        Document document = Jsoup.parse(documentFormDataBean.getDocumentFormHtml());
        assertEquals(1, count(document, "#cached"));
        assertEquals(1, count(document, "input.form-control[name=title][value=Hello]:not([readonly])"));
        assertEquals(1, count(document, "input[name=mac][value=Ann][readonly]"));
        assertEquals("***", document.select("div[name=fet]").text());
        assertEquals(1, count(document, "select[name=sel] option[selected][value=a]"));
        assertEquals(started[1], ((DocumentRunProcess) DocumentTestPlugin.call[3]).getRunProcessId());
    }

    @Test
    void saveDocumentFormDataSavesWritableFieldsAndChildRows() {
        String[] started = filled();
        Map<String, String> form = new HashMap<>();
        // An apostrophe in a value must be stored as typed.
        form.put("title", "It's");
        form.put("memo", "");
        // calc is sent as 99 but is not writable at process1, so it keeps its stored 42.
        form.put("calc", "99");
        // Both rows have a blank UNIQUE_ID, so new ids are generated. The extra opt key does not
        // stop the save.
        form.put("items", "[{\"UNIQUE_ID\":\"\",\"NAME\":\"n1\",\"QTY\":\"1\",\"opt\":\"x\"},{\"UNIQUE_ID\":\"\",\"NAME\":\"n2\",\"QTY\":\"2\"}]");
        assertEquals(1, save(started, fixture.process1, form));
        Map<String, Object> row = row("SELECT * FROM D_" + fixture.tableName + " WHERE RUN_ID=?", started[0]);
        // The title is stored as "It's", memo as the empty string, and calc and sel are unchanged.
        assertEquals("It's||42|a", row.get("TITLE") + "|" + row.get("MEMO") + "|" + row.get("CALC") + "|" + row.get("SEL"));
        List<Map<String, Object>> rows = items(started[0]);
        assertEquals("n1 1 n2 2", rows.get(0).get("NAME") + " " + rows.get(0).get("QTY") + " " + rows.get(1).get("NAME") + " " + rows.get(1).get("QTY"));
        // The generated id is 36 characters long, the length of a UUID string.
        assertEquals(36, rows.get(1).get("UNIQUE_ID").toString().length());
    }

    @Test
    void childRowsAreUpdatedAndThoseNoLongerSentCleared() {
        String[] started = start();
        // The first save inserts n1 and n2. Ordered by NAME, index 0 is n1.
        save(started, fixture.process1, Map.of("items", "[{\"UNIQUE_ID\":\"\",\"NAME\":\"n1\"},{\"UNIQUE_ID\":\"\",\"NAME\":\"n2\"}]"));
        Object uniqueId = items(started[0]).get(0).get("UNIQUE_ID");
        // Sending only n1's id updates that row to n1x with QTY 5 and removes n2.
        save(started, fixture.process1, Map.of("items", "[{\"UNIQUE_ID\":\"" + uniqueId + "\",\"NAME\":\"n1x\",\"QTY\":\"5\"}]"));
        List<Map<String, Object>> rows = items(started[0]);
        assertEquals(1, rows.size());
        assertEquals(uniqueId + "n1x5", "" + rows.get(0).get("UNIQUE_ID") + rows.get(0).get("NAME") + rows.get(0).get("QTY"));
        // An empty array leaves the existing row in place, so one row remains.
        save(started, fixture.process1, Map.of("items", "[]"));
        assertEquals(1, items(started[0]).size());
    }

    @Test
    void getChildTableDataListsTheChildRows() {
        String[] started = start();
        // A child row is inserted directly, so only the read path is exercised.
        jdbcTemplate.update("INSERT INTO D_C_" + fixture.tableName + "_ITEMS (UNIQUE_ID, NAME, RUN_ID, ORG_ID) VALUES ('x', 'n', ?, ?)", started[0], fixture.orgId);
        // getChildTableData returns the child rows as string maps under getList().
        List<Map<String, String>> rows = documentOptService.getChildTableData(fixture.form(fixture.tableName, ""), "items", fixture.orgId, started[0]).getList();
        assertEquals(1, rows.size());
        assertEquals("n", rows.get(0).get("NAME"));
    }

    @Test
    void delDocumentEndsTheStepForItsHandlerOrAnAdmin() {
        String[] started = start(), started2 = start();
        String statusQuery = "SELECT status FROM document_run_process WHERE run_process_id=?";
        // user2 does not hold the step. The call returns 0, the step stays open and the document
        // is not marked deleted.
        assertEquals(0, documentOptService.delDocument(account(fixture.user2), started[0], started[1]).getData());
        assertEquals("0", row(statusQuery, started[1]).get("status"));
        assertNotEquals("1", row("SELECT del_flag FROM document_list WHERE run_id=?", started[0]).get("del_flag"));
        // The handler, user1, closes the step (status "1") and sets del_flag "1" on the document.
        assertEquals(1, documentOptService.delDocument(account(fixture.user1), started[0], started[1]).getData());
        assertEquals("1", row(statusQuery, started[1]).get("status"));
        assertEquals("1", row("SELECT del_flag FROM document_list WHERE run_id=?", started[0]).get("del_flag"));
        // The admin account can close a step it does not hold, shown on a second document.
        assertEquals(1, documentOptService.delDocument(account(fixture.admin), started2[0], started2[1]).getData());
        assertEquals("1", row(statusQuery, started2[1]).get("status"));
    }

    @Test
    void exportsPdfWordHtmlAndPrintForms() throws Exception {
        String[] started = filled();
        // The step is closed with an end time and the idea "fine" before exporting, so the print
        // data has an idea to show.
        jdbcTemplate.update("UPDATE document_run_process SET status='1', end_time=?, idea_text='fine' WHERE run_process_id=?", OLD, started[1]);
        MockHttpServletResponse pdfResponse = new MockHttpServletResponse(), wordResponse = new MockHttpServletResponse(), htmlResponse = new MockHttpServletResponse();
        documentOptService.getFromDataForPdf(request, pdfResponse, account(fixture.user1), list(started[0]));
        documentOptService.getFromDataForWord(request, wordResponse, account(fixture.user1), list(started[0]));
        documentOptService.getFromDataForHtml(request, htmlResponse, account(fixture.user1), list(started[0]));
        // Each export is sent inline and named after the flow title: Doc1.pdf, Doc1.doc and
        // Doc1.html.
        assertEquals("inline;filename=Doc1.pdf", pdfResponse.getHeader("Content-Disposition"));
        assertTrue(pdfResponse.getContentAsString().startsWith("%PDF-"));
        assertEquals("inline;filename=Doc1.doc", wordResponse.getHeader("Content-Disposition"));
        // The Word body is HTML that carries the Word.Document marker and the title value.
        assertTrue(wordResponse.getContentAsString(StandardCharsets.UTF_8).matches("(?s).*Word\\.Document.*>Hello<.*"));
        assertEquals("inline;filename=Doc1.html", htmlResponse.getHeader("Content-Disposition"));
        assertTrue(htmlResponse.getContentAsString(StandardCharsets.UTF_8).contains(">Hello<"));
        DocumentList documentList = documentListService.selectOne(list(started[0]));
        // The same checks run on the desktop print data and on the mobile print data.
        for (DocumentFormDataBean documentFormDataBean : new DocumentFormDataBean[]{documentFormDataService.getFormPrintData(request, account(fixture.user1), documentList), documentFormDataService.getFormMPrintData(request, account(fixture.user1), documentList)}) {
            Document document = Jsoup.parse(documentFormDataBean.getDocumentFormHtml());
            // Printed values appear as spans. memo prints as ***, sel prints A for its stored a,
            // and calc prints 42.
            assertEquals("Hello|***|A|42", document.select("span[name=title]").text() + "|" + document.select("span[name=memo]").text() + "|"
                    + document.select("span[name=sel]").text() + "|" + document.select("span[name=calc]").text());
            assertTrue(document.text().contains("Doc1|Form1"));
            // The first step record gives user1's idea and user name.
            assertEquals("fine Ann", documentFormDataBean.getAllDocumentRunProcess().get(0).get("ideaText") + " " + documentFormDataBean.getAllDocumentRunProcess().get(0).get("userName"));
        }
    }

    @Test
    void doDocumentUrgeRecordsAMessagePerPendingStep() {
        String[] started = start();
        // A second open step for user2 at process2, so the document has two pending steps.
        jdbcTemplate.update("INSERT INTO document_run_process (run_process_id, run_id, process_id, account_id, status, org_id) VALUES (?, ?, ?, ?, '0', ?)", "rp" + started[0], started[0], fixture.process2, fixture.user2, fixture.orgId);
        UserInfo me = new UserInfo();
        me.setUserName("Adm");
        // The run ids come comma-separated. The trailing comma must not add a bogus id.
        documentOptService.doDocumentUrge(account(fixture.admin), me, started[0] + ",");
        List<Map<String, Object>> messages = jdbcTemplate.queryForList("SELECT * FROM msg_record WHERE org_id=? AND redirect_url LIKE ? ORDER BY account_id", fixture.orgId, "%" + started[0] + "%");
        // One message for each pending step.
        assertEquals(2, messages.size());
        for (int i = 0; i < 2; i++) {
            Map<String, Object> message = messages.get(i);
            // The rows are ordered by account_id, which puts user1 first. Each row has that step's
            // name, the sms channel, the DOCUMENT module and the admin as sender.
            assertEquals((i == 0 ? fixture.user1 + "Start" : fixture.user2 + "Second") + "smsDOCUMENT" + fixture.admin + "Adm", "" + message.get("account_id") + message.get("other_field") + message.get("channels") + message.get("module") + message.get("from_account_id") + message.get("form_user_name"));
            assertTrue(message.get("content").toString().contains("Doc1"));
        }
        // With must_checked set to '{}', the second urge adds no message. The setting is restored
        // before the count so later tests see the sms reminder again.
        jdbcTemplate.update("UPDATE sms_config SET must_checked='{}' WHERE org_id=?", fixture.orgId);
        documentOptService.doDocumentUrge(account(fixture.admin), me, started[0]);
        jdbcTemplate.update("UPDATE sms_config SET must_checked='{\"documentReminder\":\"sms\"}' WHERE org_id=?", fixture.orgId);
        // The count is still 2 after the urge that ran with the reminder turned off.
        assertEquals(2, jdbcTemplate.queryForList("SELECT id FROM msg_record WHERE org_id=? AND redirect_url LIKE ?", fixture.orgId, "%" + started[0] + "%").size());
    }

    /**
     * Builds a step with an auto-assign model, its parameter (sPrcsAuto) and user and dept
     * privileges.
     */
    DocumentProcess step(String model, String auto, String userPriv, String deptPriv) {
        DocumentProcess documentProcess = new DocumentProcess();
        documentProcess.setOrgId(fixture.orgId);
        documentProcess.setAutoUserModel(model);
        documentProcess.setsPrcsAuto(auto);
        documentProcess.setUserPriv(userPriv);
        documentProcess.setDeptPriv(deptPriv);
        return documentProcess;
    }

    String autoOpUsers(DocumentProcess documentProcess, Map<String, Object> form) {
        UserInfo me = new UserInfo();
        // The calling user sits in dept d1.
        me.setDeptId("d1");
        // The results are reduced to sorted, comma-joined account ids, so their order does not
        // matter and no match gives "".
        return documentOptService.getAutoOpUser(me, documentProcess, form).stream().map(user -> ((Map<?, ?>) user).get("accountId").toString()).sorted().collect(Collectors.joining(","));
    }

    @Test
    void getAutoOpUserPicksTheUserOfEachModel() {
        Map<String, Object> form = Map.of("RUN_ID", start()[0], "opUser", fixture.user4);
        // Each case is model, parameter and expected users. Model 1 takes the listed users, 2
        // gives user2, 3 gives user3, 4 with d2 gives user4, 7 with opUser reads the form's opUser
        // (user4), 7 with receiver gives none, and 8 gives the starter, user1.
        String[][] cases = {{"1", fixture.user2 + "," + fixture.user3, fixture.user2 + "," + fixture.user3}, {"2", null, fixture.user2}, {"3", null, fixture.user3}, {"4", "d2", fixture.user4}, {"7", "opUser", fixture.user4}, {"7", "receiver", ""}, {"8", null, fixture.user1}};
        for (String[] testCase : cases) {
            // deptPriv d0,d1,d2 is wide enough that no case is filtered out.
            assertEquals(testCase[2], autoOpUsers(step(testCase[0], testCase[1], null, "d0,d1,d2"), form), "model " + testCase[0]);
        }
    }

    @Test
    void autoOpUsersOnlyInsideTheStepsPrivileges() {
        Map<String, Object> form = Map.of("RUN_ID", start()[0], "opUser", fixture.user4);
        for (String model : new String[]{"1", "2", "3", "4", "7", "8"}) {
            // With userPriv set to admin and deptPriv d9, every model's pick lies outside the
            // step's privileges, so each returns none.
            assertEquals("", autoOpUsers(step(model, model.equals("1") ? fixture.user3 : model.equals("4") ? "d2" : "opUser", fixture.admin, "d9"), form), "model " + model);
        }
        // Model 2 still gives user2 when userPriv names user2.
        assertEquals(fixture.user2, autoOpUsers(step("2", null, fixture.user2, null), form));
        DocumentProcess byLevel = step("3", null, null, null);
        byLevel.setLeavePriv("l1");
        // A level privilege of l1 lets model 3 give user3.
        assertEquals(fixture.user3, autoOpUsers(byLevel, form));
        // Model 5 and a blank model give no users.
        assertEquals("", autoOpUsers(step("5", null, null, "d1"), form) + autoOpUsers(step("", null, null, "d1"), form));
    }

    @Test
    void setOpFlagByOpRuleFollowsRules123() {
        String runId = UUID.randomUUID().toString();
        // Each row is suffix, send_id and status. All rows start with op_flag '1'.
        String[][] rows = {{"a", "s1", "0"}, {"b", "s1", "0"}, {"c", "s2", "0"}, {"d", "s3", "0"}, {"e", "s3", "0"}, {"g", "s4", "1"}, {"h", "s4", "0"}, {"i", "s5", "0"}, {"j", "s5", "0"}};
        for (String[] runProcessRow : rows) {
            jdbcTemplate.update("INSERT INTO document_run_process (run_process_id, run_id, send_id, status, op_flag, org_id) VALUES (?, ?, ?, ?, '1', ?)", runId + runProcessRow[0], runId, runProcessRow[1], runProcessRow[2], fixture.orgId);
        }
        // Each pair is the rule and the row it is applied to. The send_id is read back from the
        // table.
        String[][] calls = {{"1", "a"}, {"1", "b"}, {"2", "c"}, {"2", "d"}, {"3", "h"}, {"3", "i"}};
        for (String[] call : calls) {
            DocumentProcess documentProcess = new DocumentProcess();
            documentProcess.setOpRule(call[0]);
            DocumentRunProcess documentRunProcess = runProcess(runId, runId + call[1], null);
            documentRunProcess.setSendId(row("SELECT send_id FROM document_run_process WHERE run_process_id=?", runId + call[1]).get("send_id").toString());
            documentOptService.setOpFlagByOpRule(documentProcess, documentRunProcess);
        }
        String flags = "";
        for (String[] runProcessRow : rows) {
            flags += row("SELECT op_flag FROM document_run_process WHERE run_process_id=?", runId + runProcessRow[0]).get("op_flag");
        }
        // In row order a b c d e g h i j the flags end as 0 1 0 1 1 1 0 1 1. So the rows passed
        // under rules 1 to 3 end at 0 (a, c, h) or 1 (b, d, i), and the rows never passed (e, g,
        // j) keep 1.
        assertEquals("010111011", flags);
    }

    @Test
    void processInfoChildPrivilegesAndSqlPiecesAndMacroTags() {
        String[] started = start();
        jdbcTemplate.update("UPDATE document_run_process SET idea_text='idea1' WHERE run_process_id=?", started[1]);
        // The step info names process1 "Start" and lists its record with user name and idea.
        DocumentFormDataBean info = documentFormDataService.getProcessInfo(list(started[0]), runProcess(started[0], started[1], fixture.process1));
        DocumentProcess documentProcess = info.getDocumentProcess();
        assertEquals("Start", documentProcess.getPrcsName());
        assertEquals("Ann idea1", info.getAllDocumentRunProcess().get(0).get("userName") + " " + info.getAllDocumentRunProcess().get(0).get("ideaText"));
        // Only UNIQUE_ID and NAME survive for the items of process1. QTY is dropped.
        JSONObject child = ((JSONArray) documentOptService.getChildTableWriterData(Map.of("items", "[{\"UNIQUE_ID\":\"u\",\"NAME\":\"n\",\"QTY\":\"3\"}]"), documentProcess).get("items")).getJSONObject(0);
        assertEquals(Map.of("UNIQUE_ID", "u", "NAME", "n"), child);
        // A LinkedHashMap keeps the column order, so the k and v strings are predictable.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("UNIQUE_ID", "");
        row.put("NAME", "a'b");
        row.put("x y", "bad");
        // The blank UNIQUE_ID gets a generated id, returned as uniqueId. RUN_ID and ORG_ID are
        // appended, and the key "x y" is left out.
        Map<String, String> insertValues = documentOptService.getInertChildTableDataVk(fixture.orgId, started[0], row);
        assertEquals("UNIQUE_ID,NAME,RUN_ID,ORG_ID", insertValues.get("k"));
        // The quote is doubled: a'b becomes 'a''b'.
        assertEquals("'" + insertValues.get("uniqueId") + "','a''b','" + started[0] + "','" + fixture.orgId + "'", insertValues.get("v"));
        // The update SET list keeps the blank UNIQUE_ID, doubles the quote and drops "x y".
        assertEquals("UNIQUE_ID='',NAME='a''b'", documentOptService.getUpdateChildTableDataVk(row));
        DocumentList documentList = documentListService.selectOne(list(started[0]));
        DocumentFlow flow = fixture.flow(fixture.flow, fixture.form);
        flow.setFlowName("Flow1");
        DocumentForm form = fixture.form(fixture.tableName, "");
        form.setFormTitle("Form1");
        // Each macro becomes its value. RUN_ID is the document's database id, RUN_GUID is the run
        // id, and PRCS_IDEA{process1} gives that step's idea.
        assertEquals("<p>Doc1 Flow1 " + OLD + " " + documentList.getId() + " " + started[0] + " Ann " + fixture.user1 + " Form1 idea1", documentFormDataService.replaceXmacrotag(documentList, flow, form,
                "<p>#[MACRO_FLOW_TITLE] #[MACRO_FLOW_NAME] #[MACRO_BEGIN_TIME] #[MACRO_RUN_ID] #[MACRO_RUN_GUID] #[MACRO_BEGIN_USERNAME] #[MACRO_BEGIN_ACCOUNT_ID] #[MACRO_FORM_TITLE] #[MACRO_PRCS_IDEA{" + fixture.process1 + "}]"));
        // Empty braces also give idea1.
        assertEquals("<p>idea1", documentFormDataService.replaceXmacrotag(documentList, flow, form, "<p>#[MACRO_PRCS_IDEA{}]"));
        // Adds an open process2 step with no idea.
        jdbcTemplate.update("INSERT INTO document_run_process (run_process_id, run_id, process_id, account_id, status, org_id) VALUES (?, ?, ?, ?, '0', ?)", "rp" + started[0], started[0], fixture.process2, fixture.user2, fixture.orgId);
        // END_TIME and the idea of process2 render empty, while process1 still gives idea1.
        assertEquals("<p>||idea1", documentFormDataService.replaceXmacrotag(documentList, flow, form, "<p>#[MACRO_END_TIME]|#[MACRO_PRCS_IDEA{" + fixture.process2 + "}]|#[MACRO_PRCS_IDEA{" + fixture.process1 + "}]"));
        // Empty braces still give idea1 after the new step.
        assertEquals("<p>idea1", documentFormDataService.replaceXmacrotag(documentList, flow, form, "<p>#[MACRO_PRCS_IDEA{}]"));
    }

    @Test
    void stepDecidesWritableReadOnlyAndHiddenFields() {
        String[] started = filled();
        // The step is moved to process2, which has different field rules.
        jdbcTemplate.update("UPDATE document_run_process SET process_id=? WHERE run_process_id=?", fixture.process2, started[1]);
        Document document = Jsoup.parse(documentOptService.doWork(request, account(fixture.user1), started[0], started[1]).getDocumentFormHtml());
        // At process2, title, rich and sel are masked and their values never reach the HTML.
        assertEquals("*** *** ***", document.select("div[name=title]").text() + " " + document.select("div[name=rich]").text() + " " + document.select("div[name=sel]").text());
        assertFalse(document.html().contains("Hello") || document.html().contains("<b>rich"));
        // rad is replaced by a masked div, so no rad input remains.
        assertEquals("***", document.select("div#em_id_rad").text());
        assertEquals(0, count(document, "input[name=rad]"));
        // At process2, calc and memo are writable, and chk is shown checked but disabled.
        assertEquals(1, count(document, "input[name=calc][value=42]:not([readonly])"));
        assertEquals(1, count(document, "textarea[name=memo]:not([readonly])"));
        assertEquals(2, count(document, "input[name=chk][checked][disabled]"));
        // The save only writes writable fields. memo M and calc 7 are stored, while title X and
        // sel b are ignored.
        assertEquals(1, save(started, fixture.process2, Map.of("title", "X", "memo", "M", "calc", "7", "sel", "b")));
        Map<String, Object> row = row("SELECT * FROM D_" + fixture.tableName + " WHERE RUN_ID=?", started[0]);
        assertEquals("Hello M 7 a", row.get("TITLE") + " " + row.get("MEMO") + " " + row.get("CALC") + " " + row.get("SEL"));
        // user2 does not hold the step, so both views return null.
        assertNull(documentOptService.doMWork(request, account(fixture.user2), started[0], started[1]));
        assertNull(documentOptService.doWork(request, account(fixture.user2), started[0], started[1]));
    }

    @Test
    void aFailedSaveChangesNothing() {
        String[] started = start();
        DocumentList documentList = list(started[0]);
        documentList.setFlowTitle("Changed");
        // The form points at NO_SUCH_TABLE, so the save returns 0.
        assertEquals(0, documentOptService.saveDocumentFormData(account(fixture.user1), Map.of("title", "x"), documentList, fixture.form("NO_SUCH_TABLE", fixture.html()), runProcess(started[0], started[1], fixture.process1)));
        // The new flow title is not kept in document_list after the failed save.
        assertEquals("Doc1", row("SELECT flow_title FROM document_list WHERE run_id=?", started[0]).get("flow_title"));
    }

    @Test
    void harmlessMistakesSaveEmptyOrDoNothing() {
        String[] started = filled();
        // An empty title is stored as the empty string: CONCAT gives "|m|a".
        assertEquals(1, save(started, fixture.process1, Map.of("title", "", "memo", "m")));
        assertEquals("|m|a", row("SELECT CONCAT(TITLE, '|', MEMO, '|', SEL) v FROM D_" + fixture.tableName + " WHERE RUN_ID=?", started[0]).get("v"));
        // A step with no field rules yields an empty SQL fragment and no child data.
        assertEquals("", documentOptService.getFormDataVk(Map.of("title", "x"), new DocumentProcess()));
        assertTrue(documentOptService.getChildTableWriterData(Map.of("items", "[]"), new DocumentProcess()).isEmpty());
        // An empty id list and a lone comma send no messages.
        documentOptService.doDocumentUrge(account(fixture.admin), new UserInfo(), "");
        documentOptService.doDocumentUrge(account(fixture.admin), new UserInfo(), ",");
        assertEquals(0, jdbcTemplate.queryForList("SELECT id FROM msg_record WHERE org_id=? AND redirect_url LIKE ?", fixture.orgId, "%" + started[0] + "%").size());
    }
}
