package com.dradavik.bpm;

import static com.dradavik.document.Fx.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dradavik.bean.account.*;
import com.dradavik.bean.bpm.*;
import com.dradavik.document.Fx;
import com.dradavik.mapper.account.*;
import com.dradavik.mapper.bpm.*;
import com.dradavik.service.bpm.BpmTableService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class BpmMapperTest {
    @Autowired BpmRunProcessMapper rpm;
    @Autowired BpmProcessMapper pm;
    @Autowired BpmListMapper lm;
    @Autowired UserInfoMapper um;
    @Autowired BpmTableService ts;
    @Autowired JdbcTemplate jdbc;
    final String o = Fx.uid();

    @Test
    void listsTheStepsOfARun() {
        ins(pm, BpmProcess.class, o, "processId", "P1", "prcsName", "Start");
        ins(um, UserInfo.class, o, "accountId", "u1", "userName", "Ann");
        ins(rpm, BpmRunProcess.class, o, "runId", "r1", "runProcessId", "a", "processId", "P1", "accountId", "u1", "status", "1");
        ins(rpm, BpmRunProcess.class, o, "runId", "r1", "runProcessId", "b", "processId", "P1", "accountId", "u2", "status", "0");
        ins(rpm, BpmRunProcess.class, o, "runId", "r2", "runProcessId", "c", "processId", "P1", "accountId", "u1", "status", "1");
        has(rpm.getAllBpmRunProcess("r1", o), "runProcessId", "a", "b");
        List<Map<String, Object>> print = rpm.getPrintBpmRunProcess("r1", o);
        has(print, "runProcessId", "a");
        assertEquals(List.of("Start", "Ann"), List.of(print.get(0).get("prcsName"), print.get(0).get("userName")));
    }

    @Test
    void readsLinkedRunsAndFormData() {
        ins(lm, BpmList.class, o, "runId", "r1", "flowTitle", "Trip");
        ins(lm, BpmList.class, o, "runId", "r2", "flowTitle", "Leave");
        has(lm.getXBpmList(o, List.of("r1", "r9")), "flowTitle", "Trip");
        String t = "B_T" + Fx.uid().replace("-", "").toUpperCase();
        jdbc.execute("CREATE TABLE " + t + " (ID int AUTO_INCREMENT PRIMARY KEY, TITLE text, RUN_ID varchar(50), ORG_ID varchar(50))");
        try {
            jdbc.update("INSERT INTO " + t + " (TITLE, RUN_ID, ORG_ID) VALUES ('One', 'r1', ?), ('Two', 'r2', ?)", o, o);
            assertEquals("One", ts.getTableData("*", t, o, "r1").get("TITLE"));
            assertNull(ts.getTableData("TITLE", t, o, "r3"));
        } finally {
            jdbc.execute("DROP TABLE " + t);
        }
    }
}
