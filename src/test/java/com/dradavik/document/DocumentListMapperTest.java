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
class DocumentListMapperTest {
    @Autowired DocumentListMapper m;
    @Autowired DocumentRunProcessMapper rpm;
    @Autowired DocumentFlowMapper fm;
    @Autowired DocumentListFileMapper lfm;
    final String o = TestRows.newId();
    DocumentList l1, l2, l5;

    /** r1 running, r2 r3 ended, r4 deleted, r5 running; u2 ended a step in r1 r2 r3 r4 and holds one in r5. */
    @BeforeEach
    void data() {
        insert(fm, DocumentFlow.class, o, "flowId", "F1", "flowName", "Flow1", "manageUser", "m1,m2");
        l1 = insertDocumentList(m, o, "r1", "F1", "Alpha report", "u1", "2024-01-10 10:00:00", "status", "0");
        l2 = insertDocumentList(m, o, "r2", "F1", "Beta note", "u2", "2024-02-10 10:00:00", "status", "1");
        insertDocumentList(m, o, "r3", "F2", "Alpha memo", "u1", "2024-03-10 10:00:00", "status", "1");
        insertDocumentList(m, o, "r4", "F1", "Gone", "u1", "2024-04-10 10:00:00", "status", "1", "delFlag", "1");
        l5 = insertDocumentList(m, o, "r5", "F2", "Alpha five", "u2", "2024-06-10 10:00:00", "status", "0");
        for (String r : new String[]{"r1", "r2", "r3", "r4"}) {
            insertDocumentRunProcess(rpm, o, r, "u2", "1");
        }
        insertDocumentRunProcess(rpm, o, "r1", "u1", "0");
        insertDocumentRunProcess(rpm, o, "r3", "u3", "0");
        insertDocumentRunProcess(rpm, o, "r5", "u2", "0");
    }

    @Test
    void updatesOpUsersAndEndsADocument() {
        assertEquals(1, m.updateFlowListByRunId(o, "r1", "u1,u2"));
        assertEquals("u1,u2", m.selectByPrimaryKey(l1.getId()).getOpUser());
        assertEquals(1, m.updateFlowListDocumentEnd(o, "r1", "u1,u2,u3", "2024-05-01 00:00:00"));
        DocumentList e = m.selectByPrimaryKey(l1.getId());
        assertEquals(List.of("u1,u2,u3", "2024-05-01 00:00:00", "1"), List.of(e.getOpUser(), e.getEndTime(), e.getStatus()));
        assertEquals("Beta note", m.selectByPrimaryKey(l2.getId()).getFlowTitle());
    }

    @Test
    void listsDocumentsWhereTheUserEndedAStep() {
        assertColumnValues(m.getMyEndCrossDocumentFlowList(o, "u2", null, null, null, null, null), "runId", "r1", "r2", "r3");
        assertColumnValues(m.getMyEndCrossDocumentFlowList1(o, "u2", null, null, null, "1", null), "runId", "r2", "r3");
        assertColumnValues(m.getMyEndCrossDocumentFlowList(o, "u2", null, null, null, "0", ""), "runId", "r1");
        assertColumnValues(m.getMyEndCrossDocumentFlowList(o, "u2", "F2", null, null, null, null), "runId", "r3");
        assertColumnValues(m.getMyEndCrossDocumentFlowList(o, "u2", null, "2024-02-01", "2024-02-28", null, null), "runId", "r2");
        assertColumnValues(m.getMyEndCrossDocumentFlowList(o, "u2", null, null, null, null, "Alpha"), "runId", "r1", "r3");
        assertEquals(List.of(), m.getMyEndCrossDocumentFlowList(o, "u3", null, null, null, null, null));
    }

    @Test
    void listsRunningDocumentsTheUserTookPartIn() {
        assertColumnValues(m.getProcessDocumentFlowList(o, "u2", null, null, null, null, null), "runId", "r1", "r5");
        assertColumnValues(m.getProcessDocumentFlowList1(o, "u2", l5.getId(), null, null, null, null), "runId", "r5");
        assertColumnValues(m.getProcessDocumentFlowList(o, "u2", null, "F1", null, null, null), "runId", "r1");
        assertColumnValues(m.getProcessDocumentFlowList(o, "u2", null, null, "2024-06-01", null, null), "runId", "r5");
        assertColumnValues(m.getProcessDocumentFlowList(o, "u2", null, null, null, "2024-02-01", null), "runId", "r1");
        assertColumnValues(m.getProcessDocumentFlowList(o, "u2", null, null, null, null, "five"), "runId", "r5");
        assertEquals(List.of(), m.getProcessDocumentFlowList(o, "u3", null, null, null, null, null));
    }

