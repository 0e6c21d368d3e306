/*
 * Integration tests for the smaller document mappers: entrusts, forms, form versions, numbers,
 * plugins, templates, filed documents, run logs, send-to lists and sort trees. Each test inserts
 * rows under a freshly generated orgId and checks one column of the results, first with every
 * filter null and then with filters that keep only some rows. The @BeforeEach rows supply the flow
 * name, document titles and user name that several queries join in. Because assertions compare
 * whole value lists, a query that returns extra rows or rows in another order fails.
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

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class DocumentSmallMappersTest {
    @Autowired DocumentFlowMapper documentFlowMapper;
    @Autowired DocumentListMapper documentListMapper;
    @Autowired UserInfoMapper userInfoMapper;
    @Autowired DocumentEntrustMapper documentEntrustMapper;
    @Autowired DocumentFormMapper documentFormMapper;
    @Autowired DocumentFormVersionMapper documentFormVersionMapper;
    @Autowired DocumentListFileMapper documentListFileMapper;
    @Autowired DocumentNumberMapper documentNumberMapper;
    @Autowired DocumentPluginsRegisterMapper documentPluginsRegisterMapper;
    @Autowired DocumentRunLogMapper documentRunLogMapper;
    @Autowired DocumentSendToMapper documentSendToMapper;
    @Autowired DocumentSortMapper documentSortMapper;
    @Autowired DocumentTemplateMapper documentTemplateMapper;
    /**
     * A new id per test instance keeps each test's rows apart from other tests and earlier runs.
     */
    final String orgId = TestRows.newId();

    /** Flow F1 "Alpha flow" (form M1); documents r1 (F1, "Budget") and r2 (F2, "Memo"); user u2 "Bob". */
    @BeforeEach
    void data() {
        // Only F1 has a flow row, so only rows on F1 can carry a joined flowName; r1 and r2 supply
        // the titles matched by title filters.
        insert(documentFlowMapper, DocumentFlow.class, orgId, "flowId", "F1", "flowName", "Alpha flow", "formId", "M1");
        insertDocumentList(documentListMapper, orgId, "r1", "F1", "Budget", "u1", "2024-01-01 00:00:00");
        insertDocumentList(documentListMapper, orgId, "r2", "F2", "Memo", "u1", "2024-01-02 00:00:00");
        // u2's user row is where joined user-name columns such as toUserName and userName come
        // from.
        insert(userInfoMapper, UserInfo.class, orgId, "accountId", "u2", "userName", "Bob");
    }

    @Test
    void entrustsFormsVersionsNumbersPluginsAndTemplates() {
        // Both entrusts hand u1's work to u2, one per flow, so a flow-name filter can tell them
        // apart.
        insert(documentEntrustMapper, DocumentEntrust.class, orgId, "entrustId", "e1", "flowId", "F1", "accountId", "u1", "toAccountId", "u2");
        insert(documentEntrustMapper, DocumentEntrust.class, orgId, "entrustId", "e2", "flowId", "F2", "accountId", "u1", "toAccountId", "u2");
        assertEquals(1, documentEntrustMapper.isExist(orgId, "F1", "u1"));
        assertColumnValues(documentEntrustMapper.getDocumentEntrustList(orgId, "u1", null), "entrustId", "e1", "e2");
        // The fragment matches F1's flow name, which leaves e1 and its target user's name.
        assertColumnValues(documentEntrustMapper.getDocumentEntrustList(orgId, "u1", "Alpha"), "toUserName", "Bob");

        // Only M1 has mobile HTML, so the existence check below returns 1 for M1 and 0 for M2.
        insert(documentFormMapper, DocumentForm.class, orgId, "formId", "M1", "formTitle", "Leave form", "mobileHtmlCode", "<p>");
        insert(documentFormMapper, DocumentForm.class, orgId, "formId", "M2", "formTitle", "Trip form");
        assertColumnValues(documentFormMapper.getDocumentFormList(orgId, null), "formId", "M1", "M2");
        assertColumnValues(documentFormMapper.getDocumentFormList(orgId, "Trip"), "formId", "M2");
        assertColumnValues(documentFormMapper.getDocumentFormSelectList(orgId), "formId", "M1", "M2");
        assertEquals(1, documentFormMapper.isExistMoblieHtmlCode(orgId, "M1"));
        assertEquals(0, documentFormMapper.isExistMoblieHtmlCode(orgId, "M2"));

        insert(documentFormVersionMapper, DocumentFormVersion.class, orgId, "versionId", "v1", "formId", "M1", "formTitle", "Leave 1");
        insert(documentFormVersionMapper, DocumentFormVersion.class, orgId, "versionId", "v2", "formId", "M1", "formTitle", "Leave 2");
        insert(documentFormVersionMapper, DocumentFormVersion.class, orgId, "versionId", "v3", "formId", "M2", "formTitle", "Trip 1");
        assertColumnValues(documentFormVersionMapper.getDocumentFormVersionList(orgId, "M1", null), "versionId", "v1", "v2");
        // The fragment "2" matches only the title of v2 among M1's versions.
        assertColumnValues(documentFormVersionMapper.getDocumentFormVersionList(orgId, "M1", "2"), "versionId", "v2");

        insert(documentNumberMapper, DocumentNumber.class, orgId, "numberId", "n1", "title", "Dispatch no");
        insert(documentNumberMapper, DocumentNumber.class, orgId, "numberId", "n2", "title", "Receipt no");
        assertColumnValues(documentNumberMapper.getDocumentNumberList(orgId, null), "numberId", "n1", "n2");
        // The fragment matches the title of n2 only.
        assertColumnValues(documentNumberMapper.getDocumentNumberList(orgId, "Rec"), "numberId", "n2");
        assertColumnValues(documentNumberMapper.getDocumentNumberListForSelect(orgId), "numberId", "n1", "n2");

        insert(documentPluginsRegisterMapper, DocumentPluginsRegister.class, orgId, "pluginsId", "p1", "className", "On", "status", "0");
        // p2 has status "1" and is left out of the list used for process steps, which returns only
        // p1.
        insert(documentPluginsRegisterMapper, DocumentPluginsRegister.class, orgId, "pluginsId", "p2", "className", "Off", "status", "1");
        assertColumnValues(documentPluginsRegisterMapper.getDocumentPluginsList(orgId), "pluginsId", "p1", "p2");
        assertColumnValues(documentPluginsRegisterMapper.getDocumentPluginsListForProcess(orgId), "pluginsId", "p1");

        insert(documentTemplateMapper, DocumentTemplate.class, orgId, "templateId", "t1", "title", "Red head", "flowId", "F1");
        insert(documentTemplateMapper, DocumentTemplate.class, orgId, "templateId", "t2", "title", "Plain", "flowId", "F2");
        assertColumnValues(documentTemplateMapper.getDocumentTemplateList(orgId, null), "templateId", "t1", "t2");
        // The title fragment keeps t1, whose flow F1 supplies the joined flow name.
        assertColumnValues(documentTemplateMapper.getDocumentTemplateList(orgId, "Red"), "flowName", "Alpha flow");
        // Filtering by F2 works even though F2 has no flow row.
        assertColumnValues(documentTemplateMapper.getDocumentTemplateListByFlowId(orgId, "F2"), "templateId", "t2");
    }

    @Test
    void queriesFiledDocumentsLogsAndWhatWasSentToMe() {
        // f1 and f2 differ in every filtered field: sort, filing user, flow, creation time and
        // document title.
        insert(documentListFileMapper, DocumentListFile.class, orgId, "fileId", "f1", "runId", "r1", "flowId", "F1", "sortId", "S1", "filingUser", "u1", "createTime", "2024-02-01 00:00:00");
        insert(documentListFileMapper, DocumentListFile.class, orgId, "fileId", "f2", "runId", "r2", "flowId", "F2", "sortId", "S2", "filingUser", "u2", "createTime", "2024-03-01 00:00:00");
        assertColumnValues(documentListFileMapper.getDocumentFileQueryList(orgId, null, null, null, null, null, null), "fileId", "f1", "f2");
        // Every filter matches f2 only; the user name is joined through f2's filing user u2.
        assertColumnValues(documentListFileMapper.getDocumentFileQueryList(orgId, "S2", "u2", "F2", "2024-02-15", "2024-03-15", "Memo"), "userName", "Bob");

        insert(documentRunLogMapper, DocumentRunLog.class, orgId, "logId", "g1", "runId", "r1", "flowId", "F1", "logType", "1", "createUser", "u1", "createTime", "2024-02-01 00:00:00");
        insert(documentRunLogMapper, DocumentRunLog.class, orgId, "logId", "g2", "runId", "r2", "flowId", "F2", "logType", "2", "createUser", "u2", "createTime", "2024-03-01 00:00:00");
        assertColumnValues(documentRunLogMapper.getRunLogList(orgId, null, null, null, null, null, null, null, null), "logId", "g1", "g2");
        // Every filter is set to a value that g1 matches and g2 does not.
        assertColumnValues(documentRunLogMapper.getRunLogList(orgId, "u1", "2024-01-15", "2024-02-15", "F1", "r1", "Budg", "1", "M1"), "logId", "g1");

        insert(documentSendToMapper, DocumentSendTo.class, orgId, "sendToId", "s1", "runId", "r1", "accountId", "u2", "status", "0", "createTime", "2024-02-01 00:00:00");
        insert(documentSendToMapper, DocumentSendTo.class, orgId, "sendToId", "s2", "runId", "r2", "accountId", "u2", "status", "1", "createTime", "2024-03-01 00:00:00");
        // s3 goes to u1 and so never shows in u2's lists.
        insert(documentSendToMapper, DocumentSendTo.class, orgId, "sendToId", "s3", "runId", "r2", "accountId", "u1", "status", "0", "createTime", "2024-03-01 00:00:00");
        insertDocumentList(documentListMapper, orgId, "r3", "F1", "Deleted", "u1", "2024-01-03 00:00:00", "delFlag", "1");
        // s4 goes to u2 but points at the deleted document r3; the expected lists show it is left
        // out.
        insert(documentSendToMapper, DocumentSendTo.class, orgId, "sendToId", "s4", "runId", "r3", "accountId", "u2", "status", "0", "createTime", "2024-02-01 00:00:00");
        assertColumnValues(documentSendToMapper.getSendToMeDocumentList(orgId, "u2", null, null, null, null, null), "sendToId", "s1", "s2");
        // The date range, flow F1, status "0" and title fragment keep only s1, whose title is
        // joined from r1.
        assertColumnValues(documentSendToMapper.getSendToMeDocumentList(orgId, "u2", "2024-01-15", "2024-02-15", "F1", "0", "Bud"), "flowTitle", "Budget");
        // The mobile list returns the same s1 and s2 as the desktop list with no filters.
        assertColumnValues(documentSendToMapper.getSendToMeDocumentListForMobile(orgId, "u2", 0), "sendToId", "s1", "s2");
    }

    @Test
    void buildsTheSortTrees() {
        insert(documentSortMapper, DocumentSort.class, orgId, "sortId", "S1", "sortName", "Top", "levelId", "0", "sortNo", 1);
        insert(documentSortMapper, DocumentSort.class, orgId, "sortId", "S2", "sortName", "Leaf", "levelId", "0", "sortNo", 2);
        // S3's levelId points at S1, so it is a child of S1, while S1 and S2 sit at level "0".
        insert(documentSortMapper, DocumentSort.class, orgId, "sortId", "S3", "sortName", "Sub", "levelId", "S1", "sortNo", 1);
        // The form is filed under S2, giving the form tree a leaf under that sort.
        insert(documentFormMapper, DocumentForm.class, orgId, "formId", "M1", "formTitle", "Form in S2", "sortId", "S2");
        List<Map<String, Object>> top = documentSortMapper.getDocumentSortTree(orgId, "0");
        assertColumnValues(top, "sortId", "S1", "S2");
        assertColumnValues(top, "isParent", "0", "1");
        List<Map<String, Object>> forms = documentSortMapper.getDocumentFormSortTree(orgId, "0");
        // The form tree names its key column id rather than sortId.
        assertColumnValues(forms, "id", "S1", "S2");
        assertColumnValues(forms, "isParent", "1", "1");
        // Under S2 the form tree lists the form itself, keyed by its formId.
        assertColumnValues(documentSortMapper.getDocumentFormSortTree(orgId, "S2"), "id", "M1");
    }
}
