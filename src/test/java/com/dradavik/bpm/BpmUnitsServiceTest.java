package com.dradavik.bpm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.mock.web.MockHttpServletRequest;

class BpmUnitsServiceTest extends BpmFixture {
    @Autowired
    BpmUnitsService units;
    @Autowired
    AccountService accounts;
    @Autowired
    DataSource dataSource;

    String macro(MockHttpServletRequest r, String model) throws Exception {
        return units.getXmacroVal(r, model, account(), row(BpmFlow.class, "bpm_flow", "flow_id", f1), list(), null, null, null);
    }

    @Test
    void getXmacroValGivesEachTypesValue() throws Exception {
        String d = "\\d{4}年\\d\\d月\\d\\d日", t = "\\d\\d时\\d\\d分\\d\\d秒";
        String[] want = {"", "\\d{4}", "\\d\\d-\\d\\d", "\\d\\d:\\d\\d", "Trip", list().getId() + "", r1, "Trip to X", boss, "Boss", "HQ", "暂不支持", acc,
                "Zhang", "Sales", "HQ/Sales", "Manager", "10.0.0.7", "Zhang " + d, "Zhang " + t, "Zhang " + d + " " + t, acc + " " + d, acc + " " + t,
                acc + " " + d + " " + t, "Boss", boss};
        String[] format = {"", "yyyy", "MM-dd", "HH:mm"};
        for (int i = 1; i < want.length; i++) {
            String v = macro(req, "{\"type\":\"" + i + "\",\"format\":\"" + format[i < 4 ? i : 0] + "\"}");
            assertTrue(v.matches(want[i]), i + ": " + v);
        }
    }

    @Test
    void getDocNumByBpmFlowFillsEachPartAndCounts() {
        BpmFlow f = row(BpmFlow.class, "bpm_flow", "flow_id", f1);
        String head = "Zhang/Sales/Manager/Trip/\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d/" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-";
        String first = units.getDocNumByBpmFlow(req, f), second = units.getDocNumByBpmFlow(req, f);
        assertTrue(first.matches(head + "001"), first);
        assertTrue(second.matches(head + "002"), second);
    }

    @Test
    void xsqlTableAndSelectComeFromSysAndMysqlSources() {
        String sql = "SELECT account_id AS vkey, user_name AS val FROM user_info WHERE org_id = '" + org + "' ORDER BY val";
        for (SysDbSource s : List.of(source(sys), source(my))) {
            assertEquals("<table xtype=\"xsql\" name=\"g\" class=\"table table-hover table-striped table-bordered\"><tr><td>vkey</td><td>val</td></tr><tr><td>"
                    + boss + "</td><td>Boss</td></tr><tr><td>" + acc + "</td><td>Zhang</td></tr></table>", units.getXsqlByBpmTableHtml("g", s, sql));
            assertEquals("<select xtype=\"xsqlselect\" name=\"g\" class=\"form-control\"><option value=\"" + boss + "\">Boss</option><option value=\""
                    + acc + "\">Zhang</option></select>", units.getXsqlByBpmSelectHtml("g", s, sql));
        }
    }

    @Test
    void convertListGivesTheLabelsThenOneMapPerRow() throws Exception {
        try (Connection c = dataSource.getConnection(); PreparedStatement ps = c.prepareStatement(
                "SELECT user_name AS u, dept_id FROM user_info WHERE org_id = ? ORDER BY u")) {
            ps.setString(1, org);
            List<Object> rows = BpmUnitsService.convertList(ps.executeQuery());
            assertArrayEquals(new String[]{"u", "dept_id"}, (String[]) rows.get(0));
            assertEquals(List.of(Map.of("u", "Boss", "dept_id", pdept), Map.of("u", "Zhang", "dept_id", dept)), rows.subList(1, rows.size()));
        }
    }

    @Test
    void getSqlAndGetSqlByBusinessFillEachPlaceholder() {
        UserInfo u = accounts.getRedisUserInfo(req);
        BpmList l = list();
        String sql = "{FORM_DATA_5} {ORG_ID} {ACCOUNT_ID} {DEPT_ID} {RUN_ID} {BPM_RUN_ID} {BPM_CREATE_TIME} {BPM_CREATE_USER} {ORG_ID} {X} {BPM_ATTACH}";
        String want = "'v5' '" + org + "' '" + acc + "' '" + dept + "' '" + l.getId() + "' '" + r1 + "' '2026-01-02 03:04:05' '" + boss + "' '" + org + "' {X} ";
        assertEquals(want + "'att9'", units.getSql(u, l, Map.of("DATA_5", "v5"), sql));
        BpmBusiness b = new BpmBusiness();
        b.setSqlStr(sql);
        assertEquals(want + "{BPM_ATTACH}", units.getSqlByBusiness(u, l, Map.of("DATA_5", "v5"), b));
    }

    @Test
    void executeBpmBusinessChangesTheRowWithBoundValues() throws Exception {
        ins("bpm_business", "sql_str", "UPDATE B_" + tbl + " SET MEMO = {FORM_DATA_1}, FETCHED = {ACCOUNT_ID} WHERE RUN_ID = {BPM_RUN_ID} AND ORG_ID = {ORG_ID}",
                "db_source_id", sys, "org_id", org);
        ins("bpm_business", "sql_str", "UPDATE B_" + tbl + " SET TOTAL = {FORM_DATA_2} WHERE RUN_ID = {BPM_RUN_ID}", "db_source_id", my, "org_id", org);
        Map<String, Object> data = Map.of("DATA_1", "O'Brien \\ x", "DATA_2", "7' OR '1'='1");
        for (BpmBusiness b : jdbc.query("SELECT * FROM bpm_business WHERE org_id = ?", new BeanPropertyRowMapper<>(BpmBusiness.class), org)) {
            units.executeBpmBusiness(accounts.getRedisUserInfo(req), list(), data, b);
        }
        assertEquals(Map.of("MEMO", "O'Brien \\ x", "FETCHED", acc, "TOTAL", "7' OR '1'='1"),
                jdbc.queryForMap("SELECT MEMO, FETCHED, TOTAL FROM B_" + tbl + " WHERE RUN_ID = ?", r1));
    }

    @Test
    void unknownOrFailingInputsGiveEmptyResults() throws Exception {
        assertEquals("", macro(req, ""));
        assertEquals("", macro(req, "{\"type\":\"99\"}"));
        assertEquals("", macro(new MockHttpServletRequest(), "{\"type\":\"13\"}"), "nobody signed in");
        SysDbSource s = source(my);
        assertEquals("", units.getXsqlByBpmTableHtml("g", s, "SELECT nope"));
        assertEquals("", units.getXsqlByBpmSelectHtml("g", s, "SELECT nope"));
        s.setDbLink("jdbc:mysql://127.0.0.1:1/none");
        assertEquals("", units.getXsqlByBpmTableHtml("g", s, "SELECT 1"), "a mysql source connects through its own link");
        s.setDbSourceType("none");
        assertEquals("", units.getXsqlByBpmSelectHtml("g", s, "SELECT 1 AS vkey, 2 AS val"));
        BpmBusiness b = new BpmBusiness();
        b.setOrgId(org);
        b.setDbSourceId(my);
        b.setSqlStr("UPDATE nope SET x = {ORG_ID}");
        assertThrows(SQLException.class, () -> units.executeBpmBusiness(accounts.getRedisUserInfo(req), list(), Map.of(), b));
    }
}
