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
    /** cache file suffix of each get/update method and the file it owns */
    static final String[][] FILES = {{"Html", "form.html"}, {"MobileHtml", "mform.html"}, {"Style", "form.css"}, {"MobileStyle", "mform.css"},
            {"Script", "form.js"}, {"MobileScript", "mform.js"}};
    @Autowired
    BpmFormCacheService cache;
    @Value("${app.bpmcachepath}")
    String cachePath;

    String read(String processId, String name) throws IOException {
        return FileUtils.readFileToString(new File(cachePath + "/" + f1 + "/" + processId + "/" + name), UTF_8);
    }

    @Test
    void batchUpdateFormCacheWritesSixFilesPerEntry() throws Exception {
        cache.batchUpdateFormCache(account(), JSONArray.parseArray("[{\"formId\":\"" + form + "\",\"processId\":\"" + p1 + "\"},"
                + "{\"formId\":\"" + form + "\",\"processId\":\"" + p2 + "\"}]"));
        for (String p : List.of(p1, p2)) {
            assertEquals(List.of(html, "p{}", "go()", html, "m{}", "mgo()"), List.of(read(p, "form.html"), read(p, "form.css"), read(p, "form.js"),
                    read(p, "mform.html"), read(p, "mform.css"), read(p, "mform.js")));
        }
    }

    @Test
    void eachGetAndUpdateMethodUsesItsOwnFile() throws Exception {
        BpmProcess p = process(p1);
        cache.createBpmFormCacheFile(row(BpmForm.class, "bpm_form", "form_id", form), p);
        for (String[] f : FILES) {
            BpmFormCacheService.class.getMethod("update" + f[0] + "Cache", BpmProcess.class, String.class).invoke(cache, p, f[1] + "!");
            assertEquals(f[1] + "!", read(p1, f[1]));
            assertEquals(f[1] + "!", BpmFormCacheService.class.getMethod("get" + f[0] + "Cache", BpmProcess.class).invoke(cache, p));
        }
        BpmForm c = cache.getBpmFormCacheFile(p);
        assertEquals(List.of("form.html!", "mform.html!", "form.css!", "mform.css!", "form.js!", "mform.js!"),
                List.of(c.getHtmlCode(), c.getMobileHtmlCode(), c.getStyle(), c.getMobileStyle(), c.getScript(), c.getMobileScript()));
    }

    @Test
    void aMissingCacheFileRaisesIOException() throws Exception {
        BpmProcess p = process(p2);
        p.setFlowId(id());
        assertThrows(IOException.class, () -> cache.getBpmFormCacheFile(p));
    }
}
