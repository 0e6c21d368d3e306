/*
 * Exercises the document flow, step, child-step and list mappers against rows inserted through
 * TestRows under a fresh org id, so queries see only this test's data. data runs before each test
 * and builds three flows: F1 with three chained steps, F2 whose start step is open to departments
 * d0 and d1, and F3 whose start step is open to level v9. Each test then checks which flows, steps
 * or counts a query returns for given users, departments and levels.
 */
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
    @Autowired DocumentFlowMapper documentFlowMapper;
    @Autowired DocumentProcessMapper documentProcessMapper;
    @Autowired DocumentChildProcessMapper documentChildProcessMapper;
    @Autowired DocumentSortMapper documentSortMapper;
    @Autowired DocumentFormMapper documentFormMapper;
    @Autowired DocumentListMapper documentListMapper;
    @Autowired DocumentRunProcessMapper documentRunProcessMapper;
    /**
     * JUnit makes one instance per test method by default, so each test gets its own org id and
     * its own rows.
     */
    final String orgId = TestRows.newId();

    /** F1 dispatch (sort S1, form M1, managers m1 m2) started by u1; F2 receipt started by dept d1; F3 dispatch by level v9. */
    @BeforeEach
    void data() {
        insert(documentSortMapper, DocumentSort.class, orgId, "sortId", "S1", "sortName", "Sort1", "levelId", "0", "sortNo", 1);
        insert(documentFormMapper, DocumentForm.class, orgId, "formId", "M1", "formTitle", "Form1", "sortId", "S1");
        insert(documentFlowMapper, DocumentFlow.class, orgId, "flowId", "F1", "flowName", "Flow1", "flowType", "1", "sortId", "S1", "formId", "M1", "manageUser", "m1,m2");
        insert(documentFlowMapper, DocumentFlow.class, orgId, "flowId", "F2", "flowName", "Flow2", "flowType", "2", "manageUser", "");
        insert(documentFlowMapper, DocumentFlow.class, orgId, "flowId", "F3", "flowName", "Flow3", "flowType", "1");
        // P1 is open to users u0 and u1 and leads to P1b and P1c; P1b leads on to P1c.
        insert(documentProcessMapper, DocumentProcess.class, orgId, "flowId", "F1", "processId", "P1", "prcsName", "Start", "prcsType", "1", "userPriv", "u0,u1", "nextPrcs", "P1b,P1c");
        insert(documentProcessMapper, DocumentProcess.class, orgId, "flowId", "F1", "processId", "P1b", "prcsName", "Review", "prcsType", "2", "nextPrcs", "P1c");
        insert(documentProcessMapper, DocumentProcess.class, orgId, "flowId", "F1", "processId", "P1c", "prcsName", "Sign", "prcsType", "3");
        insert(documentProcessMapper, DocumentProcess.class, orgId, "flowId", "F2", "processId", "P2", "prcsName", "Receive", "prcsType", "1", "deptPriv", "d0,d1");
        insert(documentProcessMapper, DocumentProcess.class, orgId, "flowId", "F3", "processId", "P3", "prcsName", "Start3", "prcsType", "1", "leavePriv", "v9");
    }

    @Test
    void listsFlowsForManagersAndStarters() {
        List<Map<String, String>> all = documentFlowMapper.getDocumentFlowList(orgId);
        assertColumnValues(all, "flowId", "F1", "F2", "F3");
        // One row carries F1's data, with the form title and sort name joined in from M1 and S1.
        assertEquals(List.of("Form1", "Sort1", "m1,m2"), List.of(all.get(2).get("formTitle"), all.get(2).get("sortName"), all.get(2).get("manageUser")));
        // Only F1 has a non-empty manageUser, and m2 is in its comma-separated list.
        assertColumnValues(documentFlowMapper.getAllDocumentFlowListByManage(orgId), "flowId", "F1");
        assertColumnValues(documentFlowMapper.getDocumentFlowInByManage(orgId, "m2"), "flowId", "F1");
        assertEquals(1, documentFlowMapper.isExist("F1", orgId));
        // For u1 in d1 at level v9, F1 is reached through P1's user list and F3 through P3's
        // level. F2 is the type-2 flow and shows up in the receipt list instead.
        assertColumnValues(documentFlowMapper.getMyDocumentDispatchFlowList(orgId, "u1", "d1", "v9"), "flowId", "F1", "F3");
        assertColumnValues(documentFlowMapper.getMyDocumentReceiptFlowList(orgId, "u1", "d1", "v9"), "flowId", "F2");
        assertColumnValues(documentFlowMapper.getMyAllDocumentFlowList(orgId, "u1", "d1", "v9"), "flowId", "F1", "F2", "F3");
    }

    @Test
    void countsTheDocumentsOfEachFlowTheUserTookPartIn() {
        // r4 is marked deleted. u1 has finished steps (status 1) in r1, r3 and r4, and twice in
        // r2, while u2 has one open step in r2.
        insertDocumentList(documentListMapper, orgId, "r1", "F1", "A", "u1", "2024-01-01");
        insertDocumentList(documentListMapper, orgId, "r2", "F1", "B", "u2", "2024-01-02");
        insertDocumentList(documentListMapper, orgId, "r3", "F2", "C", "u1", "2024-01-03");
        insertDocumentList(documentListMapper, orgId, "r4", "F2", "D", "u1", "2024-01-04", "delFlag", "1");
        for (String runId : new String[]{"r1", "r2", "r2", "r3", "r4"}) {
            insertDocumentRunProcess(documentRunProcessMapper, orgId, runId, "u1", "1");
        }
        insertDocumentRunProcess(documentRunProcessMapper, orgId, "r2", "u2", "0");
        // Both queries return one row per flow with a total, checked here for u1 and then u2.
        List<Map<String, Object>> user1FlowList = documentFlowMapper.getCorssDocumentFlowList(orgId, "u1");
        assertColumnValues(user1FlowList, "flowId", "F1", "F2");
        assertColumnValues(user1FlowList, "total", "1", "2");
        List<Map<String, Object>> user2FlowList = documentFlowMapper.getCorssDocumentFlowList1(orgId, "u2");
        assertColumnValues(user2FlowList, "flowId", "F1");
        assertColumnValues(user2FlowList, "total", "1");
    }

    @Test
    void readsAndUpdatesSteps() {
        assertEquals("u0,u1", documentProcessMapper.getProcessByFlowId("F1", orgId).get(0).get("userPriv"));
        assertEquals(3, documentProcessMapper.isExist("F1", orgId));
        Map<String, Object> next = documentProcessMapper.getNextPrcs(orgId, "P1");
        assertEquals(List.of("P1b,P1c", "Review,Sign"), List.of(next.get("nextPrcs"), next.get("nextPrcsName")));
        // Of the candidates, P2 belongs to F2 and P1 is the current step, which leaves only P1c.
        assertColumnValues(documentProcessMapper.getAlternativePrcsList(orgId, "F1", "P1", List.of("P1", "P1c", "P2")), "processId", "P1c");
        assertColumnValues(documentProcessMapper.getAllDocumentProcessList(orgId, "F1"), "processId", "P1", "P1b", "P1c");
        // Null filters return every step of the org; flow F1, sort S1 and name Start together
        // narrow the result to P1.
        assertColumnValues(documentProcessMapper.getDocumentCacheProcessList(orgId, null, null, null), "processId", "P1", "P1b", "P1c", "P2", "P3");
        assertColumnValues(documentProcessMapper.getDocumentCacheProcessList(orgId, "F1", "S1", "Start"), "processId", "P1");
        // Deleting P1c affects two rows and removes P1c from P1's next-step list.
        assertEquals(2, documentProcessMapper.delAndUpdateProcess("P1c", "F1", orgId));
        assertEquals("P1b", documentProcessMapper.getNextPrcs(orgId, "P1").get("nextPrcs"));
    }

    @Test
    void findsTheChildFlowOfAStep() {
        // P1b is given F2 as its child flow.
        insert(documentChildProcessMapper, DocumentChildProcess.class, orgId, "processId", "P1b", "childFlowId", "F2", "dataMapping", "[]");
        // The child flow's name and its start step, P2 named Receive, are joined in from F2.
        Map<String, String> childProcess = documentChildProcessMapper.getDocumentChildProcessPrcs(orgId, "P1b");
        assertEquals(List.of("F2", "Flow2", "P2", "Receive", "[]"),
                List.of(childProcess.get("childFlowId"), childProcess.get("childFlowName"), childProcess.get("childProcessId"), childProcess.get("childPrcsName"), childProcess.get("dataMapping")));
    }
}
