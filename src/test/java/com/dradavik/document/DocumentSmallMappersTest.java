package com.dradavik.document;

import static com.dradavik.document.TestRows.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dradavik.bean.account.*;
import com.dradavik.bean.document.*;
import com.dradavik.mapper.account.*;
import com.dradavik.mapper.document.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class DocumentSmallMappersTest {
    @Autowired DocumentFlowMapper fm;
    @Autowired DocumentListMapper lm;
    @Autowired UserInfoMapper um;
    @Autowired DocumentEntrustMapper em;
    @Autowired DocumentFormMapper dm;
    @Autowired DocumentFormVersionMapper vm;
    @Autowired DocumentListFileMapper lfm;
    @Autowired DocumentNumberMapper nm;
    @Autowired DocumentPluginsRegisterMapper prm;
    @Autowired DocumentRunLogMapper rlm;
    @Autowired DocumentSendToMapper stm;
    @Autowired DocumentSortMapper sm;
    @Autowired DocumentTemplateMapper tm;
    final String o = TestRows.newId();

    /** Flows F1 "Alpha flow" (form M1) and F2 "Beta flow"; documents r1 (F1, "Budget") and r2 (F2, "Memo"); users u1 u2. */
    @BeforeEach
    void data() {
        insert(fm, DocumentFlow.class, o, "flowId", "F1", "flowName", "Alpha flow", "formId", "M1");
        insert(fm, DocumentFlow.class, o, "flowId", "F2", "flowName", "Beta flow");
        insertDocumentList(lm, o, "r1", "F1", "Budget", "u1", "2024-01-01 00:00:00");
        insertDocumentList(lm, o, "r2", "F2", "Memo", "u1", "2024-01-02 00:00:00");
        insert(um, UserInfo.class, o, "accountId", "u1", "userName", "Ann");
        insert(um, UserInfo.class, o, "accountId", "u2", "userName", "Bob");
    }

    @Test
    void entrustsFormsVersionsNumbersPluginsAndTemplates() {
        insert(em, DocumentEntrust.class, o, "entrustId", "e1", "flowId", "F1", "accountId", "u1", "toAccountId", "u2");
        insert(em, DocumentEntrust.class, o, "entrustId", "e2", "flowId", "F2", "accountId", "u1", "toAccountId", "u2");
        assertEquals(1, em.isExist(o, "F1", "u1"));
        assertEquals(0, em.isExist(o, "F1", "u2"));
        assertColumnValues(em.getDocumentEntrustList(o, "u1", null), "entrustId", "e1", "e2");
        assertColumnValues(em.getDocumentEntrustList(o, "u1", "Alpha"), "toUserName", "Bob");
        assertEquals(List.of(), em.getDocumentEntrustList(o, "u2", null));

        insert(dm, DocumentForm.class, o, "formId", "M1", "formTitle", "Leave form", "mobileHtmlCode", "<p>");
        insert(dm, DocumentForm.class, o, "formId", "M2", "formTitle", "Trip form");
        assertColumnValues(dm.getDocumentFormList(o, null), "formId", "M1", "M2");
        assertColumnValues(dm.getDocumentFormList(o, "Trip"), "formId", "M2");
        assertColumnValues(dm.getDocumentFormSelectList(o), "formId", "M1", "M2");
        assertEquals(1, dm.isExistMoblieHtmlCode(o, "M1"));
        assertEquals(0, dm.isExistMoblieHtmlCode(o, "M2"));

        insert(vm, DocumentFormVersion.class, o, "versionId", "v1", "formId", "M1", "formTitle", "Leave 1");
        insert(vm, DocumentFormVersion.class, o, "versionId", "v2", "formId", "M1", "formTitle", "Leave 2");
        insert(vm, DocumentFormVersion.class, o, "versionId", "v3", "formId", "M2", "formTitle", "Trip 1");
        assertColumnValues(vm.getDocumentFormVersionList(o, "M1", null), "versionId", "v1", "v2");
        assertColumnValues(vm.getDocumentFormVersionList(o, "M1", "2"), "versionId", "v2");

        insert(nm, DocumentNumber.class, o, "numberId", "n1", "title", "Dispatch no");
        insert(nm, DocumentNumber.class, o, "numberId", "n2", "title", "Receipt no");
        assertColumnValues(nm.getDocumentNumberList(o, null), "numberId", "n1", "n2");
        assertColumnValues(nm.getDocumentNumberList(o, "Rec"), "numberId", "n2");
        assertColumnValues(nm.getDocumentNumberListForSelect(o), "numberId", "n1", "n2");

        insert(prm, DocumentPluginsRegister.class, o, "pluginsId", "p1", "className", "On", "status", "0");
        insert(prm, DocumentPluginsRegister.class, o, "pluginsId", "p2", "className", "Off", "status", "1");
        assertColumnValues(prm.getDocumentPluginsList(o), "pluginsId", "p1", "p2");
        assertColumnValues(prm.getDocumentPluginsListForProcess(o), "pluginsId", "p1");

        insert(tm, DocumentTemplate.class, o, "templateId", "t1", "title", "Red head", "flowId", "F1");
        insert(tm, DocumentTemplate.class, o, "templateId", "t2", "title", "Plain", "flowId", "F2");
        assertColumnValues(tm.getDocumentTemplateList(o, null), "templateId", "t1", "t2");
        assertColumnValues(tm.getDocumentTemplateList(o, "Red"), "flowName", "Alpha flow");
        assertColumnValues(tm.getDocumentTemplateListByFlowId(o, "F2"), "templateId", "t2");
    }

    @Test
    void queriesFiledDocumentsLogsAndWhatWasSentToMe() {
        insert(lfm, DocumentListFile.class, o, "fileId", "f1", "runId", "r1", "flowId", "F1", "sortId", "S1", "filingUser", "u1", "createTime", "2024-02-01 00:00:00");
        insert(lfm, DocumentListFile.class, o, "fileId", "f2", "runId", "r2", "flowId", "F2", "sortId", "S2", "filingUser", "u2", "createTime", "2024-03-01 00:00:00");
        assertColumnValues(lfm.getDocumentFileQueryList(o, null, null, null, null, null, null), "fileId", "f1", "f2");
        assertColumnValues(lfm.getDocumentFileQueryList(o, "S2", null, null, null, null, null), "fileId", "f2");
        assertColumnValues(lfm.getDocumentFileQueryList(o, null, "u1", null, null, null, null), "userName", "Ann");
        assertColumnValues(lfm.getDocumentFileQueryList(o, null, null, "F2", null, null, null), "fileId", "f2");
        assertColumnValues(lfm.getDocumentFileQueryList(o, null, null, null, "2024-02-15", null, null), "fileId", "f2");
        assertColumnValues(lfm.getDocumentFileQueryList(o, null, null, null, null, "2024-02-15", null), "fileId", "f1");
        assertColumnValues(lfm.getDocumentFileQueryList(o, null, null, null, null, null, "Bud"), "flowTitle", "Budget");

        insert(rlm, DocumentRunLog.class, o, "logId", "g1", "runId", "r1", "flowId", "F1", "logType", "1", "createUser", "u1", "createTime", "2024-02-01 00:00:00");
        insert(rlm, DocumentRunLog.class, o, "logId", "g2", "runId", "r2", "flowId", "F2", "logType", "2", "createUser", "u2", "createTime", "2024-03-01 00:00:00");
        assertColumnValues(rlm.getRunLogList(o, null, null, null, null, null, null, null, null), "logId", "g1", "g2");
        assertColumnValues(rlm.getRunLogList(o, "u2", null, null, null, null, null, null, null), "logId", "g2");
        assertColumnValues(rlm.getRunLogList(o, null, "2024-02-15", null, null, null, null, null, null), "logId", "g2");
        assertColumnValues(rlm.getRunLogList(o, null, null, "2024-02-15", null, null, null, null, null), "logId", "g1");
        assertColumnValues(rlm.getRunLogList(o, null, null, null, "F1", null, null, null, null), "logId", "g1");
        assertColumnValues(rlm.getRunLogList(o, null, null, null, null, "r2", null, null, null), "logId", "g2");
        assertColumnValues(rlm.getRunLogList(o, null, null, null, null, null, "Budg", null, null), "logId", "g1");
        assertColumnValues(rlm.getRunLogList(o, null, null, null, null, null, null, "2", null), "logId", "g2");
        assertColumnValues(rlm.getRunLogList(o, null, null, null, null, null, null, null, "M1"), "logId", "g1");

        insert(stm, DocumentSendTo.class, o, "sendToId", "s1", "runId", "r1", "accountId", "u2", "status", "0", "createUser", "u1", "createTime", "2024-02-01 00:00:00");
        insert(stm, DocumentSendTo.class, o, "sendToId", "s2", "runId", "r2", "accountId", "u2", "status", "1", "createUser", "u1", "createTime", "2024-03-01 00:00:00");
        insert(stm, DocumentSendTo.class, o, "sendToId", "s3", "runId", "r2", "accountId", "u1", "status", "0", "createUser", "u2", "createTime", "2024-03-01 00:00:00");
        insertDocumentList(lm, o, "r3", "F1", "Deleted", "u1", "2024-01-03 00:00:00", "delFlag", "1");
        insert(stm, DocumentSendTo.class, o, "sendToId", "s4", "runId", "r3", "accountId", "u2", "status", "0", "createUser", "u1", "createTime", "2024-02-01 00:00:00");
        assertColumnValues(stm.getSendToMeDocumentList(o, "u2", null, null, null, null, null), "sendToId", "s1", "s2");
        assertColumnValues(stm.getSendToMeDocumentList(o, "u2", "2024-02-15", null, null, null, null), "sendToId", "s2");
        assertColumnValues(stm.getSendToMeDocumentList(o, "u2", null, "2024-02-15", null, null, null), "sendToId", "s1");
        assertColumnValues(stm.getSendToMeDocumentList(o, "u2", null, null, "F2", null, null), "sendToId", "s2");
        assertColumnValues(stm.getSendToMeDocumentList(o, "u2", null, null, null, "0", null), "sendToId", "s1");
        assertColumnValues(stm.getSendToMeDocumentList(o, "u2", null, null, null, null, "Bud"), "flowTitle", "Budget");
        assertColumnValues(stm.getSendToMeDocumentListForMobile(o, "u2", 0), "sendToId", "s1", "s2");
        assertColumnValues(stm.getSendToMeDocumentListForMobile(o, "u2", 1), "sendToId", "s1");
    }

    @Test
    void buildsTheSortTrees() {
        insert(sm, DocumentSort.class, o, "sortId", "S1", "sortName", "Top", "levelId", "0", "sortNo", 1);
        insert(sm, DocumentSort.class, o, "sortId", "S2", "sortName", "Leaf", "levelId", "0", "sortNo", 2);
        insert(sm, DocumentSort.class, o, "sortId", "S3", "sortName", "Sub", "levelId", "S1", "sortNo", 1);
        insert(dm, DocumentForm.class, o, "formId", "M1", "formTitle", "Form in S2", "sortId", "S2");
        List<Map<String, Object>> top = sm.getDocumentSortTree(o, "0");
        assertColumnValues(top, "sortId", "S1", "S2");
        assertColumnValues(top, "isParent", "0", "1");
        assertColumnValues(sm.getDocumentSortTree(o, "S1"), "sortId", "S3");
        List<Map<String, Object>> forms = sm.getDocumentFormSortTree(o, "0");
        assertColumnValues(forms, "id", "S1", "S2");
        assertColumnValues(forms, "isParent", "1", "1");
        assertColumnValues(sm.getDocumentFormSortTree(o, "S2"), "id", "M1");
        assertColumnValues(sm.getDocumentFormSortTree(o, "S1"), "id", "S3");
    }
}
