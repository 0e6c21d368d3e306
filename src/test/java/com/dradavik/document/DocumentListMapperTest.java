/*
 * Tests the DocumentListMapper queries that update, list, search and count documents, using five
 * documents and their run steps inserted under a fresh org id before each test. Status 0 marks a
 * running document and status 1 an ended one, while delFlag 1 marks r4 as deleted. Most list
 * queries leave r4 out, but the maintenance list keeps it. Each expected set of run ids follows
 * from who created each document, who has steps on it, and each step's status.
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
class DocumentListMapperTest {
    @Autowired DocumentListMapper documentListMapper;
    @Autowired DocumentRunProcessMapper documentRunProcessMapper;
    @Autowired DocumentFlowMapper documentFlowMapper;
    @Autowired DocumentListFileMapper documentListFileMapper;
    final String orgId = TestRows.newId();
    /**
     * Kept so tests can pass the generated ids of r1 and r5 as filters.
     */
    DocumentList documentList1, documentList5;

    /** r1 running, r2 r3 ended, r4 deleted, r5 running; u2 ended a step in r1 r2 r3 r4 and holds one in r5. */
    @BeforeEach
    void data() {
        insert(documentFlowMapper, DocumentFlow.class, orgId, "flowId", "F1", "flowName", "Flow1", "manageUser", "m1,m2");
        documentList1 = insertDocumentList(documentListMapper, orgId, "r1", "F1", "Alpha report", "u1", "2024-01-10 10:00:00", "status", "0");
        insertDocumentList(documentListMapper, orgId, "r2", "F1", "Beta note", "u2", "2024-02-10 10:00:00", "status", "1");
        insertDocumentList(documentListMapper, orgId, "r3", "F2", "Alpha memo", "u1", "2024-03-10 10:00:00", "status", "1");
        insertDocumentList(documentListMapper, orgId, "r4", "F1", "Gone", "u1", "2024-04-10 10:00:00", "status", "1", "delFlag", "1");
        documentList5 = insertDocumentList(documentListMapper, orgId, "r5", "F2", "Alpha five", "u2", "2024-06-10 10:00:00", "status", "0");
        for (String runId : new String[]{"r1", "r2", "r3", "r4"}) {
            insertDocumentRunProcess(documentRunProcessMapper, orgId, runId, "u2", "1");
        }
        insertDocumentRunProcess(documentRunProcessMapper, orgId, "r3", "u3", "0");
        insertDocumentRunProcess(documentRunProcessMapper, orgId, "r5", "u2", "0");
    }

    @Test
    void updatesOpUsersAndEndsADocument() {
        // Each update reports one changed row; ending r1 also sets its end time and sets its
        // status to 1.
        assertEquals(1, documentListMapper.updateFlowListByRunId(orgId, "r1", "u1,u2"));
        assertEquals("u1,u2", documentListMapper.selectByPrimaryKey(documentList1.getId()).getOpUser());
        assertEquals(1, documentListMapper.updateFlowListDocumentEnd(orgId, "r1", "u1,u2,u3", "2024-05-01 00:00:00"));
        DocumentList endedDocumentList = documentListMapper.selectByPrimaryKey(documentList1.getId());
        assertEquals(List.of("u1,u2,u3", "2024-05-01 00:00:00", "1"), List.of(endedDocumentList.getOpUser(), endedDocumentList.getEndTime(), endedDocumentList.getStatus()));
    }

    @Test
    void listsDocumentsWhereTheUserEndedAStep() {
        // u2 finished steps in r1 to r4, and the deleted r4 drops out; r5, where u2's step is
        // still open, is not included.
        assertColumnValues(documentListMapper.getMyEndCrossDocumentFlowList(orgId, "u2", null, null, null, null, null), "runId", "r1", "r2", "r3");
        // Flow F2, March dates, status 1 and the title text Alpha together leave only r3.
        assertColumnValues(documentListMapper.getMyEndCrossDocumentFlowList1(orgId, "u2", "F2", "2024-03-01", "2024-03-31", "1", "Alpha"), "runId", "r3");
        // Status 0 keeps only the running r1, and the empty title text filters nothing.
        assertColumnValues(documentListMapper.getMyEndCrossDocumentFlowList(orgId, "u2", null, null, null, "0", ""), "runId", "r1");
    }

    @Test
    void listsRunningDocumentsTheUserTookPartIn() {
        // These are the running documents where u2 has a step: r1, where u2 finished one, and r5,
        // where it holds an open one.
        assertColumnValues(documentListMapper.getProcessDocumentFlowList(orgId, "u2", null, null, null, null, null), "runId", "r1", "r5");
        assertColumnValues(documentListMapper.getProcessDocumentFlowList1(orgId, "u2", documentList5.getId(), "F2", "2024-06-01", "2024-06-30", "five"), "runId", "r5");
    }

    @Test
    void maintainsAndFilesDocuments() {
        // The maintenance list also returns the deleted r4.
        assertColumnValues(documentListMapper.getDocumentMaintainList(orgId, null, null, null, null, null, null), "runId", "r1", "r2", "r3", "r4", "r5");
        assertColumnValues(documentListMapper.getDocumentMaintainList(orgId, documentList1.getId(), "u1", "F1", "2024-01-01", "2024-01-31", "Alpha"), "runId", "r1");
        // Filing r3 leaves r2 as the only document that is ended, not deleted and not filed.
        insert(documentListFileMapper, DocumentListFile.class, orgId, "fileId", "f1", "runId", "r3");
        assertColumnValues(documentListMapper.getDocumentToFilingList(orgId, null, null, null, null, null, null), "runId", "r2");
    }

    @Test
    void selectsDocuments() {
        // u1 created r1, r3 and r4; the deleted r4 is left out, and the text memo matches only
        // Alpha memo.
        assertColumnValues(documentListMapper.getDocumentSelectMyCreateList(orgId, "u1", null), "runId", "r1", "r3");
        assertColumnValues(documentListMapper.getDocumentSelectMyCreateList(orgId, "u1", "memo"), "runId", "r3");
        // u2 has steps in r1, r2, r3 and r5; r4 is deleted and so is left out.
        assertColumnValues(documentListMapper.getDocumentSelectMyCorssList(orgId, "u2", null), "runId", "r1", "r2", "r3", "r5");
        assertColumnValues(documentListMapper.getDocumentSelectMyCorssList(orgId, "u2", "Beta"), "runId", "r2");
        assertColumnValues(documentListMapper.getDocumentSelectInFlowIdList(orgId, "F1", null), "runId", "r1", "r2");
        assertColumnValues(documentListMapper.getDocumentSelectInFlowIdList(orgId, "F1", "Beta"), "runId", "r2");
        // m2 manages F1, so F1's undeleted documents r1 and r2 come back.
        assertColumnValues(documentListMapper.getDocumentSelectInManageList(orgId, "m2", null), "runId", "r1", "r2");
        // u1's count of 2 covers r1 and r3, leaving out the deleted r4; getDocnum gives 2 for F2,
        // which holds r3 and r5.
        assertEquals(2, documentListMapper.getMyDocumentCount(orgId, "u1"));
        assertEquals(2, documentListMapper.getDocnum(orgId, "F2", documentList5.getId()));
    }

    @Test
    void searchesDocumentsAndSumsThemUp() {
        // With 1 in the seventh argument, the unknown user x gets every undeleted document; with
        // 0, manager m1 gets only F1's.
        assertColumnValues(documentListMapper.searchDocumentList(orgId, "x", null, null, null, null, "1", null), "runId", "r1", "r2", "r3", "r5");
        assertColumnValues(documentListMapper.searchDocumentList(orgId, "m1", null, null, null, null, "0", null), "runId", "r1", "r2");
        // u3 gets r3, where it holds an open step.
        assertColumnValues(documentListMapper.searchDocumentList(orgId, "u3", null, null, null, null, null, null), "runId", "r3");
        assertColumnValues(documentListMapper.searchDocumentList(orgId, "x", "F2", documentList5.getId(), "u2", "0", "1", "Alpha"), "runId", "r5");
        assertColumnValues(documentListMapper.searchDocumentListForMobile(orgId, "x", null, null, null, null, "1", null, 3), "runId", "r1");
        // The summary counts leave out r4: r2 and r3 have ended and r1 and r5 are running, while
        // F1 has one of each. All counts come back as strings.
        assertEquals(Map.of("total", "4", "endCount", "2", "runCount", "2"), documentListMapper.getDocumentSummary(orgId, null));
        assertEquals(Map.of("total", "2", "endCount", "1", "runCount", "1"), documentListMapper.getDocumentSummary(orgId, "F1"));
    }
}