    @Test
    void maintainsAndFilesDocuments() {
        assertColumnValues(m.getDocumentMaintainList(o, null, null, null, null, null, null), "runId", "r1", "r2", "r3", "r4", "r5");
        assertColumnValues(m.getDocumentMaintainList(o, l2.getId(), null, null, null, null, null), "runId", "r2");
        assertColumnValues(m.getDocumentMaintainList(o, null, "u1", null, null, null, null), "runId", "r1", "r3", "r4");
        assertColumnValues(m.getDocumentMaintainList(o, null, null, "F2", null, null, null), "runId", "r3", "r5");
        assertColumnValues(m.getDocumentMaintainList(o, null, null, null, "2024-03-01", "2024-04-30", null), "runId", "r3", "r4");
        assertColumnValues(m.getDocumentMaintainList(o, null, null, null, null, null, "Alpha"), "runId", "r1", "r3", "r5");
        assertColumnValues(m.getDocumentToFilingList(o, null, null, null, null, null, null), "runId", "r2", "r3");
        insert(lfm, DocumentListFile.class, o, "fileId", "f1", "runId", "r3");
        assertColumnValues(m.getDocumentToFilingList(o, null, null, null, null, null, null), "runId", "r2");
        assertEquals(List.of(), m.getDocumentToFilingList(o, null, "u1", null, null, null, null));
    }

    @Test
    void selectsDocuments() {
        assertColumnValues(m.getXDocumentList(o, List.of("r1", "r4", "rX")), "runId", "r1", "r4");
        assertColumnValues(m.getDocumentSelectMyCreateList(o, "u1", null), "runId", "r1", "r3");
        assertColumnValues(m.getDocumentSelectMyCreateList(o, "u1", "memo"), "runId", "r3");
        assertColumnValues(m.getDocumentSelectMyCorssList(o, "u2", null), "runId", "r1", "r2", "r3", "r5");
        assertColumnValues(m.getDocumentSelectMyCorssList(o, "u2", "Beta"), "runId", "r2");
        assertColumnValues(m.getDocumentSelectInFlowIdList(o, "F1", null), "runId", "r1", "r2");
        assertColumnValues(m.getDocumentSelectInFlowIdList(o, "F1", "Beta"), "runId", "r2");
        assertColumnValues(m.getDocumentSelectInManageList(o, "m2", null), "runId", "r1", "r2");
        assertEquals(List.of(), m.getDocumentSelectInManageList(o, "m3", null));
        assertEquals(2, m.getMyDocumentCount(o, "u1"));
        assertEquals(0, m.getMyDocumentCount(o, "u9"));
        assertEquals(2, m.getDocnum(o, "F1", l2.getId()));
        assertEquals(2, m.getDocnum(o, "F2", l5.getId()));
    }

    @Test
    void searchesDocumentsAndSumsThemUp() {
        assertColumnValues(m.searchDocumentList(o, "x", null, null, null, null, "1", null), "runId", "r1", "r2", "r3", "r5");
        assertColumnValues(m.searchDocumentList(o, "m1", null, null, null, null, "0", null), "runId", "r1", "r2");
        assertColumnValues(m.searchDocumentList(o, "u3", null, null, null, null, null, null), "runId", "r3");
        assertColumnValues(m.searchDocumentList(o, "x", "F2", null, null, null, "1", null), "runId", "r3", "r5");
        assertColumnValues(m.searchDocumentList(o, "x", null, l2.getId(), null, null, "1", null), "runId", "r2");
        assertColumnValues(m.searchDocumentList(o, "x", null, null, "u2", null, "1", null), "runId", "r2", "r5");
        assertColumnValues(m.searchDocumentList(o, "x", null, null, null, "1", "1", null), "runId", "r2", "r3");
        assertColumnValues(m.searchDocumentList(o, "x", null, null, null, null, "1", "Alpha"), "runId", "r1", "r3", "r5");
        assertEquals(4, m.searchDocumentListForMobile(o, "x", null, null, null, null, "1", null, 0).size());
        assertColumnValues(m.searchDocumentListForMobile(o, "x", null, null, null, null, "1", null, 3), "runId", "r1");
        assertEquals(Map.of("total", "4", "endCount", "2", "runCount", "2"), m.getDocumentSummary(o, null));
        assertEquals(Map.of("total", "2", "endCount", "1", "runCount", "1"), m.getDocumentSummary(o, "F1"));
    }
}
