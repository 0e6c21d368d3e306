package com.dradavik.document;

import static com.dradavik.document.TestRows.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dradavik.bean.document.*;
import com.dradavik.mapper.document.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class DocumentFlowAndProcessMapperTest {
    @Autowired DocumentFlowMapper fm;
    @Autowired DocumentProcessMapper pm;
    @Autowired DocumentChildProcessMapper cm;
    @Autowired DocumentSortMapper sm;
    @Autowired DocumentFormMapper dm;
    @Autowired DocumentListMapper lm;
    @Autowired DocumentRunProcessMapper rpm;
    final String o = TestRows.newId();

    /** F1 dispatch (sort S1, form M1, managers m1 m2) started by u1; F2 receipt started by dept d1; F3 dispatch by level v9. */
    @BeforeEach
    void data() {
        insert(sm, DocumentSort.class, o, "sortId", "S1", "sortName", "Sort1", "levelId", "0", "sortNo", 1);
        insert(dm, DocumentForm.class, o, "formId", "M1", "formTitle", "Form1", "sortId", "S1");
        insert(fm, DocumentFlow.class, o, "flowId", "F1", "flowName", "Flow1", "flowType", "1", "sortId", "S1", "formId", "M1", "manageUser", "m1,m2");
        insert(fm, DocumentFlow.class, o, "flowId", "F2", "flowName", "Flow2", "flowType", "2", "manageUser", "");
        insert(fm, DocumentFlow.class, o, "flowId", "F3", "flowName", "Flow3", "flowType", "1");
        insert(pm, DocumentProcess.class, o, "flowId", "F1", "processId", "P1", "prcsName", "Start", "prcsType", "1", "userPriv", "u0,u1", "nextPrcs", "P1b,P1c");
        insert(pm, DocumentProcess.class, o, "flowId", "F1", "processId", "P1b", "prcsName", "Review", "prcsType", "2", "nextPrcs", "P1c");
        insert(pm, DocumentProcess.class, o, "flowId", "F1", "processId", "P1c", "prcsName", "Sign", "prcsType", "3");
        insert(pm, DocumentProcess.class, o, "flowId", "F2", "processId", "P2", "prcsName", "Receive", "prcsType", "1", "deptPriv", "d0,d1");
        insert(pm, DocumentProcess.class, o, "flowId", "F3", "processId", "P3", "prcsName", "Start3", "prcsType", "1", "leavePriv", "v9");
    }

    @Test
    void listsFlowsForManagersAndStarters() {
        List<Map<String, String>> all = fm.getDocumentFlowList(o);
        assertColumnValues(all, "flowId", "F1", "F2", "F3");
        assertEquals(List.of("Form1", "Sort1", "m1,m2"), List.of(all.get(2).get("formTitle"), all.get(2).get("sortName"), all.get(2).get("manageUser")));
        assertColumnValues(fm.getAllDocumentFlowListByManage(o), "flowId", "F1");
        assertColumnValues(fm.getDocumentFlowInByManage(o, "m2"), "flowId", "F1");
        assertEquals(List.of(), fm.getDocumentFlowInByManage(o, "m3"));
        assertEquals(1, fm.isExist("F1", o));
        assertEquals(0, fm.isExist("F9", o));
        assertColumnValues(fm.getMyDocumentDispatchFlowList(o, "u1", "dx", "vx"), "flowId", "F1");
        assertEquals(List.of(), fm.getMyDocumentDispatchFlowList(o, "ux", "d1", "vx"));
        assertColumnValues(fm.getMyDocumentReceiptFlowList(o, "ux", "d1", "vx"), "flowId", "F2");
        assertColumnValues(fm.getMyAllDocumentFlowList(o, "ux", "dx", "v9"), "flowId", "F3");
        assertColumnValues(fm.getMyAllDocumentFlowList(o, "u1", "d1", "v9"), "flowId", "F1", "F2", "F3");
    }

    @Test
    void countsTheDocumentsOfEachFlowTheUserTookPartIn() {
        insertDocumentList(lm, o, "r1", "F1", "A", "u1", "2024-01-01");
        insertDocumentList(lm, o, "r2", "F1", "B", "u2", "2024-01-02");
        insertDocumentList(lm, o, "r3", "F2", "C", "u1", "2024-01-03");
        insertDocumentList(lm, o, "r4", "F2", "D", "u1", "2024-01-04", "delFlag", "1");
        for (String r : new String[]{"r1", "r2", "r2", "r3", "r4"}) {
            insertDocumentRunProcess(rpm, o, r, "u1", "1");
        }
        insertDocumentRunProcess(rpm, o, "r2", "u2", "0");
        List<Map<String, Object>> u1 = fm.getCorssDocumentFlowList(o, "u1");
        assertColumnValues(u1, "flowId", "F1", "F2");
        assertColumnValues(u1, "total", "1", "2");
        List<Map<String, Object>> u2 = fm.getCorssDocumentFlowList1(o, "u2");
        assertColumnValues(u2, "flowId", "F1");
        assertColumnValues(u2, "total", "1");
    }

    @Test
    void readsAndUpdatesSteps() {
        assertColumnValues(pm.getProcessByFlowId("F1", o), "processId", "P1", "P1b", "P1c");
        assertEquals("u0,u1", pm.getProcessByFlowId("F1", o).get(0).get("userPriv"));
        assertEquals(3, pm.isExist("F1", o));
        assertEquals(0, pm.isExist("F9", o));
        Map<String, Object> next = pm.getNextPrcs(o, "P1");
        assertEquals(List.of("P1b,P1c", "Review,Sign"), List.of(next.get("nextPrcs"), next.get("nextPrcsName")));
        assertColumnValues(pm.getAlternativePrcsList(o, "F1", "P1", List.of("P1", "P1c", "P2")), "processId", "P1c");
        assertColumnValues(pm.getAllDocumentProcessList(o, "F1"), "processId", "P1", "P1b", "P1c");
        assertColumnValues(pm.getDocumentCacheProcessList(o, null, null, null), "processId", "P1", "P1b", "P1c", "P2", "P3");
        assertColumnValues(pm.getDocumentCacheProcessList(o, "F2", null, null), "processId", "P2");
        assertColumnValues(pm.getDocumentCacheProcessList(o, null, "S1", null), "processId", "P1", "P1b", "P1c");
        assertColumnValues(pm.getDocumentCacheProcessList(o, null, null, "Start"), "processId", "P1", "P3");
        assertEquals(2, pm.delAndUpdateProcess("P1c", "F1", o));
        assertEquals("P1b", pm.getNextPrcs(o, "P1").get("nextPrcs"));
        assertEquals("", pm.getNextPrcs(o, "P1b").get("nextPrcs"));
    }

    @Test
    void findsTheChildFlowOfAStep() {
        insert(cm, DocumentChildProcess.class, o, "processId", "P1b", "childFlowId", "F2", "dataMapping", "[]");
        Map<String, String> c = cm.getDocumentChildProcessPrcs(o, "P1b");
        assertEquals(List.of("F2", "Flow2", "P2", "Receive", "[]"),
                List.of(c.get("childFlowId"), c.get("childFlowName"), c.get("childProcessId"), c.get("childPrcsName"), c.get("dataMapping")));
        assertNull(cm.getDocumentChildProcessPrcs(o, "P1"));
    }
}
