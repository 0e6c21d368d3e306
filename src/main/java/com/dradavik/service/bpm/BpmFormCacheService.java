/*
 * Keeps a disk copy of each process's form under bpmCachePath/flowId/processId as six text files:
 * form.html, form.js and form.css for the desktop form, and mform.html, mform.js and mform.css for
 * the mobile form. batchUpdateFormCache loads each form and process through the two injected
 * services and passes the pair to createBpmFormCacheFile, which writes all six files. The getters
 * read the files back, either all six into a new BpmForm or one at a time, and each update method
 * overwrites a single file. Every method builds its path the same way, so a read finds a write
 * only when flowId and processId match.
 */
package com.dradavik.service.bpm;

import com.alibaba.fastjson.JSONArray;
import com.dradavik.bean.account.Account;
import com.dradavik.bean.bpm.BpmForm;
import com.dradavik.bean.bpm.BpmProcess;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class BpmFormCacheService {

    /**
     * Root of the cache tree. Each path is this root, then File.separator, flowId, processId and a
     * fixed file name. For example, root F with flowId 3 and processId 9 gives F/3/9/form.js on a
     * system whose separator is a slash.
     */
    @Value("${app.bpmcachepath}")
    String bpmCachePath;

    @Autowired
    private BpmFormService bpmFormService;

    @Autowired
    private BpmProcessService bpmProcessService;

    /*
    批量更新流程表单缓存
     */
    public void batchUpdateFormCache(Account account, JSONArray jsonArray) throws IOException {
        // Each element must be a JSON object carrying formId and processId strings. Both lookups
        // use the account's org id as well, so ids from another org are not found. An empty array
        // writes nothing.
        for (int i = 0; i < jsonArray.size(); i++) {
            String formId = jsonArray.getJSONObject(i).getString("formId");
            String processId = jsonArray.getJSONObject(i).getString("processId");
            BpmForm bpmForm = new BpmForm();
            bpmForm.setOrgId(account.getOrgId());
            bpmForm.setFormId(formId);
            // The probe carries only orgId and formId as criteria, and the variable is then
            // replaced by the returned record or by null.
            bpmForm = bpmFormService.selectOneBpmForm(bpmForm);
            BpmProcess bpmProcess = new BpmProcess();
            bpmProcess.setOrgId(account.getOrgId());
            bpmProcess.setProcessId(processId);
            // The process is looked up separately from the form, so the pair is whatever the
            // caller listed. The form is not checked to belong to that process.
            bpmProcess = bpmProcessService.selectOne(bpmProcess);
            // An entry whose form or process is not found in the org is skipped. Each entry is
            // written as soon as it is read, so a failure on one entry stops the loop and leaves
            // the earlier entries already written to disk.
            if (bpmForm == null || bpmProcess == null) {
                continue;
            }
            // Writes all six files for the pair, overwriting any earlier copy under the same
            // flowId and processId folder.
            createBpmFormCacheFile(bpmForm, bpmProcess);
        }
    }

    /*
     *根据表单生成缓存文本文件
     */
    public void createBpmFormCacheFile(BpmForm bpmForm, BpmProcess bpmProcess) throws IOException {
        // The folder is keyed by the process's flowId and processId, not by the form's id. A form
        // listed with two processes is therefore written to two folders.
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        String script = bpmForm.getScript();
        String style = bpmForm.getStyle();
        String html = bpmForm.getHtmlCode();
        File fileForm = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "form.html");
        // FileUtils.writeStringToFile without a charset uses the platform default encoding,
        // creates missing parent directories and replaces existing content. The six writes run in
        // sequence, so a failure partway leaves the earlier files new and the later ones as they
        // were.
        FileUtils.writeStringToFile(fileForm, html);
        File fileScript = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "form.js");
        FileUtils.writeStringToFile(fileScript, script);
        File fileStyle = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "form.css");
        FileUtils.writeStringToFile(fileStyle, style);
        // The mobile fields go to the same folder, using the same names with an m prefix.
        String mobileScript = bpmForm.getMobileScript();
        String mobileStyle = bpmForm.getMobileStyle();
        String mobileHtml = bpmForm.getMobileHtmlCode();
        File fileMForm = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "mform.html");
        FileUtils.writeStringToFile(fileMForm, mobileHtml);
        File fileMScript = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "mform.js");
        FileUtils.writeStringToFile(fileMScript, mobileScript);
        File fileMStyle = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "mform.css");
        FileUtils.writeStringToFile(fileMStyle, mobileStyle);
    }

    /*
    从缓存中获取表单
     */
    public BpmForm getBpmFormCacheFile(BpmProcess bpmProcess) throws IOException {
        // Reads all six files. If any one is missing, readFileToString throws, so a folder written
        // only partly cannot be loaded as a whole.
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        File fileForm = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "form.html");
        // Reading also uses the platform default charset, matching how the files were written; a
        // change to one side must be made on the other.
        String html = FileUtils.readFileToString(fileForm);
        File fileScript = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "form.js");
        String script = FileUtils.readFileToString(fileScript);
        File fileStyle = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "form.css");
        String style = FileUtils.readFileToString(fileStyle);
        File fileMForm = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "mform.html");
        String mobileHtml = FileUtils.readFileToString(fileMForm);
        File fileMScript = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "mform.js");
        String mobileScript = FileUtils.readFileToString(fileMScript);
        File fileMStyle = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "mform.css");
        String mobileStyle = FileUtils.readFileToString(fileMStyle);
        // The returned form holds only the six text fields. Ids, org and every other field stay at
        // their defaults, so callers must not treat it as a stored record.
        BpmForm bpmForm = new BpmForm();
        bpmForm.setHtmlCode(html);
        bpmForm.setMobileHtmlCode(mobileHtml);
        bpmForm.setScript(script);
        bpmForm.setMobileScript(mobileScript);
        bpmForm.setStyle(style);
        bpmForm.setMobileStyle(mobileStyle);
        return bpmForm;
    }

    /*
    从缓存中获取HTML
     */
    public String getHtmlCache(BpmProcess bpmProcess) throws IOException {
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        // Reads only the desktop HTML, so it works even when the other five files are absent.
        File fileForm = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "form.html");
        String html = FileUtils.readFileToString(fileForm);
        return html;
    }

    /*
    从缓存中获取手机版HTML
     */
    public String getMobileHtmlCache(BpmProcess bpmProcess) throws IOException {
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        // Same folder as the desktop HTML; only the m prefix on the file name differs.
        File fileMForm = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "mform.html");
        String mobileHtml = FileUtils.readFileToString(fileMForm);
        return mobileHtml;
    }

    /*
     * 从缓存中获取样式CSS
     */
    public String getStyleCache(BpmProcess bpmProcess) throws IOException {
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        // Desktop stylesheet, the file that updateStyleCache and createBpmFormCacheFile write.
        File fileStyle = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "form.css");
        String style = FileUtils.readFileToString(fileStyle);
        return style;
    }

    /*
     * 从缓存中获取手机样式CSS
     */
    public String getMobileStyleCache(BpmProcess bpmProcess) throws IOException {
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        // Mobile stylesheet, mform.css, read in the default charset like the rest.
        File fileMStyle = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "mform.css");
        String mobileStyle = FileUtils.readFileToString(fileMStyle);
        return mobileStyle;
    }

    /*
    *从缓存中获取脚本
     */
    public String getScriptCache(BpmProcess bpmProcess) throws IOException {
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        // Desktop script, read whole into one string. A missing file raises an IOException rather
        // than returning an empty value.
        File fileScript = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "form.js");
        String script = FileUtils.readFileToString(fileScript);
        return script;
    }

    /*
    *从缓存中获取手机脚本
     */
    public String getMobileScriptCache(BpmProcess bpmProcess) throws IOException {
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        // Mobile script, mform.js, the counterpart of form.js in the same folder.
        File fileMScript = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "mform.js");
        String mobileScript = FileUtils.readFileToString(fileMScript);
        return mobileScript;
    }

    /*
     * 更新办公用HTML缓存
     */
    public void updateHtmlCache(BpmProcess bpmProcess, String html) throws IOException {
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        File fileForm = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "form.html");
        // Overwrites form.html only. The other five files keep their content, so the cache can
        // differ from the stored form until createBpmFormCacheFile runs again.
        FileUtils.writeStringToFile(fileForm, html);
    }

    /*
     * 更新手机用HTML缓存
     */
    public void updateMobileHtmlCache(BpmProcess bpmProcess, String mobileHtml) throws IOException {
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        File fileMForm = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "mform.html");
        // Replaces the mobile HTML. The folder is created if the process has never been cached.
        FileUtils.writeStringToFile(fileMForm, mobileHtml);
    }

    /*
    * 更新办公用样式CSS缓存
     */
    public void updateStyleCache(BpmProcess bpmProcess, String style) throws IOException {
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        File fileStyle = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "form.css");
        // Replaces form.css only. Readers that load all six files see this new stylesheet beside
        // the older files.
        FileUtils.writeStringToFile(fileStyle, style);
    }

    /*
     * 更新手机用样式CSS缓存
     */
    public void updateMobileStyleCache(BpmProcess bpmProcess, String mobileStyle) throws IOException {
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        File fileMStyle = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "mform.css");
        // Writes mform.css, the same file that getMobileStyleCache reads.
        FileUtils.writeStringToFile(fileMStyle, mobileStyle);
    }

    /*
    * 更新办公用JavaScript 缓存
     */
    public void updateScriptCache(BpmProcess bpmProcess, String script) throws IOException {
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        File fileScript = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "form.js");
        // Replaces form.js. The path must use the same flowId and processId the readers use, or
        // the new script lands in another folder.
        FileUtils.writeStringToFile(fileScript, script);
    }

    /*
     * 更新手机用JavaScript 缓存
     */
    public void updateMobileScriptCache(BpmProcess bpmProcess, String mobileScript) throws IOException {
        String flowId = bpmProcess.getFlowId();
        String processId = bpmProcess.getProcessId();
        File fileMScript = new File(bpmCachePath + File.separator + flowId + File.separator + processId + File.separator + "mform.js");
        // Writes mform.js, closing the set of six single-file updaters that mirror the six
        // getters.
        FileUtils.writeStringToFile(fileMScript, mobileScript);
    }
}
