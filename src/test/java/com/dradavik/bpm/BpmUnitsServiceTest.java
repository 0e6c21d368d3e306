/*
 * Checks BpmUnitsService against the rows BpmFixture sets up: macro values by type, document
 * numbers, SQL placeholders bound as parameters, and HTML tables and selects built from queries on
 * the system and MySQL sources. Query output is compared as exact HTML or as a whole-string
 * regular expression, so escaping and row order both count. The last test checks the failure
 * cases: failing input gives empty text or an SQLException, and the Hikari pool ends with as many
 * active connections as it started with.
 */
package com.dradavik.bpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradavik.bean.account.UserInfo;
import com.dradavik.bean.bpm.BpmBusiness;
import com.dradavik.bean.bpm.BpmFlow;
import com.dradavik.bean.bpm.BpmList;
import com.dradavik.bean.sys.SysDbSource;
import com.dradavik.service.account.AccountService;
import com.dradavik.service.bpm.BpmUnitsService;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.mock.web.MockHttpServletRequest;

class BpmUnitsServiceTest extends BpmFixture {
    @Autowired
    BpmUnitsService bpmUnitsService;
    @Autowired
    AccountService accountService;
    @Autowired
    DataSource dataSource;

    /**
     * Renders one xmacro model for the fixture's account, flow flow1 and BPM list, passing null
     * for the remaining three arguments; the result is the macro's text.
     */
    String macro(MockHttpServletRequest request, String model) throws Exception {
        return bpmUnitsService.getXmacroVal(request, model, account(), row(BpmFlow.class, "bpm_flow", "flow_id", flow1), bpmList(), null, null, null);
    }

    @Test
    void getXmacroValGivesEachTypesValue() throws Exception {
        String datePattern = "\\d{4}年\\d\\d月\\d\\d日", timePattern = "\\d\\d时\\d\\d分\\d\\d秒";
        // want[i] is a regex that the value of type i must match in full, and want[0] is skipped
        // by the loop. Types 1 to 3 are date formats, so type 2 with format MM-dd must give two
        // digits, a dash and two digits. The later types expect fixture values such as the BPM
        // list id, run1, or the signed-in user's name, department path and position.
        String[] want = {"", "\\d{4}", "\\d\\d-\\d\\d", "\\d\\d:\\d\\d", "Trip", bpmList().getId() + "", run1, "Trip to X", boss, "Boss", "HQ", "暂不支持", accountId,
                "Zhang", "Sales", "HQ/Sales", "Manager", "10.0.0.7", "Zhang " + datePattern, "Zhang " + timePattern, "Zhang " + datePattern + " " + timePattern, accountId + " " + datePattern, accountId + " " + timePattern,
                accountId + " " + datePattern + " " + timePattern, "Boss", boss};
        String[] format = {"", "yyyy", "MM-dd", "HH:mm"};
        for (int i = 1; i < want.length; i++) {
            // format[i < 4 ? i : 0] gives types 1 to 3 their own pattern and every later type the
            // empty format.
            String value = macro(request, "{\"type\":\"" + i + "\",\"format\":\"" + format[i < 4 ? i : 0] + "\"}");
            assertTrue(value.matches(want[i]), i + ": " + value);
        }
    }

    @Test
    void getDocNumByBpmFlowFillsEachPartAndCounts() {
        BpmFlow bpmFlow = row(BpmFlow.class, "bpm_flow", "flow_id", flow1);
        String head = "Zhang/Sales/Manager/Trip/\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d/" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-";
        // Two calls in a row must end in 001 and then 002, so each call advances the count kept
        // for the flow's number. head is the fixed part: user, department, position, flow name, a
        // timestamp, and today's date as yyyyMMdd.
        String first = bpmUnitsService.getDocNumByBpmFlow(request, bpmFlow), second = bpmUnitsService.getDocNumByBpmFlow(request, bpmFlow);
        assertTrue(first.matches(head + "001"), first);
        assertTrue(second.matches(head + "002"), second);
    }

