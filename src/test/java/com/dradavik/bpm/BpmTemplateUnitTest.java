package com.dradavik.bpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dradavik.bean.bpm.BpmForm;
import com.dradavik.service.bpm.BpmTableService;
import com.dradavik.unit.bpm.BpmTableBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BpmTemplateUnitTest extends BpmFixture {
    @Autowired
    BpmTableService tableService;

    static Set<String> sig(List<BpmTableBean> fields) {
        return fields.stream().map(b -> b.getName() + "|" + b.getFieldName() + "|" + b.getxType() + "|" + b.getModel() + "|" + b.getDefaultvalue())
                .collect(Collectors.toSet());
    }

    List<Object> columns(String table, String key) {
        return tableMapper.getTableColumn(table).stream().map(m -> m.get(key)).collect(Collectors.toList());
    }

    @Test
    void parsesPcAndMobileTemplatesAndRebuildsTheMobileForm() {
        BpmForm f = row(BpmForm.class, "bpm_form", "form_id", form);
        List<BpmTableBean> pc = unit.getBpmElement(f);
        Map<String, String> types = pc.stream().collect(Collectors.toMap(BpmTableBean::getName, BpmTableBean::getxType));
        assertEquals(22, types.size());
        assertEquals(List.of("xcheckbox", "xradio", "xsymbol", "xlist", "DOC_NO"),
                List.of(types.get("tags"), types.get("grade"), types.get("sym"), types.get("items"), pc.get(17).getFieldName()));
        assertEquals(sig(pc), sig(unit.getBpmMobileElement(f)));
        f.setMobileHtmlCode(unit.getBpmMobileHtmlCode(pc));
        Set<String> rebuilt = sig(pc);
        rebuilt.removeIf(s -> s.startsWith("sym|"));
        assertEquals(rebuilt, sig(unit.getBpmMobileElement(f)));
    }

    @Test
    void createAndAlterSqlRunOnMariaDb() {
        assertEquals(Set.of("ID", "TITLE", "SECRET", "MEMO", "CREATOR", "FETCHED", "BLOCK", "RICH", "COLOR", "TAGS", "GRADE", "TOTAL", "LINKED", "FILES",
                "PAGE", "GRID", "PICK", "BAR", "QR", "DOC_NO", "SYM", "SEAL", "RUN_ID", "ORG_ID"), Set.copyOf(columns("B_" + tbl, "columnName")));
        String child = "B_C_" + tbl + "_ITEMS";
        assertEquals(List.of("ID", "UNIQUE_ID", "C1", "RUN_ID", "ORG_ID"), columns(child, "columnName"));
        BpmForm f = new BpmForm();
        f.setTableName(tbl);
        f.setHtmlCode(html.replace("\"c1\"}", "\"c1\"},{\"childName\":\"C2\",\"childTitle\":\"c2\"}")
                + "<input xtype='xinput' name='extraNum' datatype='int' title=\"it's\"><input xtype='xinput' name='extraVar' datatype='VAR'>");
        Map<String, List<Map<String, Object>>> cMap = new HashMap<>();
        tables.forEach(t -> cMap.put(t, tableMapper.getTableColumn(t)));
        Map<String, String> alter = unit.getAlterTableColumn(f, unit.getBpmElement(f), cMap);
        assertEquals(Map.of("B_" + tbl, "`EXTRA_NUM` int(11) DEFAULT NULL COMMENT 'it''s' ,`EXTRA_VAR` varchar(255) DEFAULT NULL COMMENT ''",
                child, "`C2` text  COMMENT 'c2'"), alter);
        alter.forEach(tableMapper::alterDocumentTable);
        assertEquals(List.of("int", "varchar"), columns("B_" + tbl, "dataType").subList(24, 26));
        assertEquals("C2", columns(child, "columnName").get(5));
    }

    @Test
    void getFormDataProcessSelectsTheShownFieldsOnly() {
        String fields = unit.getFormDataProcess(process(p1), row(BpmForm.class, "bpm_form", "form_id", form));
        assertFalse(fields.contains("SECRET"));
        Map<String, Object> data = tableService.getTableData(fields + "RUN_ID", "B_" + tbl, org, r1);
        assertEquals(List.of("Hello", "DOC-1", "a,c"), List.of(data.get("title"), data.get("docNo"), data.get("tags")));
        assertFalse(data.containsKey("secret"));
    }
}
