/*
 * Exercises the service that turns a run's stored values and a form template into rendered
 * desktop, mobile and print html. The tests check filled values, locked and masked fields, how
 * each control type renders, the use of cache files for a cached flow, filtering by a step's hide
 * list or a flow's print list, and macro replacement, all against the fixture's shared run1.
 */
package com.dradavik.bpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradavik.bean.bpm.BpmFlow;
import com.dradavik.bean.bpm.BpmForm;
import com.dradavik.bean.bpm.BpmList;
import com.dradavik.bean.bpm.BpmProcess;
import com.dradavik.bean.bpm.BpmRunProcess;
import com.dradavik.service.bpm.BpmFormCacheService;
import com.dradavik.service.bpm.BpmFormDataService;
import com.dradavik.unit.bpm.BpmFormDataBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BpmFormDataServiceTest extends BpmFixture {
    @Autowired
    BpmFormDataService bpmFormDataService;
    @Autowired
    BpmFormCacheService bpmFormCacheService;

    @Test
    void createFormDataHtmlFillsLocksMasksAndRendersEveryType() throws Exception {
        // Runs as step Apply, so title is editable and secret is masked; the script and style from
        // the bpm_form row come back wrapped in their tags.
        BpmFormDataBean bpmFormDataBean = bpmFormDataService.createFormDataHtml(request, account(), bpmList(), bpmRunProcess(process1));
        assertEquals("<script type=\"text/javascript\">go()</script><style type=\"text/css\">p{}</style>", bpmFormDataBean.getJsScript() + bpmFormDataBean.getStyleScript());
        // Desktop inputs carry no form-control class. Fields not writable at this step, such as
        // memo, are locked; fetched falls back to defF because FETCHED was never set; the creator
        // macro shows the signed-in user's name. Stored TAGS a,c checks a and c, and GRADE 2
        // checks the second radio. bar and qr take codeStr from title's value Hello, PICK's JSON
        // value selects an account labelled from the val column, and SEAL becomes a data URI.
        has(bpmFormDataBean.getBpmFormHtml(), "p:containsOwn(Trip to X)", "input[name=title][value=Hello]:not([readonly]):not(.form-control)",
                "div[name=secret]:containsOwn(***)", "textarea[name=memo][readonly]:containsOwn(note)", "input[name=creator][value=Zhang][readonly]",
                "input[name=fetched][value=defF][readonly]", "table#items", "div[name=block] input[name=q][disabled]", "textarea[name=rich]:containsOwn(<b>x</b>)",
                "select[name=color][disabled] option[value=r][selected]", "input[name=tags][value=a][checked]:not([disabled])",
                "input[name=tags][value=b]:not([checked])", "input[name=tags][value=c][checked]", "input[name=grade][value=2][checked][disabled]",
                "input[name=grade][value=1]:not([checked])", "input[name=total][value=42][readonly]", "div[name=linked] a[data-runid=" + run2 + "]:containsOwn(Linked one)",
                "input[name=files]", "div#filesattach[data_value=att1]", "iframe#page[src=http://example.com/p]", "table[name=grid] td:containsOwn(Boss)",
                "table[name=grid] td:containsOwn(Zhang)", "select[name=pick][disabled] option[value=" + boss + "][selected]:containsOwn(Boss)",
                "img[name=bar][src=/sys/file/bpm/getBarcodeOne?codeStr=Hello]", "img[name=qr][src=/sys/file/bpm/getQrcodeTwo?codeStr=Hello]",
                "input[name=docNo][value=DOC-1][readonly]", "input[name=sym][value=S-1][readonly]", "img[name=seal][src=data:image/png;base64,AAA]");
        // Masking must keep the stored secret value out of the markup entirely.
        assertFalse(bpmFormDataBean.getBpmFormHtml().contains("S3"));
    }

    @Test
    void createMFormDataHtmlRendersTheMobileForm() throws Exception {
        // Same run and step through the mobile template: inputs carry form-control, and the mobile
        // script and style are used.
        BpmFormDataBean bpmFormDataBean = bpmFormDataService.createMFormDataHtml(request, account(), bpmList(), bpmRunProcess(process1));
        assertEquals("<script type=\"text/javascript\">mgo()</script><style type=\"text/css\">m{}</style>", bpmFormDataBean.getJsScript() + bpmFormDataBean.getStyleScript());
        has(bpmFormDataBean.getBpmFormHtml(), "p:containsOwn(Trip to X)", "input.form-control[name=title][value=Hello]:not([readonly])", "div[name=secret]:containsOwn(***)",
                "input[name=creator][value=Zhang]", "input[name=tags][value=c][checked]", "select.form-control[name=pick] option[value=" + boss + "][selected]",
                "table[name=grid] td:containsOwn(Zhang)", "img[name=bar][src$=Hello]", "div[name=linked] a:containsOwn(Linked one)");
    }

    @Test
    void flowWithCacheOnTakesTheFormFromTheCacheFiles() throws Exception {
        // The cache files for Apply get the markers b#pc and b#m and a different script, while
        // bpm_form keeps the original, so seeing the markers proves the cache was read.
        BpmForm bpmForm = row(BpmForm.class, "bpm_form", "form_id", form);
        bpmForm.setHtmlCode(html + "<b id=pc></b>");
        bpmForm.setMobileHtmlCode(html + "<b id=m></b>");
        bpmForm.setScript("cached()");
        bpmFormCacheService.createBpmFormCacheFile(bpmForm, bpmProcess(process1));
        BpmList bpmList = bpmList();
        // flow2 has its cache flag on; only the run's flow id changes, and the step stays Apply.
        bpmList.setFlowId(flow2);
        BpmFormDataBean bpmFormDataBean = bpmFormDataService.createFormDataHtml(request, account(), bpmList, bpmRunProcess(process1));
        has(bpmFormDataBean.getBpmFormHtml(), "b#pc", "input.form-control[name=title][value=Hello]");
        assertTrue(bpmFormDataBean.getJsScript().contains("cached()"));
        has(bpmFormDataService.createMFormDataHtml(request, account(), bpmList, bpmRunProcess(process1)).getBpmFormHtml(), "b#m");
    }

    @Test
    void stepRulesDecideWhatIsMaskedAndWhatIsEditable() throws Exception {
        // Approve on both layouts: grade and color are masked, secret is shown readonly with its
        // value, pick is editable, title is locked, rich renders as html inside a div, and tags
        // are disabled.
        for (String formHtml : new String[]{bpmFormDataService.createFormDataHtml(request, account(), bpmList(), bpmRunProcess(process2)).getBpmFormHtml(),
                bpmFormDataService.createMFormDataHtml(request, account(), bpmList(), bpmRunProcess(process2)).getBpmFormHtml()}) {
            has(formHtml, "div#em_id_grade:containsOwn(***)", "div[name=color]:containsOwn(***)", "input[name=secret][value=S3][readonly]",
                    "select[name=pick]:not([disabled])", "input[name=title][readonly]", "div[name=rich] b:containsOwn(x)", "input[name=tags][disabled]",
                    "div#filesattach[data_value=att1]");
            assertTrue(Jsoup.parse(formHtml).select("input[name=files]").isEmpty(), "a read-only upload keeps no file input");
        }
    }

    @Test
    void getFormPrintDataFillsValuesMasksPrintHiddenAndListsDoneSteps() throws Exception {
        // Print ignores the step rules, so secret shows S3, but memo is masked because flow1's
        // print list names it. Fields print as spans, a select prints its option label (r as or),
        // and the barcode src becomes absolute, built from the mock request's default host and
        // port.
        BpmFormDataBean bpmFormDataBean = bpmFormDataService.getFormPrintData(request, account(), bpmList());
        has(bpmFormDataBean.getBpmFormHtml(), "head style:containsData(p{})", "p:containsOwn(Trip to X)", "span[name=memo]:containsOwn(***)",
                "span[name=title]:containsOwn(Hello)", "span[name=secret]:containsOwn(S3)", "span[name=fetched]:containsOwn(defF)",
                "span[name=color][value-data=r]:containsOwn(or)", "input[name=tags][value=c][checked][disabled]", "input[name=grade][value=2][checked]",
                "div[name=linked] a:containsOwn(Linked one)", "div[name=block] input[disabled]", "iframe#page[src=http://example.com/p]",
                "img[name=bar][src=http://localhost:80/sys/file/bpm/getBarcodeOne?codeStr=Hello]", "img[name=seal][src$=AAA]");
        // The pick field prints its stored account id.
        assertTrue(bpmFormDataBean.getBpmFormHtml().contains(boss));
        // Only Apply, with status 1, is listed as done; its entry carries the idea and its
        // account's user name.
        assertEquals(1, bpmFormDataBean.getAllBpmRunProcess().size());
        assertEquals("agree", bpmFormDataBean.getAllBpmRunProcess().get(0).get("ideaText"));
        assertEquals("Zhang", bpmFormDataBean.getAllBpmRunProcess().get(0).get("userName"));
        has(bpmFormDataService.getFormMPrintData(request, account(), bpmList()).getBpmFormHtml(), "head style:containsData(m{})", "span[name=memo]:containsOwn(***)",
                "span:containsOwn(" + boss + ")", "span[name=title]:containsOwn(Hello)");
        // A stored value with markup must come out escaped in both print layouts; the finally
        // block restores PICK because later tests in this class share the row.
        jdbcTemplate.update("UPDATE B_" + tableName + " SET PICK = '{\"value\":\"<i>x</i>\"}' WHERE RUN_ID = ?", run1);
        try {
            for (String formHtml : new String[]{bpmFormDataService.getFormPrintData(request, account(), bpmList()).getBpmFormHtml(),
                    bpmFormDataService.getFormMPrintData(request, account(), bpmList()).getBpmFormHtml()}) {
                assertTrue(formHtml.contains("&lt;i&gt;x&lt;/i&gt;"), formHtml);
            }
        } finally {
            jdbcTemplate.update("UPDATE B_" + tableName + " SET PICK = ? WHERE RUN_ID = ?", "{\"value\":\"" + boss + "\"}", run1);
        }
    }

    @Test
    void getProcessInfoHoldsTheStepAndEveryRunProcess() {
        BpmRunProcess bpmRunProcess = bpmRunProcess(process2);
        // Holds Approve's step definition, the run process passed in as the same object, and both
        // run processes of run1, agree before later.
        BpmFormDataBean bpmFormDataBean = bpmFormDataService.getProcessInfo(bpmList(), bpmRunProcess);
        assertEquals("Approve", bpmFormDataBean.getBpmProcess().getPrcsName());
        assertSame(bpmRunProcess, bpmFormDataBean.getBpmRunProcess());
        List<Object> ideas = bpmFormDataBean.getAllBpmRunProcess().stream().map(runProcess -> runProcess.get("ideaText")).collect(Collectors.toList());
        assertEquals(List.of("agree", "later"), ideas);
    }

    @Test
    void getBpmDataByAuthDropsHiddenOrUnprintedFields() {
        // Raw keys are upper snake column names; the results use camelCase names.
        Map<String, Object> raw = new HashMap<>(Map.of("USER_NAME", "u", "SECRET", "s", "MEMO", "m"));
        BpmProcess bpmProcess = new BpmProcess();
        // A step filters by its hide list, so secret is dropped.
        bpmProcess.setHideField("secret");
        assertEquals(Map.of("userName", "u", "memo", "m"), bpmFormDataService.getBpmDataByAuth(raw, bpmProcess));
        BpmFlow bpmFlow = new BpmFlow();
        // A flow filters by its print list, compared after the camelCase mapping, so memo and
        // userName are dropped. An empty list drops nothing, and the third call still sees all
        // three keys, so the earlier calls leave raw unchanged.
        bpmFlow.setPrintField("memo,userName");
        assertEquals(Map.of("secret", "s"), bpmFormDataService.getBpmDataByAuth(raw, bpmFlow));
        bpmFlow.setPrintField("");
        assertEquals(Map.of("userName", "u", "secret", "s", "memo", "m"), bpmFormDataService.getBpmDataByAuth(raw, bpmFlow));
    }

    @Test
    void replaceXmacrotagFillsEachTag() {
        BpmList bpmList = bpmList();
        BpmFlow bpmFlow = row(BpmFlow.class, "bpm_flow", "flow_id", flow1);
        BpmForm bpmForm = row(BpmForm.class, "bpm_form", "form_id", form);
        // Each macro takes its value from the run, flow, form or creator; MACRO_RUN_ID gives the
        // row id and MACRO_RUN_GUID the run id. MACRO_PRCS_IDEA with a step id gives that step's
        // idea, so Approve yields later and Apply yields agree.
        assertEquals("<p>Trip to X|Trip|2026-01-02 03:04:05|2026-01-09 00:00:00|" + bpmList.getId() + "|" + run1 + "|Boss|" + boss + "|Trip Form|later|agree</p>",
                bpmFormDataService.replaceXmacrotag(bpmList, bpmFlow, bpmForm, "<p>#[MACRO_FLOW_TITLE]|#[MACRO_FLOW_NAME]|#[MACRO_BEGIN_TIME]|#[MACRO_END_TIME]|#[MACRO_RUN_ID]|"
                        + "#[MACRO_RUN_GUID]|#[MACRO_BEGIN_USERNAME]|#[MACRO_BEGIN_ACCOUNT_ID]|#[MACRO_FORM_TITLE]|#[MACRO_PRCS_IDEA{" + process2 + "}]|#[MACRO_PRCS_IDEA{" + process1 + "}]</p>"));
        // Empty braces join every idea of the run with no separator: agree, then later.
        assertEquals("<p>agreelater</p>", bpmFormDataService.replaceXmacrotag(bpmList, bpmFlow, bpmForm, "<p>#[MACRO_PRCS_IDEA{}]</p>"));
        // An unknown step id becomes the empty string, leaving the brackets around it.
        assertEquals("<p>[]</p>", bpmFormDataService.replaceXmacrotag(bpmList, bpmFlow, bpmForm, "<p>[#[MACRO_PRCS_IDEA{nope}]]</p>"));
        String processWithoutIdea = id();
        // Gives run2 a step row with no idea; run2 also has no end time.
        insert("bpm_run_process", "run_process_id", id(), "run_id", run2, "process_id", processWithoutIdea, "org_id", orgId);
        BpmList running = row(BpmList.class, "bpm_list", "run_id", run2);
        // A missing end time and a missing idea both render as empty strings, and empty braces
        // over ideas that are all missing render nothing.
        assertEquals("<p>||</p>", bpmFormDataService.replaceXmacrotag(running, bpmFlow, bpmForm, "<p>#[MACRO_END_TIME]|#[MACRO_PRCS_IDEA{" + processWithoutIdea + "}]|</p>"));
        assertEquals("<p></p>", bpmFormDataService.replaceXmacrotag(running, bpmFlow, bpmForm, "<p>#[MACRO_PRCS_IDEA{}]</p>"));
    }
}