    @Test
    void xsqlTableAndSelectComeFromSysAndMysqlSources() {
        // The same parameterised query runs on both sources; ORDER BY val puts Boss before Zhang
        // in both outputs.
        String sql = "SELECT account_id AS vkey, user_name AS val FROM user_info WHERE org_id = ? ORDER BY val";
        for (SysDbSource sysDbSource : List.of(sysDbSource(sysDbSourceId), sysDbSource(mysqlDbSourceId))) {
            // The table's first row holds the column labels, followed by one row per result. The
            // select uses vkey as each option's value and val as its text.
            assertEquals("<table xtype=\"xsql\" name=\"g\" class=\"table table-hover table-striped table-bordered\"><tr><td>vkey</td><td>val</td></tr><tr><td>"
                    + boss + "</td><td>Boss</td></tr><tr><td>" + accountId + "</td><td>Zhang</td></tr></table>", bpmUnitsService.getXsqlByBpmTableHtml("g", sysDbSource, sql, List.of(orgId)));
            assertEquals("<select xtype=\"xsqlselect\" name=\"g\" class=\"form-control\"><option value=\"" + boss + "\">Boss</option><option value=\""
                    + accountId + "\">Zhang</option></select>", bpmUnitsService.getXsqlByBpmSelectHtml("g", sysDbSource, sql, List.of(orgId)));
        }
        // Bound values come back HTML-escaped: a double quote becomes &quot;, and angle brackets
        // become &lt; and &gt;.
        assertEquals("<select xtype=\"xsqlselect\" name=\"g\" class=\"form-control\"><option value=\"&quot;k\">&lt;b&gt;v</option></select>",
                bpmUnitsService.getXsqlByBpmSelectHtml("g", sysDbSource(sysDbSourceId), "SELECT ? AS vkey, ? AS val", List.of("\"k", "<b>v")));
    }

    @Test
    void getSqlAndGetSqlByBusinessFillEachPlaceholder() {
        UserInfo userInfo = accountService.getRedisUserInfo(request);
        BpmList bpmList = bpmList();
        String sql = "{FORM_DATA_5} {ORG_ID} {ACCOUNT_ID} {DEPT_ID} {RUN_ID} {BPM_RUN_ID} {BPM_CREATE_TIME} {BPM_CREATE_USER} {ORG_ID} {X} {BPM_ATTACH}";
        // {ORG_ID} appears twice in sql, so orgId appears twice in want; the unknown {X} adds
        // nothing.
        List<String> want = List.of("v5", orgId, accountId, deptId, bpmList.getId() + "", run1, "2026-01-02 03:04:05", boss, orgId), values = new ArrayList<>();
        // getSql turns each known placeholder into ? and appends its value to values in the same
        // order. {FORM_DATA_5} is looked up as DATA_5 in the form map, and {BPM_ATTACH} yields
        // att9 as the tenth value.
        assertEquals("? ? ? ? ? ? ? ? ? {X} ?", bpmUnitsService.getSql(userInfo, bpmList, Map.of("DATA_5", "v5"), sql, values));
        assertEquals(want, values.subList(0, 9));
        assertEquals("att9", values.get(9));
        BpmBusiness bpmBusiness = new BpmBusiness();
        bpmBusiness.setSqlStr(sql);
        values.clear();
        // getSqlByBusiness binds the same nine placeholders but leaves {BPM_ATTACH} as text, so
        // values ends up equal to want.
        assertEquals("? ? ? ? ? ? ? ? ? {X} {BPM_ATTACH}", bpmUnitsService.getSqlByBusiness(userInfo, bpmList, Map.of("DATA_5", "v5"), bpmBusiness, values));
        assertEquals(want, values);
        values.clear();
        // The apostrophe and the tag travel as a bound value rather than in the SQL text, and the
        // table shows them escaped as &#39; and &lt;i&gt;.
        String boundSql = bpmUnitsService.getSql(userInfo, bpmList, Map.of("DATA_5", "O'Brien <i>"), "SELECT {FORM_DATA_5} AS v", values);
        assertEquals("<table xtype=\"xsql\" name=\"g\" class=\"table table-hover table-striped table-bordered\"><tr><td>v</td></tr><tr><td>O&#39;Brien &lt;i&gt;</td></tr></table>",
                bpmUnitsService.getXsqlByBpmTableHtml("g", sysDbSource(sysDbSourceId), boundSql, values));
    }

