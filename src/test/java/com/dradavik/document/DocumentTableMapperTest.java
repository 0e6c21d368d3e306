/*
 * Builds a real form data table from form HTML with DocumentTemplateUnit and checks that
 * DocumentTableMapper can insert, update, read, query and delete rows in it. Updates go through
 * DocumentOptService.getFormDataVk, which keeps only fields named in the step's writer list.
 * Queries that join the document list need the document rows inserted midway through the test.
 * Each instance gets its own table name, and @AfterEach drops the table whether or not the test
 * passed.
 */
package com.dradavik.document;

import static com.dradavik.document.TestRows.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dradavik.bean.document.*;
import com.dradavik.mapper.document.*;
import com.dradavik.service.document.DocumentOptService;
import com.dradavik.unit.document.DocumentTemplateUnit;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class DocumentTableMapperTest {
    /**
     * The remark title contains a single quote, so table creation must cope with quoting in field
     * metadata.
     */
    static final String FIELDS = "<input xtype=\"xinput\" name=\"docTitle\" title=\"Title\" datatype=\"VAR\"><textarea xtype=\"xtextarea\" name=\"remark\" title=\"O'Neil\"></textarea>";
    @Autowired DocumentTableMapper documentTableMapper;
    @Autowired DocumentOptService documentOptService;
    @Autowired DocumentListMapper documentListMapper;
    @Autowired JdbcTemplate jdbcTemplate;
    final String orgId = TestRows.newId();
    /**
     * A random, dash-free, upper-case name keeps parallel or repeated runs from sharing a table;
     * the mapper calls below use it with the D_ prefix added.
     */
    final String tableName = "T" + TestRows.newId().replace("-", "").toUpperCase();
    final String documentTableName = "D_" + tableName;

    @AfterEach
    void drop() {
        jdbcTemplate.execute("DROP TABLE IF EXISTS " + documentTableName);
    }

    private void build(String htmlCode) {
        DocumentForm form = new DocumentForm();
        form.setTableName(tableName);
        form.setHtmlCode(htmlCode);
        DocumentTemplateUnit unit = new DocumentTemplateUnit();
        // Each result of getCreateTableSql is handed to createDocumentTable, creating the table
        // that documentTableName names.
        unit.getCreateTableSql(form, unit.getDocumentElement(form)).forEach(documentTableMapper::createDocumentTable);
    }

    @Test
    void savesReadsAndQueriesFormData() {
        build(FIELDS + "<input xtype=\"xinput\" name=\"amount\" datatype=\"INT\">");
        // insertFormData adds a row for r1 that holds only its run and org ids, ready for
        // saveFormData to fill in.
        assertEquals(1, documentTableMapper.insertFormData(documentTableName, "r1", orgId));
        // Column names and values are parallel lists: r2 gets RUN_ID, ORG_ID and DOC_TITLE.
        assertEquals(1, documentTableMapper.insertFormDataKVList(documentTableName, List.of("RUN_ID", "ORG_ID", "DOC_TITLE"), List.of("r2", orgId, "Second")));
        DocumentProcess documentProcess = new DocumentProcess();
        // The writer list ends with a comma, and remark is absent, so remark's value must not be
        // written.
        documentProcess.setWriterField("docTitle,amount,");
        String formDataVk = documentOptService.getFormDataVk(Map.of("docTitle", "It's", "amount", "5", "remark", "not writable"), documentProcess);
        assertEquals(1, documentTableMapper.saveFormData(documentTableName, formDataVk, orgId, "r1"));
        // With no input values the save still reports one row for r1, and the check below shows
        // the earlier values survive.
        assertEquals(1, documentTableMapper.saveFormData(documentTableName, documentOptService.getFormDataVk(Map.of(), documentProcess), orgId, "r1"));
        Map<String, Object> row = documentTableMapper.getTableData("*", documentTableName, orgId, "r1");
        // AMOUNT comes back as the integer 5 because its column was declared INT; the quote in the
        // title survives the round trip.
        assertEquals(List.of("It's", 5, "r1", orgId), List.of(row.get("DOC_TITLE"), row.get("AMOUNT"), row.get("RUN_ID"), row.get("ORG_ID")));
        assertColumnValues(documentTableMapper.getTableDatas("DOC_TITLE", documentTableName, orgId, "r2"), "DOC_TITLE", "Second");
        // The last argument is a raw SQL fragment appended to the where clause.
        assertColumnValues(documentTableMapper.getTableDataList("RUN_ID", documentTableName, orgId, " AND AMOUNT = 5"), "RUN_ID", "r1");
        // The document-list rows give the form rows a flow and a title for the joins below.
        insertDocumentList(documentListMapper, orgId, "r1", "F1", "Budget", "u1", "2024-01-01");
        insertDocumentList(documentListMapper, orgId, "r2", "F2", "Memo", "u1", "2024-01-02");
        assertColumnValues(documentTableMapper.queryDocumentFormData(orgId, "DOC_TITLE", documentTableName, "", null, null), "DOC_TITLE", "It's", "Second");
        assertColumnValues(documentTableMapper.queryDocumentFormData(orgId, "DOC_TITLE", documentTableName, "", "F2", null), "DOC_TITLE", "Second");
        assertColumnValues(documentTableMapper.queryDocumentListByFormData(orgId, documentTableName, " AND AMOUNT = 5", null, null, null), "runId", "r1");
        assertColumnValues(documentTableMapper.queryDocumentListByFormData(orgId, documentTableName, "", "Mem", null, null), "runId", "r2");
        // No document uses flow F3, so the join returns nothing.
        assertEquals(List.of(), documentTableMapper.queryDocumentListByFormData(orgId, documentTableName, "", null, "F3", null));
        // Both form rows of this org are removed.
        assertEquals(2, documentTableMapper.deleteDocumentTableData(orgId, documentTableName));
    }
}
