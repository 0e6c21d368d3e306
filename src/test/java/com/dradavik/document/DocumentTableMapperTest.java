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
    static final String FIELDS = "<input xtype=\"xinput\" name=\"docTitle\" title=\"Title\" datatype=\"VAR\"><textarea xtype=\"xtextarea\" name=\"remark\" title=\"O'Neil\"></textarea>";
    @Autowired DocumentTableMapper m;
    @Autowired DocumentOptService opt;
    @Autowired DocumentListMapper lm;
    @Autowired JdbcTemplate jdbc;
    final String o = TestRows.newId();
    final String t = "T" + TestRows.newId().replace("-", "").toUpperCase();
    final String d = "D_" + t;

    @AfterEach
    void drop() {
        jdbc.execute("DROP TABLE IF EXISTS " + d);
    }

    private void build(String html) {
        DocumentForm form = new DocumentForm();
        form.setTableName(t);
        form.setHtmlCode(html);
        DocumentTemplateUnit unit = new DocumentTemplateUnit();
        unit.getCreateTableSql(form, unit.getDocumentElement(form)).forEach(m::createDocumentTable);
    }

    @Test
    void savesReadsAndQueriesFormData() {
        build(FIELDS + "<input xtype=\"xinput\" name=\"amount\" datatype=\"INT\">");
        assertEquals(1, m.insertFormData(d, "r1", o));
        assertEquals(1, m.insertFormDataKVList(d, List.of("RUN_ID", "ORG_ID", "DOC_TITLE"), List.of("r2", o, "Second")));
        DocumentProcess p = new DocumentProcess();
        p.setWriterField("docTitle,amount,");
        String vk = opt.getFormDataVk(Map.of("docTitle", "It's", "amount", "5", "remark", "not writable"), p);
        assertEquals(1, m.saveFormData(d, vk, o, "r1"));
        assertEquals(1, m.saveFormData(d, opt.getFormDataVk(Map.of(), p), o, "r1"));
        Map<String, Object> row = m.getTableData("*", d, o, "r1");
        assertEquals(List.of("It's", 5, "r1", o), List.of(row.get("DOC_TITLE"), row.get("AMOUNT"), row.get("RUN_ID"), row.get("ORG_ID")));
        assertNull(row.get("REMARK"));
        assertColumnValues(m.getTableDatas("DOC_TITLE", d, o, "r2"), "DOC_TITLE", "Second");
        assertColumnValues(m.getTableDataList("RUN_ID", d, o, " AND AMOUNT = 5"), "RUN_ID", "r1");
        insertDocumentList(lm, o, "r1", "F1", "Budget", "u1", "2024-01-01");
        insertDocumentList(lm, o, "r2", "F2", "Memo", "u1", "2024-01-02");
        assertColumnValues(m.queryDocumentFormData(o, "DOC_TITLE", d, "", null, null), "DOC_TITLE", "It's", "Second");
        assertColumnValues(m.queryDocumentFormData(o, "DOC_TITLE", d, "", "F2", null), "DOC_TITLE", "Second");
        assertColumnValues(m.queryDocumentListByFormData(o, d, " AND AMOUNT = 5", null, null, null), "runId", "r1");
        assertColumnValues(m.queryDocumentListByFormData(o, d, "", "Mem", null, null), "runId", "r2");
        assertEquals(List.of(), m.queryDocumentListByFormData(o, d, "", null, "F3", null));
        assertEquals(2, m.deleteDocumentTableData(o, d));
        assertNull(m.getTableData("*", d, o, "r1"));
    }
}
