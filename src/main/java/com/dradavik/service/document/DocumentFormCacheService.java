/*
 * Loads a document form's desktop and mobile markup, script and style from files on disk rather
 * than from the database. getDocumentFormCacheFile builds a new DocumentForm and fills each of its
 * six parts through readCache. readCache resolves one file under the configured cache root, using
 * the process's flowId and processId.
 */
package com.dradavik.service.document;

import com.dradavik.bean.document.DocumentForm;
import com.dradavik.bean.document.DocumentProcess;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class DocumentFormCacheService {
    /** 表单缓存根目录，文件位于 <flowId>/<processId>/ 下，与 BpmFormCacheService 相同 */
    @Value("${app.documentcachepath}")
    String documentCachePath;

    /** 从缓存中获取表单 */
    public DocumentForm getDocumentFormCacheFile(DocumentProcess documentProcess) throws IOException {
        DocumentForm documentForm = new DocumentForm();
        documentForm.setHtmlCode(readCache(documentProcess, "form.html"));
        documentForm.setScript(readCache(documentProcess, "form.js"));
        documentForm.setStyle(readCache(documentProcess, "form.css"));
        documentForm.setMobileHtmlCode(readCache(documentProcess, "mform.html"));
        documentForm.setMobileScript(readCache(documentProcess, "mform.js"));
        documentForm.setMobileStyle(readCache(documentProcess, "mform.css"));
        return documentForm;
    }

    private String readCache(DocumentProcess documentProcess, String name) throws IOException {
        // The path is root/flowId/processId/name, so flowId f1, processId p2 and form.js give
        // root/f1/p2/form.js. Any missing file throws IOException and aborts the whole form load.
        // No charset is passed, so the platform default charset is used.
        return FileUtils.readFileToString(new File(documentCachePath + File.separator + documentProcess.getFlowId() + File.separator + documentProcess.getProcessId() + File.separator + name));
    }
}
