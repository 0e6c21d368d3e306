package com.dradavik.document;

import static com.dradavik.document.Fx.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dradavik.bean.document.*;
import com.dradavik.mapper.document.*;
import com.dradavik.service.document.DocumentOptService;
import com.dradavik.unit.document.DocumentTemplateUnit;

import java.util.HashMap;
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
    static final String ITEMS = "<img xtype=\"xlist\" name=\"items\" model='[{\"childName\":\"ITEM\",\"childTitle\":\"Item\"}%s]'>";
    @Autowired DocumentTableMapper m;
    @Autowired DocumentOptService opt;
    @Autowired DocumentListMapper lm;
    @Autowired JdbcTemplate jdbc;
    final String o = Fx.uid();
    final String t = "T" + Fx.uid().replace("-", "").toUpperCase();
    final String d = "D_" + t;
    final String c = "D_C_" + t + "_ITEMS";

    @AfterEach
    void drop() {
        jdbc.execute("DROP TABLE IF EXISTS " + d + ", " + c);
    }

    private void build(String html) {
        DocumentForm form = new DocumentForm();
        form.setTableName(t);
        form.setHtmlCode(html);
        DocumentTemplateUnit unit = new DocumentTemplateUnit();
        Map<String, List<Map<String, Object>>> cols = new HashMap<>();
        for (String table : List.of(d, c)) {
            cols.put(table, m.getTableColumn(table));
        }
        Map<String, String> sql = m.tableIsExist(d) == null ? unit.getCreateTableSql(form, unit.getDocumentElement(form))
                : unit.getAlterTableColumn(form, unit.getDocumentElement(form), cols);
        sql.forEach((table, columns) -> {
            if (m.tableIsExist(table) == null) {
                m.createDocumentTable(table, columns);
            } else if (!columns.isEmpty()) {
                m.alterDocumentTable(table, columns);
            }
        });
    }

    @Test
    void createsAndAltersAFormsTables() {
        assertNull(m.tableIsExist(d));
        build(FIELDS + String.format(ITEMS, ""));
        assertEquals(d, m.tableIsExist(d));
        has(m.getTableColumn(d), "columnName", "DOC_TITLE", "ID", "ORG_ID", "REMARK", "RUN_ID");
        assertTrue(m.getTableColumn(d).contains(Map.of("columnName", "REMARK", "dataType", "text", "columnComment", "O'Neil")));
        has(m.getTableColumn(c), "columnName", "ID", "ITEM", "ORG_ID", "RUN_ID", "UNIQUE_ID");
        build(FIELDS + "<input xtype=\"xinput\" name=\"amount\" datatype=\"INT\">" + String.format(ITEMS, ",{\"childName\":\"QTY\",\"childTitle\":\"Qty\"}"));
        has(m.getTableColumn(d), "columnName", "AMOUNT", "DOC_TITLE", "ID", "ORG_ID", "REMARK", "RUN_ID");
        has(m.getTableColumn(c), "columnName", "ID", "ITEM", "ORG_ID", "QTY", "RUN_ID", "UNIQUE_ID");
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
        has(m.getTableDatas("DOC_TITLE", d, o, "r2"), "DOC_TITLE", "Second");
        has(m.getTableDataList("RUN_ID", d, o, " AND AMOUNT = 5"), "RUN_ID", "r1");
        list(lm, o, "r1", "F1", "Budget", "u1", "2024-01-01");
        list(lm, o, "r2", "F2", "Memo", "u1", "2024-01-02");
        has(m.queryDocumentFormData(o, "DOC_TITLE", d, "", null, null), "DOC_TITLE", "It's", "Second");
        has(m.queryDocumentFormData(o, "DOC_TITLE", d, "", "F2", null), "DOC_TITLE", "Second");
        has(m.queryDocumentListByFormData(o, d, " AND AMOUNT = 5", null, null, null), "runId", "r1");
        has(m.queryDocumentListByFormData(o, d, "", "Mem", null, null), "runId", "r2");
        assertEquals(List.of(), m.queryDocumentListByFormData(o, d, "", null, "F3", null));
        assertEquals(2, m.deleteDocumentTableData(o, d));
        assertNull(m.getTableData("*", d, o, "r1"));
    }

    private static Map<String, Object> item(String uniqueId, String item, String qty) {
        return Map.of("UNIQUE_ID", uniqueId, "ITEM", item, "QTY", qty);
    }

    @Test
    void savesReadsClearsAndDeletesChildRows() {
        build(FIELDS + String.format(ITEMS, ",{\"childName\":\"QTY\",\"childTitle\":\"Qty\"}"));
        String u1 = opt.saveChildTableData(c, o, "r1", item("", "pen", "2"));
        String u2 = opt.saveChildTableData(c, o, "r1", item("", "ink", "1"));
        opt.saveChildTableData(c, o, "r2", item("", "cap", "1"));
        assertEquals(1, m.isExistChildTable(c, o, "r1", u1));
        assertEquals(0, m.isExistChildTable(c, o, "r2", u1));
        assertEquals(u1, opt.saveChildTableData(c, o, "r1", item(u1, "pencil", "3")));
        assertEquals(Map.of("ITEM", "pencil", "QTY", "3"), m.getOneChildTable("ITEM,QTY", c, o, "r1", u1));
        has(m.getChildTable("ITEM", c, o, "r1"), "ITEM", "ink", "pencil");
        assertEquals(col(List.of(Map.of("u", u1), Map.of("u", u2)), "u"), col(m.getAllFieldsChildTable(c, o, "r1"), "UNIQUE_ID"));
        assertEquals(1, m.clearChildTableData(c, o, "r1", List.of(u1)));
        has(m.getChildTable("ITEM", c, o, "r1"), "ITEM", "pencil");
        assertEquals(1, m.deleteChildTable(c, o, "r1", u1));
        assertEquals(0, m.isExistChildTable(c, o, "r1", u1));
        assertEquals(1, m.deleteAllChildTable(c, o, "r2"));
        assertEquals(List.of(), m.getAllFieldsChildTable(c, o, "r2"));
    }
}
