package com.dradavik.document;

import com.dradavik.bean.document.DocumentForm;
import com.dradavik.bean.document.DocumentProcess;
import com.dradavik.mapper.document.DocumentTableMapper;
import com.dradavik.unit.document.DocumentTableBean;
import com.dradavik.unit.document.DocumentTemplateUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class DocumentTemplateUnitTest {
    @Autowired
    DocumentTableMapper tables;
    @Autowired
    JdbcTemplate jdbc;
    final DocumentTemplateUnit unit = new DocumentTemplateUnit();

    static String fields(List<DocumentTableBean> list) {
        return list.stream().map(b -> b.getName() + ":" + b.getxType() + ":" + b.getFieldName() + ":" + b.getModel()).sorted().collect(Collectors.joining("\n"));
    }

    String columns(String table) {
        return tables.getTableColumn(table).stream().map(c -> c.get("columnName") + " " + c.get("dataType")).collect(Collectors.joining(","));
    }

    @Test
    void parsesPcAndMobileTemplatesAndMobileHtmlRoundTrips() {
        DocumentFixture f = new DocumentFixture(null);
        List<DocumentTableBean> beans = f.beans();
        DocumentForm form = f.form(f.t, f.html());
        form.setMobileHtmlCode(unit.getDocumentMobileHtmlCode(beans));
        List<DocumentTableBean> pc = unit.getDocumentElement(form), mobile = unit.getDocumentMobileElement(form);
        assertEquals(fields(beans), fields(mobile));
        beans.add(DocumentFixture.bean("xsymbol", "sym", "", ""));
        assertEquals(fields(beans), fields(pc));
        assertEquals(Set.of("chk", "rad"), Set.of(pc.get(20).getName(), pc.get(21).getName()));
        DocumentTableBean title = mobile.stream().filter(b -> b.getName().equals("title")).findFirst().get();
        assertEquals("title dt text", title.getTitle() + " " + title.getDefaultvalue() + " " + title.getType());
        form.setMobileHtmlCode(" ");
        assertNull(unit.getDocumentMobileElement(form));
    }

    @Test
    void createAndAlterSqlRunOnMariaDb() {
        DocumentFixture f = new DocumentFixture(jdbc);
        DocumentForm form = f.form(f.t, f.html());
        String main = "D_" + f.t, child = "D_C_" + f.t + "_ITEMS";
        try {
            assertEquals(Set.of(main, child), f.createTables(tables, form).keySet());
            String cols = columns(main);
            assertTrue(cols.startsWith("ID int,TITLE text,MEMO text,MAC text,FET text,HTM text,"), cols);
            assertTrue(cols.endsWith(",SYM text,CHK text,RAD text,RUN_ID varchar,ORG_ID varchar") || cols.endsWith(",SYM text,RAD text,CHK text,RUN_ID varchar,ORG_ID varchar"), cols);
            assertFalse(cols.contains("ITEMS"));
            assertEquals("ID int,UNIQUE_ID varchar,NAME text,QTY text,RUN_ID varchar,ORG_ID varchar", columns(child));
            List<DocumentTableBean> more = new ArrayList<>(unit.getDocumentElement(form));
            more.add(DocumentFixture.bean("xinput", "extraNo", "", ""));
            more.get(more.size() - 1).setDataType("int");
            more.get(4).setModel("[{\"childName\":\"NAME\",\"childTitle\":\"n\"},{\"childName\":\"PRICE\",\"childTitle\":\"it's\"}]");
            Map<String, String> alter = unit.getAlterTableColumn(form, more, Map.of(main, tables.getTableColumn(main), child, tables.getTableColumn(child)));
            alter.forEach(tables::alterDocumentTable);
            assertTrue(columns(main).endsWith(",ORG_ID varchar,EXTRA_NO int"));
            assertTrue(columns(child).endsWith(",ORG_ID varchar,PRICE text"));
            assertEquals("", unit.getAlterTableColumn(form, more, Map.of(main, tables.getTableColumn(main), child, tables.getTableColumn(child))).get(main));
        } finally {
            jdbc.execute("DROP TABLE IF EXISTS " + main + ", " + child);
        }
    }

    @Test
    void getFormDataProcessListsTheShownColumns() {
        DocumentFixture f = new DocumentFixture(jdbc);
        DocumentForm form = f.form(f.t, f.html());
        DocumentProcess step = new DocumentProcess();
        step.setHideField("memo,fet");
        String cols = unit.getFormDataProcess(step, form);
        assertTrue(cols.startsWith("`TITLE` AS `title`,`MAC` AS `mac`,"), cols);
        assertFalse(cols.contains("MEMO") || cols.contains("FET"));
        try {
            f.createTables(tables, form);
            jdbc.update("INSERT INTO D_" + f.t + " (TITLE, MEMO, RUN_ID, ORG_ID) VALUES ('t', 'm', 'r', ?)", f.org);
            Map<String, Object> row = tables.getTableData(cols + "RUN_ID", "D_" + f.t, f.org, "r");
            assertEquals("t", row.get("title"));
            assertFalse(row.containsKey("memo"));
        } finally {
            jdbc.execute("DROP TABLE IF EXISTS D_" + f.t + ", D_C_" + f.t + "_ITEMS");
        }
    }
}
