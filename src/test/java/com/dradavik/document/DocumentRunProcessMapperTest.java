package com.dradavik.document;

import static com.dradavik.document.TestRows.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dradavik.bean.account.*;
import com.dradavik.bean.document.*;
import com.dradavik.mapper.account.*;
import com.dradavik.mapper.document.*;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class DocumentRunProcessMapperTest {
    static final String T = "2024-06-01 00:00:00", ID = "runProcessId";
    @Autowired DocumentRunProcessMapper m;
    @Autowired DocumentListMapper lm;
    @Autowired DocumentProcessMapper pm;
    @Autowired UserInfoMapper um;
    @Autowired DocumentEntrustMapper em;
    final String o = TestRows.newId();
    DocumentList l1, l2;

    /**
     * r1: a (P1, u1) ended, b (P2, u2) unopened and c (P2, u3) opened, both sent by u1 and gathered under a;
     * r2: d (P1, u2) pending; r3 deleted. u3 entrusts F1 to u1 from 2024.
     */
    @BeforeEach
    void data() {
        String[][] users = {{"u1", "Ann"}, {"u2", "Bob"}, {"u3", "Cid"}};
        for (String[] u : users) {
            insert(um, UserInfo.class, o, "accountId", u[0], "userName", u[1]);
        }
        String[][] steps = {{"P1", "Start", "1"}, {"P2", "Review", "2"}, {"P3", "Sign", "3"}};
        for (String[] p : steps) {
            insert(pm, DocumentProcess.class, o, "flowId", "F1", "processId", p[0], "prcsName", p[1], "prcsType", p[2]);
        }
        insert(em, DocumentEntrust.class, o, "flowId", "F1", "accountId", "u3", "toAccountId", "u1",
                "beginTime", "2024-01-01 00:00:00", "endTime", "2999-12-31 00:00:00");
        l1 = insertDocumentList(lm, o, "r1", "F1", "Alpha", "u1", "2024-01-01 08:00:00");
        l2 = insertDocumentList(lm, o, "r2", "F1", "Beta", "u2", "2024-02-01 08:00:00");
        insertDocumentList(lm, o, "r3", "F1", "Gone", "u2", "2024-03-01 08:00:00", "delFlag", "1");
        insertDocumentRunProcess(m, o, "r1", "u1", "1", ID, "a", "processId", "P1", "createUser", "u1", "createTime", "2024-01-01 09:00:00",
                "recTime", "2024-01-01 09:00:00", "endTime", "2024-01-01 10:00:00", "sendId", "s1", "opFlag", "1");
        insertDocumentRunProcess(m, o, "r1", "u2", "0", ID, "b", "processId", "P2", "createUser", "u1", "createTime", "2024-01-02 09:00:00",
                "sendId", "s2", "opFlag", "1", "gatherParentId", "a");
        insertDocumentRunProcess(m, o, "r1", "u3", "0", ID, "c", "processId", "P2", "createUser", "u1", "createTime", "2024-01-02 09:00:01",
                "recTime", "2024-01-03 09:00:00", "sendId", "s2", "opFlag", "0", "gatherParentId", "a");
        insertDocumentRunProcess(m, o, "r2", "u2", "0", ID, "d", "processId", "P1", "createUser", "u2", "createTime", "2024-02-01 09:00:00");
        insertDocumentRunProcess(m, o, "r3", "u2", "0", ID, "e", "processId", "P1", "createUser", "u2", "createTime", "2024-03-01 09:00:00");
    }

    @Test
    void listsPendingWorkOfTheUserAndWhatIsEntrustedToThem() {
        assertColumnValues(m.getGoProcessList("u2", o, null, null, null, T), ID, "b", "d");
        assertColumnValues(m.getGoProcessList("u2", o, l1.getId(), null, null, T), ID, "b");
        assertColumnValues(m.getGoProcessList("u2", o, null, "u2", null, T), ID, "d");
        assertColumnValues(m.getGoProcessList1("u2", o, null, null, "Bet", T), ID, "d");
        assertColumnValues(m.getGoProcessList1("u1", o, null, null, null, T), ID, "c");
        assertEquals(List.of(), m.getGoProcessList("u1", o, null, null, null, "2023-06-01 00:00:00"));
        assertColumnValues(m.getMyProcessListForDesk(o, "u2", T), ID, "b", "d");
        assertColumnValues(m.getMyProcessListForDesk(o, "u1", T), ID, "c");
        assertColumnValues(m.getGoMobileProcessList(o, "u2", null, 0), ID, "b", "d");
        assertColumnValues(m.getGoMobileProcessList(o, "u2", "Alp", null), ID, "b");
        assertColumnValues(m.getGoMobileProcessList(o, "u2", null, 1), ID, "b");
        assertColumnValues(m.getGoMobileProcessList(o, "u1", "", null), ID, "c");
        assertEquals("P2", m.getDocumentRunProcess(o, "r1", "b", "u2", T).getProcessId());
        assertNull(m.getDocumentRunProcess(o, "r1", "b", "u1", T));
        assertEquals("u3", m.getDocumentRunProcess(o, "r1", "c", "u1", T).getAccountId());
        assertNull(m.getDocumentRunProcess(o, "r1", "c", "u1", "2023-06-01 00:00:00"));
    }

    @Test
    void showsTheStepsOfADocument() {
        List<Map<String, Object>> all = m.getAllDocumentRunProcess("r1", o);
        assertColumnValues(all, ID, "a", "b", "c");
        assertColumnValues(all, "userName", "Ann", "Bob", "Cid");
        List<Map<String, Object>> print = m.getPrintDocumentRunProcess("r1", o);
        assertColumnValues(print, ID, "a");
        assertColumnValues(print, "prcsName", "Start");
        assertColumnValues(m.getChangeDocumentUserStep(o, "r1"), ID, "b", "c");
        List<Map<String, String>> chat = m.getDocumentRunProcessChat(o, "r1");
        assertColumnValues(chat, ID, "a", "b", "c");
        assertColumnValues(chat, "createUserName", "Ann", "Ann", "Ann");
        List<Map<String, String>> now = m.getNowStep(o, "r1");
        assertColumnValues(now, "prcsName", "Review");
        assertEquals(List.of("u2", "u3"), List.of(now.get(0).get("accountId").split(",")).stream().sorted().collect(Collectors.toList()));
        List<Map<String, String>> back = m.getCanGoBckProcessList(o, "r1");
        assertColumnValues(back, "processId", "P1");
        assertColumnValues(back, "accountId", "u1");
        assertEquals(Map.of("P1", "2", "P2", "1", "P3", "0"),
                m.getDocumentFlowChartList(o, "r1").stream().collect(Collectors.toMap(r -> r.get("processId"), r -> r.get("flowStatus"))));
        assertColumnValues(m.getCanTaskBackRunProcessList(o, "r1", "u1"), ID, "b");
        assertEquals(List.of(), m.getCanTaskBackRunProcessList(o, "r1", "u2"));
    }

    @Test
    void monitorsPendingSteps() {
        assertColumnValues(m.getDocumentRunProcessForMonitor(o, null, null, null, null, null, null), ID, "b", "c", "d");
        assertColumnValues(m.getDocumentRunProcessForMonitor(o, l2.getId().toString(), null, null, null, null, null), ID, "d");
        assertColumnValues(m.getDocumentRunProcessForMonitor(o, null, "u1", null, null, null, null), ID, "b", "c");
        assertColumnValues(m.getDocumentRunProcessForMonitor(o, null, null, "2024-02-01", null, null, null), ID, "d");
        assertColumnValues(m.getDocumentRunProcessForMonitor(o, null, null, null, "2024-01-31", null, null), ID, "b", "c");
        assertEquals(List.of(), m.getDocumentRunProcessForMonitor(o, null, null, null, null, "F9", null));
        assertColumnValues(m.getDocumentRunProcessForMonitor(o, null, null, null, null, "F1", "Alp"), ID, "b", "c");
    }

    @Test
    void countsEndsAndDeletesSteps() {
        assertEquals(2, m.getParentWaitForProcessIdCount(o, "r1", "P2"));
        assertEquals(0, m.getParentWaitForProcessIdCount(o, "r1", "P1"));
        assertEquals(1, m.setpIsExist(o, "r1", "P2", "s2", "1"));
        assertEquals(1, m.setpIsExist(o, "r1", "P2", "s2", "0"));
        assertEquals(0, m.setpIsExist(o, "r1", "P2", "s1", "1"));
        assertEquals(1, m.isCantTaskBack(o, "r1", "u1"));
        assertEquals(0, m.isCantTaskBack(o, "r2", "u2"));
        assertEquals(2, m.getParentWaitCount(o, "r1", "a"));
        assertEquals(1, m.endProcess(o, "b", "2024-01-05 00:00:00"));
        DocumentRunProcess b = new DocumentRunProcess();
        b.setOrgId(o);
        b.setRunProcessId("b");
        b = m.selectOne(b);
        assertEquals(List.of("1", "2024-01-05 00:00:00"), List.of(b.getStatus(), b.getEndTime()));
        assertEquals(1, m.getParentWaitCount(o, "r1", "a"));
        assertEquals(2, m.getGatherRunProcessCount(o, "r1", "a"));
        assertEquals(0, m.getGatherRunProcessCount(o, "r1", "b"));
        assertEquals(0, m.deleteRunProcessByFlowId(o, "F2"));
        assertEquals(5, m.deleteRunProcessByFlowId(o, "F1"));
    }
}