    @Test
    void executeBpmBusinessChangesTheRowWithBoundValues() throws Exception {
        // There is one business row per source: the first fills MEMO and FETCHED on the system
        // source, and the second fills TOTAL on the MySQL source; both select the row by the run's
        // id.
        insert("bpm_business", "sql_str", "UPDATE B_" + tableName + " SET MEMO = {FORM_DATA_1}, FETCHED = {ACCOUNT_ID} WHERE RUN_ID = {BPM_RUN_ID} AND ORG_ID = {ORG_ID}",
                "db_source_id", sysDbSourceId, "org_id", orgId);
        insert("bpm_business", "sql_str", "UPDATE B_" + tableName + " SET TOTAL = {FORM_DATA_2} WHERE RUN_ID = {BPM_RUN_ID}", "db_source_id", mysqlDbSourceId, "org_id", orgId);
        // Values with quotes and a backslash must reach the row unchanged, which holds only when
        // they are bound rather than spliced into the statement.
        Map<String, Object> data = Map.of("DATA_1", "O'Brien \\ x", "DATA_2", "7' OR '1'='1");
        for (BpmBusiness bpmBusiness : jdbcTemplate.query("SELECT * FROM bpm_business WHERE org_id = ?", new BeanPropertyRowMapper<>(BpmBusiness.class), orgId)) {
            bpmUnitsService.executeBpmBusiness(accountService.getRedisUserInfo(request), bpmList(), data, bpmBusiness);
        }
        assertEquals(Map.of("MEMO", "O'Brien \\ x", "FETCHED", accountId, "TOTAL", "7' OR '1'='1"),
                jdbcTemplate.queryForMap("SELECT MEMO, FETCHED, TOTAL FROM B_" + tableName + " WHERE RUN_ID = ?", run1));
    }

    @Test
    void unknownOrFailingInputsGiveEmptyResults() throws Exception {
        assertEquals("", macro(request, ""));
        assertEquals("", macro(request, "{\"type\":\"99\"}"));
        // A fresh request has no session, so the signed-in user macro (type 13) has no one to
        // show.
        assertEquals("", macro(new MockHttpServletRequest(), "{\"type\":\"13\"}"), "nobody signed in");
        HikariPoolMXBean pool = ((HikariDataSource) dataSource).getHikariPoolMXBean();
        // The count is taken before the failing statements so it can be compared with the count
        // after them.
        int activeConnections = pool.getActiveConnections();
        for (SysDbSource sysDbSource : List.of(sysDbSource(sysDbSourceId), sysDbSource(mysqlDbSourceId))) {
            // Invalid SQL gives empty HTML rather than an exception, while executeBpmBusiness
            // passes the SQLException on.
            assertEquals("", bpmUnitsService.getXsqlByBpmTableHtml("g", sysDbSource, "SELECT nope", List.of()));
            assertEquals("", bpmUnitsService.getXsqlByBpmSelectHtml("g", sysDbSource, "SELECT nope", List.of()));
            BpmBusiness bpmBusiness = new BpmBusiness();
            bpmBusiness.setOrgId(orgId);
            bpmBusiness.setDbSourceId(sysDbSource.getDbSourceId());
            bpmBusiness.setSqlStr("UPDATE nope SET x = {ORG_ID}");
            assertThrows(SQLException.class, () -> bpmUnitsService.executeBpmBusiness(accountService.getRedisUserInfo(request), bpmList(), Map.of(), bpmBusiness));
        }
        assertEquals(activeConnections, pool.getActiveConnections(), "failed statements give their connections back");
        SysDbSource sysDbSource = sysDbSource(mysqlDbSourceId);
        // Nothing on port 1 of localhost accepts a MySQL connection, so an empty result shows the
        // query went to this link and not to the application's own data source.
        sysDbSource.setDbLink("jdbc:mysql://127.0.0.1:1/none");
        assertEquals("", bpmUnitsService.getXsqlByBpmTableHtml("g", sysDbSource, "SELECT 1", List.of()), "a mysql source connects through its own link");
        // An unrecognised source type also yields empty output.
        sysDbSource.setDbSourceType("none");
        assertEquals("", bpmUnitsService.getXsqlByBpmSelectHtml("g", sysDbSource, "SELECT 1 AS vkey, 2 AS val", List.of()));
    }
}
