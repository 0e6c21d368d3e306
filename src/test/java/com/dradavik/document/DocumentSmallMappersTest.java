package com.dradavik.document;

import static com.dradavik.document.Fx.*;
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
    final String o = Fx.uid();

    /** Flows F1 "Alpha flow" (form M1) and F2 "Beta flow"; documents r1 (F1, "Budget") and r2 (F2, "Memo"); users u1 u2. */
    @BeforeEach
    void data() {
        ins(fm, DocumentFlow.class, o, "flowId", "F1", "flowName", "Alpha flow", "formId", "M1");
        ins(fm, DocumentFlow.class, o, "flowId", "F2", "flowName", "Beta flow");
        list(lm, o, "r1", "F1", "Budget", "u1", "2024-01-01 00:00:00");
        list(lm, o, "r2", "F2", "Memo", "u1", "2024-01-02 00:00:00");
        ins(um, UserInfo.class, o, "accountId", "u1", "userName", "Ann");
        ins(um, UserInfo.class, o, "accountId", "u2", "userName", "Bob");
    }

    @Test
    void entrustsFormsVersionsNumbersPluginsAndTemplates() {
        ins(em, DocumentEntrust.class, o, "entrustId", "e1", "flowId", "F1", "accountId", "u1", "toAccountId", "u2");
        ins(em, DocumentEntrust.class, o, "entrustId", "e2", "flowId", "F2", "accountId", "u1", "toAccountId", "u2");
        assertEquals(1, em.isExist(o, "F1", "u1"));
        assertEquals(0, em.isExist(o, "F1", "u2"));
        has(em.getDocumentEntrustList(o, "u1", null), "entrustId", "e1", "e2");
        has(em.getDocumentEntrustList(o, "u1", "Alpha"), "toUserName", "Bob");
        assertEquals(List.of(), em.getDocumentEntrustList(o, "u2", null));

        ins(dm, DocumentForm.class, o, "formId", "M1", "formTitle", "Leave form", "mobileHtmlCode", "<p>");
        ins(dm, DocumentForm.class, o, "formId", "M2", "formTitle", "Trip form");
        has(dm.getDocumentFormList(o, null), "formId", "M1", "M2");
        has(dm.getDocumentFormList(o, "Trip"), "formId", "M2");
        has(dm.getDocumentFormSelectList(o), "formId", "M1", "M2");
        assertEquals(1, dm.isExistMoblieHtmlCode(o, "M1"));
        assertEquals(0, dm.isExistMoblieHtmlCode(o, "M2"));

        ins(vm, DocumentFormVersion.class, o, "versionId", "v1", "formId", "M1", "formTitle", "Leave 1");
        ins(vm, DocumentFormVersion.class, o, "versionId", "v2", "formId", "M1", "formTitle", "Leave 2");
        ins(vm, DocumentFormVersion.class, o, "versionId", "v3", "formId", "M2", "formTitle", "Trip 1");
        has(vm.getDocumentFormVersionList(o, "M1", null), "versionId", "v1", "v2");
        has(vm.getDocumentFormVersionList(o, "M1", "2"), "versionId", "v2");

        ins(nm, DocumentNumber.class, o, "numberId", "n1", "title", "Dispatch no");
        ins(nm, DocumentNumber.class, o, "numberId", "n2", "title", "Receipt no");
        has(nm.getDocumentNumberList(o, null), "numberId", "n1", "n2");
        has(nm.getDocumentNumberList(o, "Rec"), "numberId", "n2");
        has(nm.getDocumentNumberListForSelect(o), "numberId", "n1", "n2");

        ins(prm, DocumentPluginsRegister.class, o, "pluginsId", "p1", "className", "On", "status", "0");
        ins(prm, DocumentPluginsRegister.class, o, "pluginsId", "p2", "className", "Off", "status", "1");
        has(prm.getDocumentPluginsList(o), "pluginsId", "p1", "p2");
        has(prm.getDocumentPluginsListForProcess(o), "pluginsId", "p1");

        ins(tm, DocumentTemplate.class, o, "templateId", "t1", "title", "Red head", "flowId", "F1");
        ins(tm, DocumentTemplate.class, o, "templateId", "t2", "title", "Plain", "flowId", "F2");
        has(tm.getDocumentTemplateList(o, null), "templateId", "t1", "t2");
        has(tm.getDocumentTemplateList(o, "Red"), "flowName", "Alpha flow");
        has(tm.getDocumentTemplateListByFlowId(o, "F2"), "templateId", "t2");
    }

    @Test
    void queriesFiledDocumentsLogsAndWhatWasSentToMe() {
        ins(lfm, DocumentListFile.class, o, "fileId", "f1", "runId", "r1", "flowId", "F1", "sortId", "S1", "filingUser", "u1", "createTime", "2024-02-01 00:00:00");
        ins(lfm, DocumentListFile.class, o, "fileId", "f2", "runId", "r2", "flowId", "F2", "sortId", "S2", "filingUser", "u2", "createTime", "2024-03-01 00:00:00");
        has(lfm.getDocumentFileQueryList(o, null, null, null, null, null, null), "fileId", "f1", "f2");
        has(lfm.getDocumentFileQueryList(o, "S2", null, null, null, null, null), "fileId", "f2");
        has(lfm.getDocumentFileQueryList(o, null, "u1", null, null, null, null), "userName", "Ann");
        has(lfm.getDocumentFileQueryList(o, null, null, "F2", null, null, null), "fileId", "f2");
        has(lfm.getDocumentFileQueryList(o, null, null, null, "2024-02-15", null, null), "fileId", "f2");
        has(lfm.getDocumentFileQueryList(o, null, null, null, null, "2024-02-15", null), "fileId", "f1");
        has(lfm.getDocumentFileQueryList(o, null, null, null, null, null, "Bud"), "flowTitle", "Budget");

        ins(rlm, DocumentRunLog.class, o, "logId", "g1", "runId", "r1", "flowId", "F1", "logType", "1", "createUser", "u1", "createTime", "2024-02-01 00:00:00");
        ins(rlm, DocumentRunLog.class, o, "logId", "g2", "runId", "r2", "flowId", "F2", "logType", "2", "createUser", "u2", "createTime", "2024-03-01 00:00:00");
        has(rlm.getRunLogList(o, null, null, null, null, null, null, null, null), "logId", "g1", "g2");
        has(rlm.getRunLogList(o, "u2", null, null, null, null, null, null, null), "logId", "g2");
        has(rlm.getRunLogList(o, null, "2024-02-15", null, null, null, null, null, null), "logId", "g2");
        has(rlm.getRunLogList(o, null, null, "2024-02-15", null, null, null, null, null), "logId", "g1");
        has(rlm.getRunLogList(o, null, null, null, "F1", null, null, null, null), "logId", "g1");
        has(rlm.getRunLogList(o, null, null, null, null, "r2", null, null, null), "logId", "g2");
        has(rlm.getRunLogList(o, null, null, null, null, null, "Budg", null, null), "logId", "g1");
        has(rlm.getRunLogList(o, null, null, null, null, null, null, "2", null), "logId", "g2");
        has(rlm.getRunLogList(o, null, null, null, null, null, null, null, "M1"), "logId", "g1");

        ins(stm, DocumentSendTo.class, o, "sendToId", "s1", "runId", "r1", "accountId", "u2", "status", "0", "createUser", "u1", "createTime", "2024-02-01 00:00:00");
        ins(stm, DocumentSendTo.class, o, "sendToId", "s2", "runId", "r2", "accountId", "u2", "status", "1", "createUser", "u1", "createTime", "2024-03-01 00:00:00");
        ins(stm, DocumentSendTo.class, o, "sendToId", "s3", "runId", "r2", "accountId", "u1", "status", "0", "createUser", "u2", "createTime", "2024-03-01 00:00:00");
        has(stm.getSendToMeDocumentList(o, "u2", null, null, null, null, null), "sendToId", "s1", "s2");
        has(stm.getSendToMeDocumentList(o, "u2", "2024-02-15", null, null, null, null), "sendToId", "s2");
        has(stm.getSendToMeDocumentList(o, "u2", null, "2024-02-15", null, null, null), "sendToId", "s1");
        has(stm.getSendToMeDocumentList(o, "u2", null, null, "F2", null, null), "sendToId", "s2");
        has(stm.getSendToMeDocumentList(o, "u2", null, null, null, "0", null), "sendToId", "s1");
        has(stm.getSendToMeDocumentList(o, "u2", null, null, null, null, "Bud"), "flowTitle", "Budget");
        has(stm.getSendToMeDocumentListForMobile(o, "u2", 0), "sendToId", "s1", "s2");
        has(stm.getSendToMeDocumentListForMobile(o, "u2", 1), "sendToId", "s1");
    }

    @Test
    void buildsTheSortTrees() {
        ins(sm, DocumentSort.class, o, "sortId", "S1", "sortName", "Top", "levelId", "0", "sortNo", 1);
        ins(sm, DocumentSort.class, o, "sortId", "S2", "sortName", "Leaf", "levelId", "0", "sortNo", 2);
        ins(sm, DocumentSort.class, o, "sortId", "S3", "sortName", "Sub", "levelId", "S1", "sortNo", 1);
        ins(dm, DocumentForm.class, o, "formId", "M1", "formTitle", "Form in S2", "sortId", "S2");
        List<Map<String, Object>> top = sm.getDocumentSortTree(o, "0");
        has(top, "sortId", "S1", "S2");
        has(top, "isParent", "0", "1");
        has(sm.getDocumentSortTree(o, "S1"), "sortId", "S3");
        List<Map<String, Object>> forms = sm.getDocumentFormSortTree(o, "0");
        has(forms, "id", "S1", "S2");
        has(forms, "isParent", "1", "1");
        has(sm.getDocumentFormSortTree(o, "S2"), "id", "M1");
        has(sm.getDocumentFormSortTree(o, "S1"), "id", "S3");
    }
}
