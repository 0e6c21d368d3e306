/*
 * Checks that the form cache service writes a form's six template parts to files under the
 * configured cache path, one directory per flow and step, and reads them back. One test caches two
 * steps in a batch, one drives each update and get method by reflection, and one points a step at
 * a flow that has no cache directory.
 */
package com.dradavik.bpm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSONArray;
import com.dradavik.bean.bpm.BpmForm;
import com.dradavik.bean.bpm.BpmProcess;
import com.dradavik.service.bpm.BpmFormCacheService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

class BpmFormCacheServiceTest extends BpmFixture {
    /** the part of each get...Cache/update...Cache method name and the file it owns */
    static final String[][] FILES = {{"Html", "form.html"}, {"MobileHtml", "mform.html"}, {"Style", "form.css"}, {"MobileStyle", "mform.css"},
            {"Script", "form.js"}, {"MobileScript", "mform.js"}};
    @Autowired
    BpmFormCacheService bpmFormCacheService;
    /**
     * The root of the cache tree; read resolves files as root, flow, step, file name.
     */
    @Value("${app.bpmcachepath}")
    String cachePath;

    /**
     * Always looks under flow1, the flow both steps belong to.
     */
    String read(String processId, String name) throws IOException {
        return FileUtils.readFileToString(new File(cachePath + "/" + flow1 + "/" + processId + "/" + name), UTF_8);
    }

    @Test
    void batchUpdateFormCacheWritesSixFilesPerEntry() throws Exception {
        // Each array entry names a form and a step; both entries use the same form, so each step
        // directory must end up holding the same six contents as the bpm_form row.
        bpmFormCacheService.batchUpdateFormCache(account(), JSONArray.parseArray("[{\"formId\":\"" + form + "\",\"processId\":\"" + process1 + "\"},"
                + "{\"formId\":\"" + form + "\",\"processId\":\"" + process2 + "\"}]"));
        for (String processId : List.of(process1, process2)) {
            assertEquals(List.of(html, "p{}", "go()", html, "m{}", "mgo()"), List.of(read(processId, "form.html"), read(processId, "form.css"), read(processId, "form.js"),
                    read(processId, "mform.html"), read(processId, "mform.css"), read(processId, "mform.js")));
        }
    }

    @Test
    void eachGetAndUpdateMethodUsesItsOwnFile() throws Exception {
        BpmProcess bpmProcess = bpmProcess(process1);
        bpmFormCacheService.createBpmFormCacheFile(row(BpmForm.class, "bpm_form", "form_id", form), bpmProcess);
        for (String[] cacheFile : FILES) {
            // Builds update<Part>Cache(BpmProcess, String) from the table by reflection; writing
            // the file name plus ! makes every content unique, so a method that touched another
            // part's file would fail the next read.
            BpmFormCacheService.class.getMethod("update" + cacheFile[0] + "Cache", BpmProcess.class, String.class).invoke(bpmFormCacheService, bpmProcess, cacheFile[1] + "!");
            assertEquals(cacheFile[1] + "!", read(process1, cacheFile[1]));
            assertEquals(cacheFile[1] + "!", BpmFormCacheService.class.getMethod("get" + cacheFile[0] + "Cache", BpmProcess.class).invoke(bpmFormCacheService, bpmProcess));
        }
        // Loads all six parts into one BpmForm; each must show the text its own update wrote.
        BpmForm bpmForm = bpmFormCacheService.getBpmFormCacheFile(bpmProcess);
        assertEquals(List.of("form.html!", "mform.html!", "form.css!", "mform.css!", "form.js!", "mform.js!"),
                List.of(bpmForm.getHtmlCode(), bpmForm.getMobileHtmlCode(), bpmForm.getStyle(), bpmForm.getMobileStyle(), bpmForm.getScript(), bpmForm.getMobileScript()));
    }

    @Test
    void aMissingCacheFileRaisesIOException() throws Exception {
        BpmProcess bpmProcess = bpmProcess(process2);
        // A fresh flow id points at a directory nothing has written, so reading must fail with
        // IOException.
        bpmProcess.setFlowId(id());
        assertThrows(IOException.class, () -> bpmFormCacheService.getBpmFormCacheFile(bpmProcess));
    }
}
