/*
 * Runs the document workflow for one organisation: starting a run or child run, opening a step's
 * form on PC or mobile, saving main and child form data, soft-deleting a run, urging pending
 * handlers, choosing next-step recipients and exporting a form as PDF, Word or HTML. A run is a
 * DocumentList header plus DocumentRunProcess rows, one per assigned step, and its form values
 * live in tables named from the form's tableName ("D_" for the main row, "D_C_" for each child
 * table). Saving splits submitted fields into main fields and "xlist" child tables, upserts child
 * rows by UNIQUE_ID and then writes only the main fields the current step lists as writable.
 * Column lists, quoted values and SET fragments are built as strings here and handed to
 * DocumentTableService. The transactional methods all use the "generalTM" transaction manager.
 */
package com.dradavik.service.document;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradavik.bean.account.Account;
import com.dradavik.bean.account.UnitDept;
import com.dradavik.bean.account.UserInfo;
import com.dradavik.bean.document.DocumentChildProcess;
import com.dradavik.bean.document.DocumentFlow;
import com.dradavik.bean.document.DocumentForm;
import com.dradavik.bean.document.DocumentList;
import com.dradavik.bean.document.DocumentPluginsRegister;
import com.dradavik.bean.document.DocumentProcess;
import com.dradavik.bean.document.DocumentRunProcess;
import com.dradavik.bean.sys.MsgBody;
import com.dradavik.bean.sys.SmsConfig;
import com.dradavik.service.account.AccountService;
import com.dradavik.service.account.UnitDeptService;
import com.dradavik.service.account.UserInfoService;
import com.dradavik.service.sys.MessageUnitService;
import com.dradavik.service.sys.SmsConfigService;
import com.dradavik.unit.document.DocumentFormDataBean;
import com.dradavik.unit.document.DocumentPluginsUnit;
import com.dradavik.unit.document.DocumentTableBean;
import com.dradavik.unit.document.DocumentTemplateUnit;
import com.github.pagehelper.PageInfo;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.core136.common.retdataunit.RetDataBean;
import org.core136.common.retdataunit.RetDataTools;
import org.core136.common.utils.PDFUtils;
import org.core136.common.utils.StrTools;
import org.core136.common.utils.SysTools;
import org.core136.common.utils.WordUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

import tk.mybatis.mapper.entity.Example;

/**
 * Spring singleton whose only fields are injected services, so it holds no per-request state and
 * one instance serves all callers.
 */
@Service
public class DocumentOptService {
    @Autowired
    private DocumentListService documentListService;
    @Autowired
    private DocumentRunProcessService documentRunProcessService;
    @Autowired
    private DocumentTableService documentTableService;
    @Autowired
    private DocumentProcessService documentProcessService;
    @Autowired
    private DocumentFlowService documentFlowService;
    @Autowired
    private DocumentFormService documentFormService;
    /**
     * Builds the form HTML used both by the export methods and by doWork/doMWork.
     */
    @Autowired
    private DocumentFormDataService documentFormDataService;
    /**
     * Looks up the plugin registered as a step's beforeClass when a work form is opened.
     */
    @Autowired
    private DocumentPluginsRegisterService documentPluginsRegisterService;
    @Autowired
    private UserInfoService userInfoService;
    @Autowired
    private UnitDeptService unitDeptService;
    /**
     * Read only by doDocumentUrge, to decide whether and how urge messages are sent.
     */
    @Autowired
    private SmsConfigService smsConfigService;
    @Autowired
    private AccountService accountService;
    /**
     * Only doDocumentUrge sends messages through this service.
     */
    @Autowired
    private MessageUnitService messageUnitService;

    /**
     * 打印成PDF格式
     *
     * @param request
     * @param response
     * @param account
     * @param documentList
     * @throws Exception
     */
    public void getFromDataForPdf(HttpServletRequest request, HttpServletResponse response, Account account, DocumentList documentList) throws Exception {
        // orgId is taken from the logged-in account, not from the request object, so the lookup
        // stays within the caller's organisation.
        documentList.setOrgId(account.getOrgId());
        // The argument is replaced by the stored row; everything after this works on that row.
        documentList = documentListService.selectOne(documentList);
        DocumentFormDataBean documentFormDataBean = documentFormDataService.getFormPrintData(request, account, documentList);
        // reset clears headers and buffered output set earlier; it has to come before the headers
        // below and before getOutputStream.
        response.reset();
        // The UTF-8 bytes of the title are read back as ISO-8859-1 so non-ASCII titles pass
        // through the header byte for byte; a two-character Chinese title becomes 6 bytes and so 6
        // header characters.
        response.addHeader("Content-Disposition", "inline;filename="
                + new String((documentFormDataBean.getDocumentList().getFlowTitle() + ".pdf").getBytes("utf-8"), "ISO8859-1"));
        // The buffered wrapper is handed to PDFUtils, which writes the converted document into it.
        OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
        response.setContentType("application/octet-stream");
        // Converts the form HTML held in the bean into PDF and streams it to the client.
        PDFUtils.writeStringToOutputStreamAsPDF(documentFormDataBean.getDocumentFormHtml(), toClient);
    }

    /**
     * Same steps as the PDF export, but the file name ends in ".doc" and WordUtils turns the form
     * HTML into the Word output.
     */
    public void getFromDataForWord(HttpServletRequest request, HttpServletResponse response, Account account, DocumentList documentList) throws Exception {
        documentList.setOrgId(account.getOrgId());
        documentList = documentListService.selectOne(documentList);
        DocumentFormDataBean documentFormDataBean = documentFormDataService.getFormPrintData(request, account, documentList);
        response.reset();
        response.addHeader("Content-Disposition", "inline;filename="
                + new String((documentFormDataBean.getDocumentList().getFlowTitle() + ".doc").getBytes("utf-8"), "ISO8859-1"));
        OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
        response.setContentType("application/octet-stream");
        WordUtils.writeStringToOutputStreamAsWord(documentFormDataBean.getDocumentFormHtml(), toClient);
    }

    /**
     * Same lookup and headers as the other exports, but the form HTML is sent unchanged as UTF-8
     * bytes and this method flushes and closes the stream itself.
     */
    public void getFromDataForHtml(HttpServletRequest request, HttpServletResponse response, Account account, DocumentList documentList) throws Exception {
        documentList.setOrgId(account.getOrgId());
        documentList = documentListService.selectOne(documentList);
        DocumentFormDataBean documentFormDataBean = documentFormDataService.getFormPrintData(request, account, documentList);
        response.reset();
        response.addHeader("Content-Disposition", "inline;filename="
                + new String((documentFormDataBean.getDocumentList().getFlowTitle() + ".html").getBytes("utf-8"), "ISO8859-1"));
        OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
        response.setContentType("application/octet-stream");
        // The bytes are UTF-8 while the content type names no charset; the .html file name is what
        // tells the client how to treat the download.
        byte[] buffer = (documentFormDataBean.getDocumentFormHtml()).getBytes("UTF-8");
        toClient.write(buffer);
        toClient.flush();
        toClient.close();
    }


