/*
 * Integration tests that run DocumentRunProcessMapper queries against the database inside a Spring
 * Boot context. Each test gets its own instance, so orgId is freshly generated and no test sees
 * another's rows. The @BeforeEach fixture builds one flow with three steps, a user, an entrust,
 * three documents (one soft-deleted) and five run-process rows. Each test then compares the
 * runProcessId values or counts that the queries return. The last test ends one row and deletes
 * the flow's rows, which is safe only because every test starts from its own fresh fixture.
 */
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
    /**
     * NOW_TIME falls inside the entrust window inserted below, so queries given it treat u1 as
     * standing in for u3; RUN_PROCESS_ID is both the field name passed when inserting rows and the
     * map key that assertColumnValues reads back.
     */
    static final String NOW_TIME = "2024-06-01 00:00:00", RUN_PROCESS_ID = "runProcessId";
    @Autowired DocumentRunProcessMapper documentRunProcessMapper;
    @Autowired DocumentListMapper documentListMapper;
    @Autowired DocumentProcessMapper documentProcessMapper;
    @Autowired UserInfoMapper userInfoMapper;
    @Autowired DocumentEntrustMapper documentEntrustMapper;
    final String orgId = TestRows.newId();
    /**
     * Kept so the tests can pass the generated id of r1 as a document filter.
     */
    DocumentList documentList1;

    /**
     * r1: a (P1, u1) ended, b (P2, u2) unopened and c (P2, u3) opened, both sent by u1 and gathered under a;
     * r2: d (P1, u2) pending; r3 deleted. u3 entrusts F1 to u1 from 2024.
     */
    @BeforeEach
    void data() {
        insert(userInfoMapper, UserInfo.class, orgId, "accountId", "u1", "userName", "Ann");
        String[][] steps = {{"P1", "Start", "1"}, {"P2", "Review", "2"}, {"P3", "Sign", "3"}};
        for (String[] step : steps) {
            insert(documentProcessMapper, DocumentProcess.class, orgId, "flowId", "F1", "processId", step[0], "prcsName", step[1], "prcsType", step[2]);
        }
        // The window starts after the earlier time used in the empty-list check but before
        // NOW_TIME, so u1 can see u3's step c only at NOW_TIME.
        insert(documentEntrustMapper, DocumentEntrust.class, orgId, "flowId", "F1", "accountId", "u3", "toAccountId", "u1",
                "beginTime", "2024-01-01 00:00:00", "endTime", "2999-12-31 00:00:00");
        documentList1 = insertDocumentList(documentListMapper, orgId, "r1", "F1", "Alpha", "u1", "2024-01-01 08:00:00");
        insertDocumentList(documentListMapper, orgId, "r2", "F1", "Beta", "u2", "2024-02-01 08:00:00");
        // r3 carries delFlag 1; its step e is left out of every pending and monitor list below,
        // but deleteRunProcessByFlowId still counts it.
        insertDocumentList(documentListMapper, orgId, "r3", "F1", "Gone", "u2", "2024-03-01 08:00:00", "delFlag", "1");
        insertDocumentRunProcess(documentRunProcessMapper, orgId, "r1", "u1", "1", RUN_PROCESS_ID, "a", "processId", "P1", "createUser", "u1", "createTime", "2024-01-01 09:00:00",
                "recTime", "2024-01-01 09:00:00", "endTime", "2024-01-01 10:00:00", "sendId", "s1", "opFlag", "1");
        // b and c share sendId s2 and gatherParentId a, which the wait and gather counts in
        // countsEndsAndDeletesSteps depend on.
        insertDocumentRunProcess(documentRunProcessMapper, orgId, "r1", "u2", "0", RUN_PROCESS_ID, "b", "processId", "P2", "createUser", "u1", "createTime", "2024-01-02 09:00:00",
                "sendId", "s2", "opFlag", "1", "gatherParentId", "a");
        insertDocumentRunProcess(documentRunProcessMapper, orgId, "r1", "u3", "0", RUN_PROCESS_ID, "c", "processId", "P2", "createUser", "u1", "createTime", "2024-01-02 09:00:01",
                "recTime", "2024-01-03 09:00:00", "sendId", "s2", "opFlag", "0", "gatherParentId", "a");
        insertDocumentRunProcess(documentRunProcessMapper, orgId, "r2", "u2", "0", RUN_PROCESS_ID, "d", "processId", "P1", "createUser", "u2", "createTime", "2024-02-01 09:00:00");
        insertDocumentRunProcess(documentRunProcessMapper, orgId, "r3", "u2", "0", RUN_PROCESS_ID, "e", "processId", "P1", "createUser", "u2", "createTime", "2024-03-01 09:00:00");
    }

    @Test
    void listsPendingWorkOfTheUserAndWhatIsEntrustedToThem() {
        // u2 gets b on r1 and d on r2, and not e, because r3 is deleted.
        assertColumnValues(documentRunProcessMapper.getGoProcessList("u2", orgId, null, null, null, NOW_TIME), RUN_PROCESS_ID, "b", "d");
        // The document id, creator u1 and title fragment together narrow u2's list to the single
        // step on r1.
        assertColumnValues(documentRunProcessMapper.getGoProcessList("u2", orgId, documentList1.getId(), "u1", "Alp", NOW_TIME), RUN_PROCESS_ID, "b");
        // u1's own step a has ended, so the only row is c, which belongs to u3 and reaches u1
        // through the entrust.
        assertColumnValues(documentRunProcessMapper.getGoProcessList1("u1", orgId, null, null, null, NOW_TIME), RUN_PROCESS_ID, "c");
        assertEquals(List.of(), documentRunProcessMapper.getGoProcessList("u1", orgId, null, null, null, "2023-06-01 00:00:00"));
        assertColumnValues(documentRunProcessMapper.getMyProcessListForDesk(orgId, "u2", NOW_TIME), RUN_PROCESS_ID, "b", "d");
        // In these mobile-list calls an empty title behaves like a null title, and a title
        // fragment filters as it does on the desktop list.
        assertColumnValues(documentRunProcessMapper.getGoMobileProcessList(orgId, "u2", null, 0), RUN_PROCESS_ID, "b", "d");
        assertColumnValues(documentRunProcessMapper.getGoMobileProcessList(orgId, "u2", "Alp", null), RUN_PROCESS_ID, "b");
        assertColumnValues(documentRunProcessMapper.getGoMobileProcessList(orgId, "u1", "", null), RUN_PROCESS_ID, "c");
        // Looking up c as u1 returns the row still owned by u3, so the entrust grants access
        // without changing the row's account.
        assertEquals("u3", documentRunProcessMapper.getDocumentRunProcess(orgId, "r1", "c", "u1", NOW_TIME).getAccountId());
    }

    @Test
    void showsTheStepsOfADocument() {
        // Only the open steps b and c are returned; a has an end time.
        assertColumnValues(documentRunProcessMapper.getChangeDocumentUserStep(orgId, "r1"), RUN_PROCESS_ID, "b", "c");
        List<Map<String, String>> chat = documentRunProcessMapper.getDocumentRunProcessChat(orgId, "r1");
        assertColumnValues(chat, RUN_PROCESS_ID, "a", "b", "c");
        assertColumnValues(chat, "createUserName", "Ann", "Ann", "Ann");
        List<Map<String, String>> now = documentRunProcessMapper.getNowStep(orgId, "r1");
        assertColumnValues(now, "prcsName", "Review");
        // The current step's accounts arrive as one comma-joined string, so it is split and sorted
        // before comparing.
        assertEquals(List.of("u2", "u3"), List.of(now.get(0).get("accountId").split(",")).stream().sorted().collect(Collectors.toList()));
        List<Map<String, String>> back = documentRunProcessMapper.getCanGoBckProcessList(orgId, "r1");
        assertColumnValues(back, "processId", "P1");
        assertColumnValues(back, "accountId", "u1");
        // Each step of the flow gets one row: the test expects 2 for P1, whose only run row has
        // ended, 1 for P2, whose rows are open, and 0 for P3, which has no run row.
        assertEquals(Map.of("P1", "2", "P2", "1", "P3", "0"),
                documentRunProcessMapper.getDocumentFlowChartList(orgId, "r1").stream().collect(Collectors.toMap(row -> row.get("processId"), row -> row.get("flowStatus"))));
        // u1 sent both b and c, but the test expects only b, which has no receive time, to be
        // offered for taking back.
        assertColumnValues(documentRunProcessMapper.getCanTaskBackRunProcessList(orgId, "r1", "u1"), RUN_PROCESS_ID, "b");
    }

    @Test
    void monitorsPendingSteps() {
        // With every filter null the monitor lists all open steps of live documents: b, c and d.
        assertColumnValues(documentRunProcessMapper.getDocumentRunProcessForMonitor(orgId, null, null, null, null, null, null), RUN_PROCESS_ID, "b", "c", "d");
        // The document id is passed as a string here, and the date range, flow and title fragment
        // all match r1.
        assertColumnValues(documentRunProcessMapper.getDocumentRunProcessForMonitor(orgId, documentList1.getId().toString(), "u1", "2024-01-01", "2024-01-31", "F1", "Alp"), RUN_PROCESS_ID, "b", "c");
    }

    @Test
    void countsEndsAndDeletesSteps() {
        // Both P2 steps of r1 count, whether or not they have been opened.
        assertEquals(2, documentRunProcessMapper.getParentWaitForProcessIdCount(orgId, "r1", "P2"));
        assertEquals(1, documentRunProcessMapper.setpIsExist(orgId, "r1", "P2", "s2", "1"));
        assertEquals(1, documentRunProcessMapper.isCantTaskBack(orgId, "r1", "u1"));
        // endProcess must touch exactly one row; the reload below confirms the status and end time
        // it wrote.
        assertEquals(1, documentRunProcessMapper.endProcess(orgId, "b", "2024-01-05 00:00:00"));
        DocumentRunProcess documentRunProcess = new DocumentRunProcess();
        documentRunProcess.setOrgId(orgId);
        documentRunProcess.setRunProcessId("b");
        // selectOne uses the orgId and runProcessId set above as the match.
        documentRunProcess = documentRunProcessMapper.selectOne(documentRunProcess);
        assertEquals(List.of("1", "2024-01-05 00:00:00"), List.of(documentRunProcess.getStatus(), documentRunProcess.getEndTime()));
        // After b ends, only c is still waiting under a, while the gather count below stays at 2
        // because it includes the ended b.
        assertEquals(1, documentRunProcessMapper.getParentWaitCount(orgId, "r1", "a"));
        assertEquals(2, documentRunProcessMapper.getGatherRunProcessCount(orgId, "r1", "a"));
        // All five rows of flow F1 go, including e on the deleted document.
        assertEquals(5, documentRunProcessMapper.deleteRunProcessByFlowId(orgId, "F1"));
    }
}
