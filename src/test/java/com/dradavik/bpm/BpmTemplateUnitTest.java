/*
 * Checks that the template parser finds every field in the desktop and mobile templates, that
 * mobile html rebuilt from parsed fields parses back the same, that the generated CREATE and ALTER
 * statements run on the database, and that the per-step select list leaves out hidden fields.
 * Field lists are compared as sets of signatures, so order does not matter.
 */
package com.dradavik.bpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dradavik.bean.bpm.BpmForm;
import com.dradavik.bean.bpm.BpmProcess;
import com.dradavik.service.bpm.BpmTableService;
import com.dradavik.unit.bpm.BpmTableBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BpmTemplateUnitTest extends BpmFixture {
    @Autowired
    BpmTableService bpmTableService;

    /**
     * Joins name, fieldName, type, model and default with a bar, for example
     * title|TITLE|xinput|null|defT.
     */
    static Set<String> signature(List<BpmTableBean> fields) {
        return fields.stream().map(field -> field.getName() + "|" + field.getFieldName() + "|" + field.getxType() + "|" + field.getModel() + "|" + field.getDefaultvalue())
                .collect(Collectors.toSet());
    }

    /**
     * Reads one key, such as columnName or dataType, from each column description in table order.
     */
    List<Object> columns(String table, String key) {
        return documentTableMapper.getTableColumn(table).stream().map(column -> column.get(key)).collect(Collectors.toList());
    }

    @Test
    void parsesPcAndMobileTemplatesAndRebuildsTheMobileForm() {
        BpmForm bpmForm = row(BpmForm.class, "bpm_form", "form_id", form);
        List<BpmTableBean> pcFields = bpmTemplateUnit.getBpmElement(bpmForm);
        Map<String, String> types = pcFields.stream().collect(Collectors.toMap(BpmTableBean::getName, BpmTableBean::getxType));
        // Twenty-one generated fields plus the hand-added sym give 22 distinct names.
        assertEquals(22, types.size());
        assertEquals(List.of("xcheckbox", "xradio", "xsymbol", "xlist", "DOC_NO"),
                List.of(types.get("tags"), types.get("grade"), types.get("sym"), types.get("items"), pcFields.get(17).getFieldName()));
        // Parsing the mobile template gives the same fields as the desktop one, since the fixture
        // stored the same html in both.
        assertEquals(signature(pcFields), signature(bpmTemplateUnit.getBpmMobileElement(bpmForm)));
        // Mobile html rebuilt from the parsed fields leaves out xsymbol, so only sym's signature
        // goes missing.
        bpmForm.setMobileHtmlCode(bpmTemplateUnit.getBpmMobileHtmlCode(pcFields));
        Set<String> rebuilt = signature(pcFields);
        rebuilt.removeIf(fieldSignature -> fieldSignature.startsWith("sym|"));
        assertEquals(rebuilt, signature(bpmTemplateUnit.getBpmMobileElement(bpmForm)));
    }

    @Test
    void createAndAlterSqlRunOnMariaDb() {
        // The main table holds ID, one column per field except the xlist one, and RUN_ID and
        // ORG_ID: 24 columns in all.
        assertEquals(Set.of("ID", "TITLE", "SECRET", "MEMO", "CREATOR", "FETCHED", "BLOCK", "RICH", "COLOR", "TAGS", "GRADE", "TOTAL", "LINKED", "FILES",
                "PAGE", "GRID", "PICK", "BAR", "QR", "DOC_NO", "SYM", "SEAL", "RUN_ID", "ORG_ID"), Set.copyOf(columns("B_" + tableName, "columnName")));
        String child = "B_C_" + tableName + "_ITEMS";
        // The xlist field gets its own table, named B_C_ plus the table name plus the field name,
        // with ID, UNIQUE_ID, one column per child (C1) and the run and org keys.
        assertEquals(List.of("ID", "UNIQUE_ID", "C1", "RUN_ID", "ORG_ID"), columns(child, "columnName"));
        BpmForm bpmForm = new BpmForm();
        bpmForm.setTableName(tableName);
        // The template stores the list model with escaped quotes, so the replace must match &quot;
        // to add child C2; the two new inputs test an int type with an apostrophe in its title and
        // a VAR type.
        bpmForm.setHtmlCode(html.replace("&quot;c1&quot;}", "&quot;c1&quot;},{&quot;childName&quot;:&quot;C2&quot;,&quot;childTitle&quot;:&quot;c2&quot;}")
                + "<input xtype='xinput' name='extraNum' datatype='int' title=\"it's\"><input xtype='xinput' name='extraVar' datatype='VAR'>");
        Map<String, List<Map<String, Object>>> columnMap = new HashMap<>();
        tables.forEach(table -> columnMap.put(table, documentTableMapper.getTableColumn(table)));
        // Given each table's current columns, only missing columns come back, as one clause string
        // per table: the apostrophe is doubled, int maps to int(11), VAR to varchar(255), and a
        // child column to text.
        Map<String, String> alter = bpmTemplateUnit.getAlterTableColumn(bpmForm, bpmTemplateUnit.getBpmElement(bpmForm), columnMap);
        assertEquals(Map.of("B_" + tableName, "`EXTRA_NUM` int(11) DEFAULT NULL COMMENT 'it''s' ,`EXTRA_VAR` varchar(255) DEFAULT NULL COMMENT ''",
                child, "`C2` text  COMMENT 'c2'"), alter);
        alter.forEach(documentTableMapper::alterDocumentTable);
        // The 24 existing columns fill indexes 0 to 23, so the added ones land at 24 and 25; C2
        // follows the child's five columns at index 5.
        assertEquals(List.of("int", "varchar"), columns("B_" + tableName, "dataType").subList(24, 26));
        assertEquals("C2", columns(child, "columnName").get(5));
    }

    @Test
    void getFormDataProcessSelectsTheShownFieldsOnly() {
        // The select list for Apply leaves out its hidden secret field.
        String fields = bpmTemplateUnit.getFormDataProcess(bpmProcess(process1), row(BpmForm.class, "bpm_form", "form_id", form));
        assertFalse(fields.contains("SECRET"));
        // Each entry ends with a comma, so appending RUN_ID completes the list; the result keys
        // are the field names.
        Map<String, Object> data = bpmTableService.getTableData(fields + "RUN_ID", "B_" + tableName, orgId, run1);
        assertEquals(List.of("Hello", "DOC-1", "a,c"), List.of(data.get("title"), data.get("docNo"), data.get("tags")));
        assertFalse(data.containsKey("secret"));
        BpmForm bpmForm = new BpmForm();
        bpmForm.setHtmlCode("<input xtype='xinput' name='order'>");
        // Backticks let a reserved word like ORDER serve as a column name; an empty step hides
        // nothing.
        assertEquals("`ORDER` AS `order`,", bpmTemplateUnit.getFormDataProcess(new BpmProcess(), bpmForm));
    }

    @Test
    void mobileHtmlKeepsQuotesMarkupDefaultsAndTheCheckedOption() {
        // Values with quotes and markup: a default and a title with an apostrophe and tags, an
        // xhtml default, and an option value with an apostrophe.
        List<BpmTableBean> fields = List.of(field("xinput", "said", null, "it's <b>"), field("xhtml", "block", null, "def"), field("xselect", "pick", options("x'y", "z"), ""));
        fields.get(0).setTitle("O'Brien <i>");
        BpmForm bpmForm = new BpmForm();
        bpmForm.setMobileHtmlCode(bpmTemplateUnit.getBpmMobileHtmlCode(fields));
        List<BpmTableBean> parsed = bpmTemplateUnit.getBpmMobileElement(bpmForm);
        // Parsing the generated mobile html must give back each value unchanged; the select's
        // default stays empty.
        assertEquals(List.of("it's <b>", "def", "", "O'Brien <i>", options("x'y", "z")),
                List.of(parsed.get(0).getDefaultvalue(), parsed.get(1).getDefaultvalue(), parsed.get(2).getDefaultvalue(), parsed.get(0).getTitle(), parsed.get(2).getModel()));
        // The first option, marked checked by options, is rendered as the selected one.
        assertEquals("x'y", Jsoup.parse(bpmForm.getMobileHtmlCode()).select("select[name=pick] option[selected]").val());
    }
}