    /**
     * 收发文流程删除操作
     *
     * @param account
     * @param runId
     * @param runProcessId
     * @return
     */
    @Transactional(value = "generalTM")
    public RetDataBean delDocument(Account account, String runId, String runProcessId) {
        // Deletion is a flag update: delFlag "1" is written on the header row matched by runId and
        // orgId, and no delete call is made.
        DocumentList documentList = new DocumentList();
        documentList.setOrgId(account.getOrgId());
        documentList.setRunId(runId);
        documentList.setDelFlag("1");
        Example example = new Example(DocumentList.class);
        Example.Criteria criteria = example.createCriteria()
                .andEqualTo("runId", documentList.getRunId())
                .andEqualTo("orgId", documentList.getOrgId());
        // Accounts whose opFlag is not "1" can only flag runs they created; for others the
        // createUser condition is left out. getOpFlag() must not be null here.
        if (!account.getOpFlag().equals("1")) {
            criteria.andEqualTo("createUser", account.getAccountId());
        }
        // If the criteria match no row, nothing is flagged, but the step update below still runs.
        documentListService.updateDocumentList(documentList, example);
        // The step row is given status "1" and is matched by runProcessId and orgId, not by runId.
        DocumentRunProcess documentRunProcess = new DocumentRunProcess();
        documentRunProcess.setStatus("1");
        documentRunProcess.setRunProcessId(runProcessId);
        documentRunProcess.setOrgId(account.getOrgId());
        Example exampleP = new Example(DocumentRunProcess.class);
        // Same opFlag test as above: accounts with opFlag "1" may update any step with this id in
        // the org, others only steps assigned to their own accountId. Both branches return the
        // update result as the data of the same message.
        if (account.getOpFlag().equals("1")) {
            exampleP.createCriteria()
                    .andEqualTo("orgId", account.getOrgId())
                    .andEqualTo("runProcessId", runProcessId);
            return RetDataTools.Ok("BMP流程删除成功！", documentRunProcessService.updateDocumentRunProcess(documentRunProcess, exampleP));
        } else {
            exampleP.createCriteria()
                    .andEqualTo("orgId", account.getOrgId())
                    .andEqualTo("runProcessId", runProcessId)
                    .andEqualTo("accountId", account.getAccountId());
            return RetDataTools.Ok("BMP流程删除成功！", documentRunProcessService.updateDocumentRunProcess(documentRunProcess, exampleP));
        }
    }

    /**
     * 流程发起
     *
     * @param documentList
     * @return
     */
    @Transactional(value = "generalTM")
    public RetDataBean startDocument(DocumentList documentList, DocumentFlow documentFlow) {
        // The flow's entry step is the process row whose prcsType is "1"; its processId becomes
        // the first step of the new run.
        DocumentProcess documentProcess = new DocumentProcess();
        documentProcess.setFlowId(documentList.getFlowId());
        documentProcess.setPrcsType("1");
        documentProcess.setOrgId(documentList.getOrgId());
        DocumentProcess retDocumentProcess = documentProcessService.selectOne(documentProcess);
        // 保存到流程主表
        documentListService.insertDocumentList(documentList);
        //保存到流程运行主表
        DocumentRunProcess documentRunProcess = new DocumentRunProcess();
        // runProcessId and sendId are separate fresh GUIDs; setOpFlagByOpRule later groups steps
        // that share a sendId.
        documentRunProcess.setRunProcessId(SysTools.getGUID());
        documentRunProcess.setRunId(documentList.getRunId());
        documentRunProcess.setProcessId(retDocumentProcess.getProcessId());
        // The first step is assigned to the run's creator, so the creator is the first handler.
        documentRunProcess.setAccountId(documentList.getCreateUser());
        documentRunProcess.setCreateUser(documentList.getCreateUser());
        //强制收办
        documentRunProcess.setOpFlag("0");
        documentRunProcess.setStatus("0");
        // recTime is set to createTime, so the first step already has a receive time when it is
        // created.
        documentRunProcess.setCreateTime(documentList.getCreateTime());
        documentRunProcess.setRecTime(documentList.getCreateTime());
        documentRunProcess.setCreateUser(documentList.getCreateUser());
        documentRunProcess.setSendId(SysTools.getGUID());
        documentRunProcess.setOrgId(documentList.getOrgId());
        documentRunProcessService.insertDocumentRunRrocess(documentRunProcess);

        //初始创建流程表单
        DocumentForm documentForm = new DocumentForm();
        documentForm.setFormId(documentFlow.getFormId());
        documentForm.setOrgId(documentFlow.getOrgId());
        documentForm = documentFormService.selectOneDocumentForm(documentForm);
        // Creates the main form row holding only run and org ids; a tableName of "leave_form"
        // gives the table "D_LEAVE_FORM".
        documentTableService.insertFormData("D_" + documentForm.getTableName().toUpperCase(), documentList.getRunId(), documentList.getOrgId());
        // The data is the work-page path for the new step, which the caller can open at once.
        return RetDataTools.Ok("创建成功！", "/app/core/document/dowork?runId=" + documentList.getRunId() + "&runProcessId=" + documentRunProcess.getRunProcessId(), "1");
    }


