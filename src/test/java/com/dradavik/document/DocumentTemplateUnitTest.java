/*
 * Tests DocumentTemplateUnit: parsing form HTML into DocumentTableBean lists, writing mobile HTML
 * from beans and parsing it back, and generating create and alter table SQL that is then run
 * against the database. The tests compare bean lists through an order-independent signature and
 * table layouts through the column list getTableColumn returns. Tests that create tables drop both
 * the main and the child table in finally, so a failed assertion leaves nothing behind.
 */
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

import org.jsoup.Jsoup;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class DocumentTemplateUnitTest {
    @Autowired
    DocumentTableMapper documentTableMapper;
    @Autowired
    JdbcTemplate jdbcTemplate;
    final DocumentTemplateUnit documentTemplateUnit = new DocumentTemplateUnit();

    /**
     * Sorting the joined name, xType, fieldName and model signatures makes the comparison ignore
     * the order in which parsers return beans.
     */
    static String fields(List<DocumentTableBean> list) {
        return list.stream().map(documentTableBean -> documentTableBean.getName() + ":" + documentTableBean.getxType() + ":" + documentTableBean.getFieldName() + ":" + documentTableBean.getModel()).sorted().collect(Collectors.joining("\n"));
    }

    /**
     * Keeps the database's column order, so callers can assert on prefixes and suffixes.
     */
    String columns(String tableName) {
        return documentTableMapper.getTableColumn(tableName).stream().map(column -> column.get("columnName") + " " + column.get("dataType")).collect(Collectors.joining(","));
    }

    @Test
    void parsesPcAndMobileTemplatesAndMobileHtmlRoundTrips() {
        // No JdbcTemplate is given because this test creates no tables.
        DocumentFixture fixture = new DocumentFixture(null);
        List<DocumentTableBean> beans = fixture.beans();
        DocumentForm form = fixture.form(fixture.tableName, fixture.html());
        form.setMobileHtmlCode(documentTemplateUnit.getDocumentMobileHtmlCode(beans));
        List<DocumentTableBean> pcElements = documentTemplateUnit.getDocumentElement(form), mobileElements = documentTemplateUnit.getDocumentMobileElement(form);
        assertEquals(fields(beans), fields(mobileElements));
        // The PC parse also yields the xsymbol field that the mobile round trip lacks, so it is
        // added before comparing.
        beans.add(DocumentFixture.bean("xsymbol", "sym", "", ""));
        assertEquals(fields(beans), fields(pcElements));
        // chk and rad take positions 20 and 21 in either order.
        assertEquals(Set.of("chk", "rad"), Set.of(pcElements.get(20).getName(), pcElements.get(21).getName()));
        DocumentTableBean title = mobileElements.stream().filter(documentTableBean -> documentTableBean.getName().equals("title")).findFirst().get();
        assertEquals("title dt text", title.getTitle() + " " + title.getDefaultvalue() + " " + title.getType());
        // Blank mobile HTML makes the mobile parser return null rather than an empty list.
        form.setMobileHtmlCode(" ");
        assertNull(documentTemplateUnit.getDocumentMobileElement(form));
    }

    @Test
    void mobileHtmlKeepsQuotesMarkupDefaultsAndTheCheckedOption() {
        // Quotes, markup in defaults and titles, and a checked option with a quote in its value
        // all have to survive the mobile round trip.
        List<DocumentTableBean> beans = List.of(DocumentFixture.bean("xinput", "said", "", "it's <b>"), DocumentFixture.bean("xhtml", "block", "", "def"),
                DocumentFixture.bean("xselect", "pick", "[{\"vals\":\"x'y\",\"option\":\"X\",\"checked\":true}]", ""));
        beans.get(0).setTitle("O'Brien <i>");
        DocumentForm form = new DocumentForm();
        form.setMobileHtmlCode(documentTemplateUnit.getDocumentMobileHtmlCode(beans));
        List<DocumentTableBean> parsed = documentTemplateUnit.getDocumentMobileElement(form);
        // The select's default comes back empty, while its model, checked flag included, is kept
        // unchanged.
        assertEquals(List.of("it's <b>", "def", "", "O'Brien <i>", beans.get(2).getModel()),
                List.of(parsed.get(0).getDefaultvalue(), parsed.get(1).getDefaultvalue(), parsed.get(2).getDefaultvalue(), parsed.get(0).getTitle(), parsed.get(2).getModel()));
        assertEquals("x'y", Jsoup.parse(form.getMobileHtmlCode()).select("select[name=pick] option[selected]").val());
    }

    @Test
    void createAndAlterSqlRunOnMariaDb() {
        DocumentFixture fixture = new DocumentFixture(jdbcTemplate);
        DocumentForm form = fixture.form(fixture.tableName, fixture.html());
        String main = "D_" + fixture.tableName, child = "D_C_" + fixture.tableName + "_ITEMS";
        try {
            // The returned map is keyed by table name, so its keys prove both tables were created.
            assertEquals(Set.of(main, child), fixture.createTables(documentTableMapper, form).keySet());
            String mainColumns = columns(main);
            assertTrue(mainColumns.startsWith("ID int,TITLE text,MEMO text,MAC text,FET text,HTM text,"), mainColumns);
            // CHK and RAD may come in either order, so both endings are accepted.
            assertTrue(mainColumns.endsWith(",SYM text,CHK text,RAD text,RUN_ID varchar,ORG_ID varchar") || mainColumns.endsWith(",SYM text,RAD text,CHK text,RUN_ID varchar,ORG_ID varchar"), mainColumns);
            // The field holding child rows becomes a child table, not a column of the main table.
            assertFalse(mainColumns.contains("ITEMS"));
            assertEquals("ID int,UNIQUE_ID varchar,NAME text,QTY text,RUN_ID varchar,ORG_ID varchar", columns(child));
            List<DocumentTableBean> more = new ArrayList<>(documentTemplateUnit.getDocumentElement(form));
            more.add(DocumentFixture.bean("xinput", "extraNo", "", ""));
            more.get(more.size() - 1).setDataType("int");
            // The bean at index 4 defines the child table's columns; adding PRICE there should add
            // one child column.
            more.get(4).setModel("[{\"childName\":\"NAME\",\"childTitle\":\"n\"},{\"childName\":\"PRICE\",\"childTitle\":\"it's\"}]");
            // Alter SQL comes from comparing the bean list with each table's current columns.
            Map<String, String> alter = documentTemplateUnit.getAlterTableColumn(form, more, Map.of(main, documentTableMapper.getTableColumn(main), child, documentTableMapper.getTableColumn(child)));
            alter.forEach(documentTableMapper::alterDocumentTable);
            // New columns are appended after the existing ones, with the int type set on the new
            // bean.
            assertTrue(columns(main).endsWith(",ORG_ID varchar,EXTRA_NO int"));
            assertTrue(columns(child).endsWith(",ORG_ID varchar,PRICE text"));
            // Once applied, a second comparison finds nothing left to add to the main table and
            // yields an empty string.
            assertEquals("", documentTemplateUnit.getAlterTableColumn(form, more, Map.of(main, documentTableMapper.getTableColumn(main), child, documentTableMapper.getTableColumn(child))).get(main));
        } finally {
            jdbcTemplate.execute("DROP TABLE IF EXISTS " + main + ", " + child);
        }
    }

    @Test
    void getFormDataProcessListsTheShownColumns() {
        DocumentFixture fixture = new DocumentFixture(jdbcTemplate);
        DocumentForm form = fixture.form(fixture.tableName, fixture.html());
        DocumentProcess step = new DocumentProcess();
        // Hidden fields are named in lower case and comma-separated.
        step.setHideField("memo,fet");
        String shownColumns = documentTemplateUnit.getFormDataProcess(step, form);
        // Each shown column is written as the backticked column name aliased to its field name,
        // with a trailing comma, which is why RUN_ID can be appended directly below.
        assertTrue(shownColumns.startsWith("`TITLE` AS `title`,`MAC` AS `mac`,"), shownColumns);
        assertFalse(shownColumns.contains("MEMO") || shownColumns.contains("FET"));
        try {
            fixture.createTables(documentTableMapper, form);
            jdbcTemplate.update("INSERT INTO D_" + fixture.tableName + " (TITLE, MEMO, RUN_ID, ORG_ID) VALUES ('t', 'm', 'r', ?)", fixture.orgId);
            Map<String, Object> row = documentTableMapper.getTableData(shownColumns + "RUN_ID", "D_" + fixture.tableName, fixture.orgId, "r");
            assertEquals("t", row.get("title"));
            // The hidden MEMO column has a value in the row but is never selected.
            assertFalse(row.containsKey("memo"));
        } finally {
            jdbcTemplate.execute("DROP TABLE IF EXISTS D_" + fixture.tableName + ", D_C_" + fixture.tableName + "_ITEMS");
        }
    }
}