    /**
     * 子流程创建
     *
     * @param parentDocumentList     父流程信息
     * @param documentList           子流程信息
     * @param documentFlow
     * @param documentChildProcess
     * @return
     */
    @Transactional(value = "generalTM")
    public String startChildFlow(DocumentList parentDocumentList, DocumentList documentList, DocumentFlow documentFlow, DocumentChildProcess documentChildProcess) {
        // Follows the same steps as startDocument, but sets no sendId on the first step, can copy
        // parent values into the child form, and returns the new runProcessId instead of a
        // RetDataBean.
        DocumentProcess documentProcess = new DocumentProcess();
        documentProcess.setFlowId(documentList.getFlowId());
        documentProcess.setPrcsType("1");
        documentProcess.setOrgId(documentList.getOrgId());
        DocumentProcess retDocumentProcess = documentProcessService.selectOne(documentProcess);
        // 保存到流程主表
        documentListService.insertDocumentList(documentList);
        //保存到流程运行主表
        DocumentRunProcess documentRunProcess = new DocumentRunProcess();
        String runProcessId = SysTools.getGUID();
        documentRunProcess.setRunProcessId(runProcessId);
        documentRunProcess.setRunId(documentList.getRunId());
        documentRunProcess.setProcessId(retDocumentProcess.getProcessId());
        documentRunProcess.setAccountId(documentList.getCreateUser());
        documentRunProcess.setCreateUser(documentList.getCreateUser());
        //强制收办
        documentRunProcess.setOpFlag("0");
        documentRunProcess.setStatus("0");
        documentRunProcess.setCreateTime(documentList.getCreateTime());
        documentRunProcess.setRecTime(documentList.getCreateTime());
        documentRunProcess.setCreateUser(documentList.getCreateUser());
        documentRunProcess.setOrgId(documentList.getOrgId());
        documentRunProcessService.insertDocumentRunRrocess(documentRunProcess);

        //初始创建流程表单
        DocumentForm documentForm = new DocumentForm();
        documentForm.setFormId(documentFlow.getFormId());
        documentForm.setOrgId(documentFlow.getOrgId());
        documentForm = documentFormService.selectOneDocumentForm(documentForm);
        // dataMapping is a JSON array of {"parentField":{"field":...},"childField":{"field":...}}
        // pairs; when it is blank the child gets an empty form row instead.
        String dataMapping = documentChildProcess.getDataMapping();
        if (StringUtils.isNotBlank(dataMapping)) {
            JSONArray jsonArray = JSONArray.parseArray(dataMapping);
            DocumentFlow parentDocumentFlow = new DocumentFlow();
            parentDocumentFlow.setFlowId(parentDocumentList.getFlowId());
            parentDocumentFlow.setOrgId(parentDocumentList.getOrgId());
            // The parent's flow and form are loaded only to find the parent's data table name.
            parentDocumentFlow = documentFlowService.selectOneDocumentFlow(parentDocumentFlow);
            DocumentForm parentDocumentForm = new DocumentForm();
            parentDocumentForm.setFormId(parentDocumentFlow.getFormId());
            parentDocumentForm.setOrgId(parentDocumentList.getOrgId());
            parentDocumentForm = documentFormService.selectOneDocumentForm(parentDocumentForm);
            // Reads every column ("*") of the parent's main row for its runId; the result is keyed
            // by column name.
            Map<String, Object> parentFormData = documentTableService.getTableData("*",
                    "D_" + parentDocumentForm.getTableName(),
                    parentDocumentForm.getOrgId(),
                    parentDocumentList.getRunId());
            // kList and vList are parallel lists: index 0 and 1 hold RUN_ID and ORG_ID, and each
            // mapping adds one column and its value at the same index.
            List<String> kList = new ArrayList<String>();
            kList.add("RUN_ID");
            kList.add("ORG_ID");
            List<String> vList = new ArrayList<String>();
            vList.add(documentList.getRunId());
            vList.add(documentList.getOrgId());
            // Example: a mapping from parent field "title" to child field "subject" adds the
            // converted "subject" to kList and the parent value stored under the converted "title"
            // to vList. Both names go through StrTools.upperCharToUnderLine, so the parent map
            // must be keyed the same way.
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONObject parentField = jsonObject.getJSONObject("parentField");
                JSONObject childField = jsonObject.getJSONObject("childField");
                String key = childField.getString("field");
                kList.add(StrTools.upperCharToUnderLine(key));
                Object value = parentFormData.get(StrTools.upperCharToUnderLine(parentField.getString("field")));
                // A missing or null parent value stays null rather than becoming the text "null".
                vList.add(value == null ? null : value.toString());
            }
            // One insert writes RUN_ID, ORG_ID and every mapped column together.
            documentTableService.insertFormDataKVList("D_" + documentForm.getTableName().toUpperCase(), kList, vList);
            return runProcessId;
        } else {
            documentTableService.insertFormData("D_" + documentForm.getTableName().toUpperCase(), documentList.getRunId(), documentList.getOrgId());
            return runProcessId;
        }
    }

    /**
     * 保存表单新印信息
     *
     * @param account
     * @param formDataMap
     * @param documentList
     * @param documentForm
     * @param documentRunProcess
     */
    @Transactional(value = "generalTM")
    public int saveDocumentFormData(Account account, Map<String, String> formDataMap, DocumentList documentList, DocumentForm documentForm, DocumentRunProcess documentRunProcess) {
        // The whole save runs inside this try: any exception is printed, the surrounding
        // transaction is marked rollback-only and 0 is returned, so callers get 0 instead of an
        // exception and none of the updates below are committed.
        try {
            Example documentListExample = new Example(DocumentList.class);
            documentListExample.createCriteria()
                    .andEqualTo("runId", documentList.getRunId())
                    .andEqualTo("orgId", documentList.getOrgId());
            // Writes the header fields carried by documentList, matched by runId and orgId.
            documentListService.updateDocumentList(documentList, documentListExample);
            Example documentRunProcessExample = new Example(DocumentRunProcess.class);
            documentRunProcessExample.createCriteria()
                    .andEqualTo("orgId", documentRunProcess.getOrgId())
                    .andEqualTo("runId", documentRunProcess.getRunId())
                    .andEqualTo("runProcessId", documentRunProcess.getRunProcessId());
            // Writes the current step, matched by orgId, runId and runProcessId together.
            documentRunProcessService.updateDocumentRunProcess(documentRunProcess, documentRunProcessExample);
            //获取当前流程信息
            DocumentProcess documentProcess = new DocumentProcess();
            documentProcess.setProcessId(documentRunProcess.getProcessId());
            documentProcess.setOrgId(documentRunProcess.getOrgId());

            //将表单分解主表单和子表单内容
            DocumentTemplateUnit documentTemplateUnit = new DocumentTemplateUnit();
            // Each element of the form template has a name and an xType; "xlist" marks a
            // child-table element.
            List<DocumentTableBean> elist = documentTemplateUnit.getDocumentElement(documentForm);
            Map<String, String> childTableMap = new HashMap<String, String>();
            Map<String, String> mainMap = new HashMap<String, String>();
            // Values are looked up by element name, so an element with no submitted value is
            // stored as null in its map.
            for (int i = 0; i < elist.size(); i++) {
                if (elist.get(i).getxType().equals("xlist")) {
                    childTableMap.put(elist.get(i).getName(), formDataMap.get(elist.get(i).getName()));
                } else {
                    mainMap.put(elist.get(i).getName(), formDataMap.get(elist.get(i).getName()));
                }
            }
            if (!childTableMap.isEmpty()) {
                for (String key : childTableMap.keySet()) {
                    // A blank value or an empty JSON array skips the table, and
                    // clearChildTableData is not called for it.
                    if (StringUtils.isNotBlank(childTableMap.get(key))) {
                        JSONArray arr = JSONArray.parseArray(childTableMap.get(key));
                        if (!arr.isEmpty()) {
                            List<String> uniqueIdList = new ArrayList<String>();
                            for (int i = 0; i < arr.size(); i++) {
                                // Each array entry is one child row; "opt" is removed so it is not
                                // written as a column, since isColumnName would accept it.
                                Map<String, Object> childMap = JSON.parseObject(arr.getString(i));
                                childMap.remove("opt");
                                // The child table is named "D_C_" + tableName + "_" + the element
                                // name converted by StrTools.upperCharToUnderLine. Each call
                                // returns the UNIQUE_ID the row has after saving, including fresh
                                // ids for inserted rows.
                                uniqueIdList.add(this.saveChildTableData("D_C_" + documentForm.getTableName() + "_" + StrTools.upperCharToUnderLine(key), account.getOrgId(), documentList.getRunId(), childMap));
                            }
                            // Runs after every row of this table is saved, passing the ids of all
                            // kept rows for this org and run.
                            this.clearChildTableData("D_C_" + documentForm.getTableName() + "_" + StrTools.upperCharToUnderLine(key), account.getOrgId(), documentList.getRunId(), uniqueIdList);
                        }
                    }
                }
            }
            documentProcess = documentProcessService.selectOne(documentProcess);
            // vk keeps only the fields this step may write; it can be an empty string when the
            // step lists none.
            String vk = getFormDataVk(mainMap, documentProcess);
            documentTableService.saveFormData("D_" + documentForm.getTableName().toUpperCase(), vk, account.getOrgId(), documentList.getRunId());
            // 1 means every update above ran without an exception.
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return 0;
        }
    }

    /**
     * Passes straight through to DocumentTableService with the ids collected by
     * saveDocumentFormData for one child table.
     */
    public int clearChildTableData(String tableName, String orgId, String runId, List<String> uniqueIdList) {
        return documentTableService.clearChildTableData(tableName, orgId, runId, uniqueIdList);
    }

    /**
     * Upserts one child row: if a row with the submitted UNIQUE_ID exists for this org and run it
     * is updated in place, otherwise a new row is inserted under a freshly generated id. The
     * returned id is the one the row has after the call.
     */
    public String saveChildTableData(String tableName, String orgId, String runId, Map<String, Object> formDataMap) {
        // The row must carry a non-null UNIQUE_ID; otherwise toString throws, and inside
        // saveDocumentFormData that rolls the save back.
        String uniqueId = formDataMap.get("UNIQUE_ID").toString();
        if (documentTableService.isExistChildTable(tableName, orgId, runId, uniqueId) > 0) {
            String vk = this.getUpdateChildTableDataVk(formDataMap);
            documentTableService.updateChildTable(tableName, vk, orgId, runId, uniqueId);
        } else {
            Map<String, String> map = this.getInertChildTableDataVk(orgId, runId, formDataMap);
            // The generated id replaces the submitted one, so the caller collects the id actually
            // stored.
            uniqueId = map.get("uniqueId");
            documentTableService.insertChildTable(tableName, map.get("k"), map.get("v"));
        }
        return uniqueId;
    }

    /**
     * 获取新建子表数据sql
     *
     * @param formDataMap
     * @return
     */
    public Map<String, String> getInertChildTableDataVk(String orgId, String runId, Map<String, Object> formDataMap) {
        // The map holds "k" (comma-separated columns), "v" (matching quoted values) and "uniqueId"
        // (the GUID given to the new row).
        Map<String, String> map = new HashMap<String, String>();
        String uniqueId = SysTools.getGUID();
        String kStr = "";
        String vStr = "";
        // Columns and values are appended in the same iteration, so their positions always line
        // up; keys failing isColumnName are dropped from both.
        for (String key : formDataMap.keySet()) {
            if (!isColumnName(key)) {
                continue;
            }
            kStr += (StringEscapeUtils.escapeSql(key) + ",");
            // The submitted UNIQUE_ID is ignored and the new GUID is stored instead.
            if (key.equals("UNIQUE_ID")) {
                vStr += ("'" + uniqueId + "',");
            } else {
                // Every value is quoted as text and escaped with escapeSql, which doubles single
                // quotes: O'Neil becomes 'O''Neil', and the number 5 becomes '5'. A null value
                // makes toString throw.
                vStr += ("'" + StringEscapeUtils.escapeSql(formDataMap.get(key).toString()) + "',");
            }
        }
        // RUN_ID and ORG_ID close both lists with no trailing comma. For
        // {"UNIQUE_ID":"x","AMOUNT":5}, runId "r1" and orgId "o1" this gives columns like
        // "UNIQUE_ID,AMOUNT,RUN_ID,ORG_ID" and values "'<guid>','5','r1','o1'", with the first two
        // in HashMap order.
        kStr += "RUN_ID,ORG_ID";
        vStr += "'" + StringEscapeUtils.escapeSql(runId) + "','" + StringEscapeUtils.escapeSql(orgId) + "'";
        map.put("k", kStr);
        map.put("v", vStr);
        map.put("uniqueId", uniqueId);
        return map;
    }

    /**
     * 获取更新子表sql
     *
     * @param formDataMap
     * @return
     */
    public String getUpdateChildTableDataVk(Map<String, Object> formDataMap) {
        // Builds a SET list such as "AMOUNT='5',NOTE='a''b'"; keys are checked by isColumnName
        // instead of escaped, and UNIQUE_ID is written back with its own value. An empty map or
        // one with no valid keys gives "".
        String vk = "";
        for (String key : formDataMap.keySet()) {
            if (!isColumnName(key)) {
                continue;
            }
            vk += (key + "='" + StringEscapeUtils.escapeSql(formDataMap.get(key).toString()) + "',");
        }
        // Only the last comma is removed, so the fragment can be placed directly after SET.
        if (vk.endsWith(",")) {
            vk = vk.substring(0, vk.length() - 1);
        }

        return vk;
    }

    /**
     * Accepts a name only if it is non-empty and every character is a letter, digit or underscore;
     * Character.isLetterOrDigit also accepts non-Latin letters such as Chinese characters.
     * "AMOUNT_1" passes, while "a-b", "a b", "" and null fail.
     */
    private static boolean isColumnName(String name) {
        if (StringUtils.isEmpty(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }

    /**
     * 通过权限控制获当前用户所要读取的内容字段
     *
     * @param childTableMap
     * @param documentProcess
     * @return
     */
    public Map<String, Object> getChildTableWriterData(Map<String, String> childTableMap, DocumentProcess documentProcess) {
        // Returns, for each child table in childTableMap, its rows reduced to the columns the
        // step's childTablePriv marks with optpriv "1". A blank childTablePriv gives an empty map,
        // not the unfiltered rows.
        Map<String, Object> returnmap = new HashMap<String, Object>();
        String childTablePriv = documentProcess.getChildTablePriv();
        JSONObject json = JSONObject.parseObject(childTablePriv);
        if (StringUtils.isNotBlank(childTablePriv)) {
            for (Map.Entry<String, String> entry : childTableMap.entrySet()) {
                String childTableName = entry.getKey();
                String childTableValue = entry.getValue();
                // childTablePriv maps each child table name to an array of {"childName","optpriv"}
                // entries. Example:
                // [{"childName":"AMOUNT","optpriv":"1"},{"childName":"NOTE","optpriv":"0"}] turns
                // row {"AMOUNT":"5","NOTE":"x","UNIQUE_ID":"u1"} into
                // {"AMOUNT":"5","UNIQUE_ID":"u1"}.
                JSONArray privArr = JSONArray.parseArray(json.getString(childTableName));
                JSONObject jsonPriv = new JSONObject();
                for (int i = 0; i < privArr.size(); i++) {
                    JSONObject tempjson = JSONObject.parseObject(privArr.getString(i));
                    // If a childName appears more than once, the later entry's optpriv wins.
                    jsonPriv.put(tempjson.getString("childName"), tempjson.getString("optpriv"));
                }
                JSONArray childTableValueArr = JSONArray.parseArray(childTableValue);
                JSONArray newChildTableValueArr = new JSONArray();
                for (int k = 0; k < childTableValueArr.size(); k++) {
                    JSONObject vjson = new JSONObject();
                    JSONObject tempjson = childTableValueArr.getJSONObject(k);
                    for (String key : jsonPriv.keySet()) {
                        if (jsonPriv.getString(key).equals("1")) {
                            vjson.put(key, tempjson.getString(key));
                        }
                    }
                    // UNIQUE_ID is added to every filtered row whatever the permissions say, so
                    // rows can still be matched when they are saved back.
                    vjson.put("UNIQUE_ID", tempjson.getString("UNIQUE_ID"));
                    newChildTableValueArr.add(vjson);
                }
                returnmap.put(childTableName, newChildTableValueArr);
            }
            return returnmap;
        } else {
            return returnmap;
        }
    }

    /**
     * 获取主表更新sql
     *
     * @param formDataMap
     * @param documentProcess
     * @return
     */
    public String getFormDataVk(Map<String, String> formDataMap, DocumentProcess documentProcess) {
        // Builds the main-table SET fragment from the step's comma-separated writerField. Example:
        // writerField "title,amount," with values {title:"A", amount:null, other:"x"} gives
        // "<converted title>='A',". amount is skipped because it is null, other is not listed, and
        // each pair, including the last, ends with a comma.
        String vk = "";
        //获取可写字段
        String writerFieldStr = documentProcess.getWriterField();
        if (StringUtils.isNotEmpty(writerFieldStr)) {
            String fieldsArr[] = null;
            // A single trailing comma is removed so the split does not depend on it; a name with
            // no comma becomes a one-element array.
            if (writerFieldStr.endsWith(",")) {
                writerFieldStr = writerFieldStr.substring(0, writerFieldStr.length() - 1);
            }
            if (writerFieldStr.indexOf(",") > -1) {
                fieldsArr = writerFieldStr.split(",");
            } else {
                fieldsArr = new String[]{writerFieldStr};
            }
            for (int i = 0; i < fieldsArr.length; i++) {
                // Lookup uses the raw field name, while the column written is its
                // StrTools.upperCharToUnderLine form; values are escaped with escapeSql.
                if (formDataMap.get(fieldsArr[i]) != null) {
                    vk += (StrTools.upperCharToUnderLine(fieldsArr[i]) + "='" + StringEscapeUtils.escapeSql(formDataMap.get(fieldsArr[i])) + "',");
                }
            }
            return vk;
        } else {
            return vk;
        }
    }


    /**
     * 生成移动端表单
     *
     * @param request
     * @param account
     * @param runId
     * @param runProcessId
     * @return
     */
    @Transactional(value = "generalTM")
    public DocumentFormDataBean doMWork(HttpServletRequest request, Account account, String runId, String runProcessId) {
        // The bean is created before the try so that an exception's message can be returned in its
        // HTML field; null is returned only when no step matches.
        DocumentFormDataBean documentFormDataBean = new DocumentFormDataBean();
        try {
            // The step is looked up together with the caller's accountId, so only steps assigned
            // to this account can be opened.
            DocumentRunProcess documentRunProcess = documentRunProcessService.getDocumentRunProcess(account.getOrgId(), runId, runProcessId, account.getAccountId());
            if (documentRunProcess == null) {
                return null;
            }
            // Each opening stamps the current time as recTime. The else branch always saves it; on
            // the opRule "1"/"2" path it is saved only when setOpFlagByOpRule performs its update.
            documentRunProcess.setRecTime(SysTools.getTime("yyyy-MM-dd HH:mm:ss"));
            DocumentProcess documentProcess = new DocumentProcess();
            documentProcess.setProcessId(documentRunProcess.getProcessId());
            documentProcess.setOrgId(documentRunProcess.getOrgId());
            documentProcess = documentProcessService.selectOne(documentProcess);
            // Rules "1" and "2" go through setOpFlagByOpRule; every other value, including "3",
            // takes the direct update below.
            if (documentProcess.getOpRule().equals("1") || documentProcess.getOpRule().equals("2")) {
                this.setOpFlagByOpRule(documentProcess, documentRunProcess);
            } else {
                Example example = new Example(DocumentRunProcess.class);
                example.createCriteria()
                        .andEqualTo("orgId", documentRunProcess.getOrgId())
                        .andEqualTo("runId", documentRunProcess.getRunId())
                        .andEqualTo("runProcessId", documentRunProcess.getRunProcessId());
                documentRunProcessService.updateDocumentRunProcess(documentRunProcess, example);
            }
            DocumentList documentList = new DocumentList();
            documentList.setRunId(runId);
            documentList.setOrgId(account.getOrgId());
            documentList = documentListService.selectOne(documentList);
            //创建表单显示使用的数据
            documentFormDataBean = documentFormDataService.createMFormDataHtml(request, account, documentList, documentRunProcess);
            // beforeClass holds a plugin id. The plugin runs only when its registry row has status
            // "0", after the form data has been built.
            if (StringUtils.isNotBlank(documentProcess.getBeforeClass())) {
                DocumentPluginsRegister documentPluginsRegister = new DocumentPluginsRegister();
                documentPluginsRegister.setPluginsId(documentProcess.getBeforeClass());
                documentPluginsRegister.setOrgId(documentProcess.getOrgId());
                documentPluginsRegister = documentPluginsRegisterService.selectOneDocumentPluginsRegister(documentPluginsRegister);
                if (documentPluginsRegister.getStatus().equals("0")) {
                    // The target is passed as packName.className.method in one dotted string,
                    // which DocumentPluginsUnit resolves.
                    String calssName = documentPluginsRegister.getPackName() + "." + documentPluginsRegister.getClassName() + "." + documentPluginsRegister.getMethod();
                    DocumentPluginsUnit documentPluginsUnit = new DocumentPluginsUnit();
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    if (StringUtils.isNotBlank(documentProcess.getBeforeParam())) {
                        // beforeParam "a=1,b,c=x=y" gives {a:"1", b:"", c:""}: a piece that does
                        // not split into exactly two parts on "=" keeps its first part as key with
                        // an empty value.
                        String[] paramArr = documentProcess.getBeforeParam().split(",");
                        for (int i = 0; i < paramArr.length; i++) {
                            String[] tmp = paramArr[i].split("=");
                            if (tmp.length == 2) {
                                paramMap.put(tmp[0], tmp[1]);
                            } else {
                                paramMap.put(tmp[0], "");
                            }
                        }
                    }
                    //执行插件
                    documentPluginsUnit.executePlugins(calssName, account, documentList, documentRunProcess, paramMap);
                }
            }
        } catch (Exception e) {
            // The exception is caught inside the transactional method, so it does not reach
            // Spring's proxy; updates already made still commit, and the caller gets the message
            // as the form HTML.
            documentFormDataBean.setDocumentFormHtml(e.getMessage());
        }
        return documentFormDataBean;
    }

    /**
     * 获取PC端表单
     *
     * @param request
     * @param account
     * @param runId
     * @param runProcessId
     * @return
     */
    @Transactional(value = "generalTM")
    public DocumentFormDataBean doWork(HttpServletRequest request, Account account, String runId, String runProcessId) {
        // Same flow as doMWork, differing only in calling createFormDataHtml for the PC form.
        DocumentFormDataBean documentFormDataBean = new DocumentFormDataBean();
        try {
            // Restricted to steps assigned to the calling account; other accounts get null.
            DocumentRunProcess documentRunProcess = documentRunProcessService.getDocumentRunProcess(account.getOrgId(), runId, runProcessId, account.getAccountId());
            if (documentRunProcess == null) {
                return null;
            }
            // Current time as recTime; saved by the else branch, and on the opRule "1"/"2" path
            // only when setOpFlagByOpRule updates the row.
            documentRunProcess.setRecTime(SysTools.getTime("yyyy-MM-dd HH:mm:ss"));
            DocumentProcess documentProcess = new DocumentProcess();
            documentProcess.setProcessId(documentRunProcess.getProcessId());
            documentProcess.setOrgId(documentRunProcess.getOrgId());
            documentProcess = documentProcessService.selectOne(documentProcess);
            if (documentProcess.getOpRule().equals("1") || documentProcess.getOpRule().equals("2")) {
                this.setOpFlagByOpRule(documentProcess, documentRunProcess);
            } else {
                Example example = new Example(DocumentRunProcess.class);
                example.createCriteria()
                        .andEqualTo("orgId", documentRunProcess.getOrgId())
                        .andEqualTo("runId", documentRunProcess.getRunId())
                        .andEqualTo("runProcessId", documentRunProcess.getRunProcessId());
                documentRunProcessService.updateDocumentRunProcess(documentRunProcess, example);
            }
            DocumentList documentList = new DocumentList();
            documentList.setRunId(runId);
            documentList.setOrgId(account.getOrgId());
            documentList = documentListService.selectOne(documentList);
            //创建表单显示使用的数据
            documentFormDataBean = documentFormDataService.createFormDataHtml(request, account, documentList, documentRunProcess);
            if (StringUtils.isNotBlank(documentProcess.getBeforeClass())) {
                DocumentPluginsRegister documentPluginsRegister = new DocumentPluginsRegister();
                documentPluginsRegister.setPluginsId(documentProcess.getBeforeClass());
                documentPluginsRegister.setOrgId(documentProcess.getOrgId());
                documentPluginsRegister = documentPluginsRegisterService.selectOneDocumentPluginsRegister(documentPluginsRegister);
                if (documentPluginsRegister.getStatus().equals("0")) {
                    String calssName = documentPluginsRegister.getPackName() + "." + documentPluginsRegister.getClassName() + "." + documentPluginsRegister.getMethod();
                    DocumentPluginsUnit documentPluginsUnit = new DocumentPluginsUnit();
                    Map<String, Object> paramMap = new HashMap<String, Object>();
                    if (StringUtils.isNotBlank(documentProcess.getBeforeParam())) {
                        String[] paramArr = documentProcess.getBeforeParam().split(",");
                        for (int i = 0; i < paramArr.length; i++) {
                            String[] tmp = paramArr[i].split("=");
                            if (tmp.length == 2) {
                                paramMap.put(tmp[0], tmp[1]);
                            } else {
                                paramMap.put(tmp[0], "");
                            }
                        }
                    }
                    //执行插件
                    documentPluginsUnit.executePlugins(calssName, account, documentList, documentRunProcess, paramMap);
                }
            }
        } catch (Exception e) {
            // Any failure, including in the plugin, is returned as text in the form HTML instead
            // of being thrown.
            documentFormDataBean.setDocumentFormHtml(e.getMessage());
        }
        return documentFormDataBean;
    }

    /**
     * 根据流程中所设置的操作规则修改强制收办状态
     *
     * @param documentProcess
     * @param documentRunProcess
     */
    public void setOpFlagByOpRule(DocumentProcess documentProcess, DocumentRunProcess documentRunProcess) {
        // For rules "1", "2" and "3", a probe with the step's orgId, runId and sendId plus one
        // rule-specific field is counted by haveOpUser. When the count meets the rule's condition,
        // opFlag "0" is set and the caller's whole object is written to the row matched by orgId
        // and runProcessId. Any other rule leaves the row unchanged.
        String opRule = documentProcess.getOpRule();
        //任一人获取
        if (opRule.equals("1")) {
            DocumentRunProcess tempDocumentRunProcess = new DocumentRunProcess();
            tempDocumentRunProcess.setOrgId(documentRunProcess.getOrgId());
            tempDocumentRunProcess.setRunId(documentRunProcess.getRunId());
            tempDocumentRunProcess.setSendId(documentRunProcess.getSendId());
            tempDocumentRunProcess.setOpFlag("0");
            // Rule "1": the probe also filters on opFlag "0", and the update happens only when the
            // count is 0.
            int i = documentRunProcessService.haveOpUser(tempDocumentRunProcess);
            if (i == 0) {
                documentRunProcess.setOpFlag("0");
                Example example = new Example(DocumentRunProcess.class);
                example.createCriteria()
                        .andEqualTo("orgId", documentRunProcess.getOrgId())
                        .andEqualTo("runProcessId", documentRunProcess.getRunProcessId());
                documentRunProcessService.updateDocumentRunProcess(documentRunProcess, example);
            }
        } else if (opRule.equals("2")) {//指定人办理
            DocumentRunProcess tempDocumentRunProcess = new DocumentRunProcess();
            tempDocumentRunProcess.setOrgId(documentRunProcess.getOrgId());
            tempDocumentRunProcess.setRunId(documentRunProcess.getRunId());
            tempDocumentRunProcess.setSendId(documentRunProcess.getSendId());
            tempDocumentRunProcess.setRecTime(null);
            // Rule "2": the probe adds no further field (recTime is left null), and the update
            // happens only when the count is exactly 1.
            int i = documentRunProcessService.haveOpUser(tempDocumentRunProcess);
            if (i == 1) {
                documentRunProcess.setOpFlag("0");
                Example example = new Example(DocumentRunProcess.class);
                example.createCriteria()
                        .andEqualTo("orgId", documentRunProcess.getOrgId())
                        .andEqualTo("runProcessId", documentRunProcess.getRunProcessId());
                documentRunProcessService.updateDocumentRunProcess(documentRunProcess, example);
            }
        } else if (opRule.equals("3")) {//会办
            DocumentRunProcess tempDocumentRunProcess = new DocumentRunProcess();
            tempDocumentRunProcess.setOrgId(documentRunProcess.getOrgId());
            tempDocumentRunProcess.setRunId(documentRunProcess.getRunId());
            tempDocumentRunProcess.setSendId(documentRunProcess.getSendId());
            tempDocumentRunProcess.setStatus("0");
            // Rule "3": the probe filters on status "0", and the update happens only when the
            // count is exactly 1.
            int i = documentRunProcessService.haveOpUser(tempDocumentRunProcess);
            if (i == 1) {
                documentRunProcess.setOpFlag("0");
                Example example = new Example(DocumentRunProcess.class);
                example.createCriteria()
                        .andEqualTo("orgId", documentRunProcess.getOrgId())
                        .andEqualTo("runProcessId", documentRunProcess.getRunProcessId());
                documentRunProcessService.updateDocumentRunProcess(documentRunProcess, example);
            }
        }

    }

    /**
     * 获取子表数据
     *
     * @param documentForm
     * @param eName
     * @param orgId
     * @param runId
     * @return
     */
    public PageInfo<Map<String, String>> getChildTableData(DocumentForm documentForm, String eName, String orgId, String runId) {
        // Uses the same child table naming as the save path. No paging call is made here, so the
        // PageInfo wraps every row of this run's child table.
        List<Map<String, String>> datalist = documentTableService.getAllFieldsChildTable("D_C_" + documentForm.getTableName() + "_" + StrTools.upperCharToUnderLine(eName), orgId, runId);
        PageInfo<Map<String, String>> pageInfo = new PageInfo<Map<String, String>>(datalist);
        return pageInfo;
    }

    /**
     * 收发文催办
     *
     * @param account
     * @param runIds
     */
    public void doDocumentUrge(Account account, UserInfo userInfo, String runIds) {
        // Blank runIds sends nothing.
        if (StringUtils.isNotBlank(runIds)) {
            String[] runIdArr = null;
            // Only a comma after the first character triggers the split, so ",r1" is treated as a
            // single id ",r1"; "r1,r2" splits into two ids.
            if (runIds.indexOf(",") > 0) {
                runIdArr = runIds.split(",");
            } else {
                runIdArr = new String[]{runIds};
            }
            for (int i = 0; i < runIdArr.length; i++) {
                // Empty pieces such as the middle of "r1,,r2" are skipped.
                if (StringUtils.isNotBlank(runIdArr[i])) {
                    DocumentRunProcess documentRunProcess = new DocumentRunProcess();
                    documentRunProcess.setOrgId(account.getOrgId());
                    documentRunProcess.setRunId(runIdArr[i]);
                    documentRunProcess.setStatus("0");
                    // Collects the run's steps that have status "0" in the caller's org; a run
                    // with none sends nothing.
                    List<DocumentRunProcess> documentRunProcessList = documentRunProcessService.getDocumentRunProcessList(documentRunProcess);
                    if (documentRunProcessList.size() > 0) {
                        List<MsgBody> msgBodyList = new ArrayList<MsgBody>();
                        SmsConfig smsConfig = new SmsConfig();
                        smsConfig.setOrgId(account.getOrgId());
                        // The SMS configuration is read again for each run id. Its mustChecked
                        // JSON must contain a non-blank "documentReminder", and that value is
                        // passed to sendMessage as the sending mode.
                        smsConfig = smsConfigService.selectOne(smsConfig);
                        JSONObject jsonObject = JSONObject.parseObject(smsConfig.getMustChecked());
                        String smsStatus = jsonObject.getString("documentReminder");
                        if ((StringUtils.isNotBlank(smsStatus))) {
                            // One message per matching step, addressed to that step's account. The
                            // link points to the step's work page in the same shape startDocument
                            // returns, and otherField carries the step's prcsName.
                            for (int j = 0; j < documentRunProcessList.size(); j++) {
                                DocumentList documentList = new DocumentList();
                                documentList.setRunId(documentRunProcessList.get(j).getRunId());
                                documentList.setOrgId(documentRunProcessList.get(j).getOrgId());
                                documentList = documentListService.selectOne(documentList);
                                Account account2 = new Account();
                                account2.setAccountId(documentRunProcessList.get(j).getAccountId());
                                account2.setOrgId(account.getOrgId());
                                account2 = accountService.selectOneAccount(account2);
                                MsgBody msgBody = new MsgBody();
                                msgBody.setTitle("收发文事件提醒");
                                msgBody.setContent("收发文流程标题：" + documentList.getFlowTitle() + "催办提醒！");
                                msgBody.setSendTime(SysTools.getTime("yyyy-MM-dd HH:mm:ss"));
                                msgBody.setAccount(account2);
                                DocumentProcess newDocumentProcess = new DocumentProcess();
                                newDocumentProcess.setOrgId(documentList.getOrgId());
                                newDocumentProcess.setProcessId(documentRunProcessList.get(j).getProcessId());
                                newDocumentProcess = documentProcessService.selectOne(newDocumentProcess);
                                msgBody.setOtherField(newDocumentProcess.getPrcsName());
                                msgBody.setFromAccountId(account.getAccountId());
                                msgBody.setFormUserName(userInfo.getUserName());
                                msgBody.setRedirectUrl("/app/core/document/dowork?runId=" + documentRunProcessList.get(j).getRunId() + "&runProcessId=" + documentRunProcessList.get(j).getRunProcessId());
                                msgBody.setOrgId(account.getOrgId());
                                msgBodyList.add(msgBody);
                            }
                            // One batch send per run id, holding one message per pending step of
                            // that run.
                            messageUnitService.sendMessage(smsStatus, "DOCUMENT", msgBodyList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks next-step recipients according to autoUserModel. Each handled model finds candidate
     * account ids, checks them with isInUserPriv against the next step's user, dept and leave
     * privileges, and when that returns more than 0 adds every row from
     * getAllUserInfoByAccountList. A blank model, a failed check or a model that fills nothing
     * returns an empty array.
     */
    public JSONArray getAutoOpUser(UserInfo userInfo, DocumentProcess nextDocumentProcess, Map<String, Object> formMap) {

        JSONArray jsonArray = new JSONArray();
        String autoUserModel = nextDocumentProcess.getAutoUserModel();
        if (StringUtils.isNotBlank(autoUserModel)) {
            //固定接收人
            if (autoUserModel.equals("1")) {
                // Model "1": sPrcsAuto holds the fixed account id list, passed unchanged to both
                // user lookups.
                String sPrcsAuto = nextDocumentProcess.getsPrcsAuto();
                int flagint = userInfoService.isInUserPriv(nextDocumentProcess.getOrgId(), sPrcsAuto, nextDocumentProcess.getUserPriv(), nextDocumentProcess.getDeptPriv(), nextDocumentProcess.getLeavePriv());
                if (flagint > 0) {
                    List<Map<String, String>> list = userInfoService.getAllUserInfoByAccountList(nextDocumentProcess.getOrgId(), sPrcsAuto);
                    for (int i = 0; i < list.size(); i++) {
                        jsonArray.add(list.get(i));
                    }
                    return jsonArray;
                }
            }
            //指定本部门领导
            else if (autoUserModel.equals("2")) {
                // Model "2": the leader of the current user's own department; a blank deptLead
                // gives no recipients.
                String deptId = userInfo.getDeptId();
                UnitDept unitDept = new UnitDept();
                unitDept.setDeptId(deptId);
                unitDept.setOrgId(nextDocumentProcess.getOrgId());
                unitDept = unitDeptService.selectOneUnitDept(unitDept);
                String accountId = unitDept.getDeptLead();
                if (StringUtils.isNotBlank(accountId)) {
                    int flagint = userInfoService.isInUserPriv(nextDocumentProcess.getOrgId(), accountId, nextDocumentProcess.getUserPriv(), nextDocumentProcess.getDeptPriv(), nextDocumentProcess.getLeavePriv());
                    if (flagint > 0) {
                        List<Map<String, String>> list = userInfoService.getAllUserInfoByAccountList(nextDocumentProcess.getOrgId(), accountId);
                        for (int i = 0; i < list.size(); i++) {
                            jsonArray.add(list.get(i));
                        }
                        return jsonArray;
                    }
                }
            }
            //指定上级部门领导
            else if (autoUserModel.equals("3")) {
                String deptId = userInfo.getDeptId();
                // Model "3": the leader of the parent of the current user's department, as found
                // by getPartentUnitDept.
                UnitDept unitDept = unitDeptService.getPartentUnitDept(nextDocumentProcess.getOrgId(), deptId);
                String accountId = unitDept.getDeptLead();
                if (StringUtils.isNotBlank(accountId)) {
                    int flagint = userInfoService.isInUserPriv(nextDocumentProcess.getOrgId(), accountId, nextDocumentProcess.getUserPriv(), nextDocumentProcess.getDeptPriv(), nextDocumentProcess.getLeavePriv());
                    if (flagint > 0) {
                        List<Map<String, String>> list = userInfoService.getAllUserInfoByAccountList(nextDocumentProcess.getOrgId(), accountId);
                        for (int i = 0; i < list.size(); i++) {
                            jsonArray.add(list.get(i));
                        }
                        return jsonArray;
                    }
                }
            }
            //指定部门领导
            else if (autoUserModel.equals("4")) {
                // Model "4": sPrcsAuto holds a department id, and that department's leader is
                // used.
                String deptId = nextDocumentProcess.getsPrcsAuto();
                UnitDept unitDept = new UnitDept();
                unitDept.setDeptId(deptId);
                unitDept.setOrgId(nextDocumentProcess.getOrgId());
                unitDept = unitDeptService.selectOneUnitDept(unitDept);
                String accountId = unitDept.getDeptLead();
                if (StringUtils.isNotBlank(accountId)) {
                    int flagint = userInfoService.isInUserPriv(nextDocumentProcess.getOrgId(), accountId, nextDocumentProcess.getUserPriv(), nextDocumentProcess.getDeptPriv(), nextDocumentProcess.getLeavePriv());
                    if (flagint > 0) {
                        List<Map<String, String>> list = userInfoService.getAllUserInfoByAccountList(nextDocumentProcess.getOrgId(), accountId);
                        for (int i = 0; i < list.size(); i++) {
                            jsonArray.add(list.get(i));
                        }
                        return jsonArray;
                    }
                }
            } else if (autoUserModel.equals("5")) {
                String deptId = userInfo.getDeptId();
            } else if (autoUserModel.equals("6")) {
                String deptId = userInfo.getDeptId();
            }
            //由表单字段指定接收人
            else if (autoUserModel.equals("7")) {
                // Model "7": sPrcsAuto names a form field, and the value of that field in formMap
                // is used as the account list; the three checks make a blank name, a missing field
                // or a blank value give an empty result.
                String sPrcsAuto = nextDocumentProcess.getsPrcsAuto();
                if (StringUtils.isNotBlank(sPrcsAuto) && formMap.get(sPrcsAuto) != null && StringUtils.isNotBlank(formMap.get(sPrcsAuto).toString())) {

                    int flagint = userInfoService.isInUserPriv(nextDocumentProcess.getOrgId(), formMap.get(sPrcsAuto).toString(), nextDocumentProcess.getUserPriv(), nextDocumentProcess.getDeptPriv(), nextDocumentProcess.getLeavePriv());
                    if (flagint > 0) {
                        List<Map<String, String>> list = userInfoService.getAllUserInfoByAccountList(nextDocumentProcess.getOrgId(), formMap.get(sPrcsAuto).toString());
                        for (int i = 0; i < list.size(); i++) {
                            jsonArray.add(list.get(i));
                        }
                        return jsonArray;
                    }
                }
            }
            //流程创建人
            else if (autoUserModel.equals("8")) {
                // Model "8": the run's creator. formMap must contain a non-null RUN_ID, because
                // toString is called on it before the blank check.
                String runId = formMap.get("RUN_ID").toString();
                if (StringUtils.isNotBlank(runId)) {
                    DocumentList documentList = new DocumentList();
                    documentList.setOrgId(nextDocumentProcess.getOrgId());
                    documentList.setRunId(runId);
                    documentList = documentListService.selectOne(documentList);
                    String accountId = documentList.getCreateUser();
                    if (StringUtils.isNotBlank(accountId)) {
                        int flagint = userInfoService.isInUserPriv(nextDocumentProcess.getOrgId(), accountId, nextDocumentProcess.getUserPriv(), nextDocumentProcess.getDeptPriv(), nextDocumentProcess.getLeavePriv());
                        if (flagint > 0) {
                            List<Map<String, String>> list = userInfoService.getAllUserInfoByAccountList(nextDocumentProcess.getOrgId(), accountId);
                            for (int i = 0; i < list.size(); i++) {
                                jsonArray.add(list.get(i));
                            }
                            return jsonArray;
                        }
                    }
                }
            }
        }
        // Reached when no model handled the request or a privilege check returned 0.
        return jsonArray;
    }

}
