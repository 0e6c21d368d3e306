/*
 * Declares DocumentList queries: updates keyed by runId, many filtered list queries, selection
 * lists, a count, a number lookup, searches and a summary. Every method takes orgId, and each
 * argument reaches the statement under its @Param name. Two pairs of methods, one of each pair
 * ending in 1, have identical signatures, so a caller picks the statement by method name alone.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentList;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentListMapper extends MyMapper<DocumentList> {
    /**
     * If the mapped statement is an update, MyBatis returns the affected row count; opUserStr goes
     * in as a single string.
     */
    public int updateFlowListByRunId(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "opUserStr") String opUserStr);

    /**
     * endTime arrives as a String, so the statement receives whatever format the caller produced,
     * not a date type.
     */
    public int updateFlowListDocumentEnd(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "opUserStr") String opUserStr, @Param(value = "endTime") String endTime);

    /**
     * The Java arguments beginDate and endDate are bound as beginTime and endTime, so the
     * statement must use those names.
     */
    public List<Map<String, String>> getMyEndCrossDocumentFlowList(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "flowId") String flowId, @Param(value = "beginTime") String beginDate, @Param(value = "endTime") String endDate, @Param(value = "range") String range, @Param(value = "search") String search);

    /**
     * Same signature and bindings as the method above; the mapped statement is chosen by method
     * name.
     */
    public List<Map<String, String>> getMyEndCrossDocumentFlowList1(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "flowId") String flowId, @Param(value = "beginTime") String beginDate, @Param(value = "endTime") String endDate, @Param(value = "range") String range, @Param(value = "search") String search);

    /**
     * pDocumentRunNo is a boxed Integer, so a caller may pass null, and the statement decides what
     * a null filter means.
     */
    public List<Map<String, String>> getProcessDocumentFlowList(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "pDocumentRunNo") Integer pDocumentRunNo, @Param(value = "pFlowId") String pFlowId, @Param(value = "pBeginTime") String pBeginTime, @Param(value = "pEndTime") String pEndTime, @Param(value = "search") String search);

    public List<Map<String, String>> getProcessDocumentFlowList1(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "pDocumentRunNo") Integer pDocumentRunNo, @Param(value = "pFlowId") String pFlowId, @Param(value = "pBeginTime") String pBeginTime, @Param(value = "pEndTime") String pEndTime, @Param(value = "search") String search);

    /**
     * Takes the same seven parameters as getDocumentToFilingList below; documentRunNo is boxed and
     * may be null.
     */
    public List<Map<String, String>> getDocumentMaintainList(@Param(value = "orgId") String orgId, @Param(value = "documentRunNo") Integer documentRunNo, @Param(value = "createUser") String createUser, @Param(value = "flowId") String flowId, @Param(value = "beginTime") String beginTime, @Param(value = "endTime") String endTime, @Param(value = "search") String search);

    public List<Map<String, String>> getDocumentToFilingList(@Param(value = "orgId") String orgId, @Param(value = "documentRunNo") Integer documentRunNo, @Param(value = "createUser") String createUser, @Param(value = "flowId") String flowId, @Param(value = "beginTime") String beginTime, @Param(value = "endTime") String endTime, @Param(value = "search") String search);

    /**
     * Takes its values as a List bound under the name list, unlike the string filters elsewhere in
     * this mapper.
     */
    public List<Map<String, String>> getXDocumentList(@Param(value = "orgId") String orgId, @Param(value = "list") List<String> list);

    /**
     * This and the next three selection lists share one shape: orgId, one scoping value (accountId
     * or flowId) and a search string. Declared String values hold whatever the JDBC driver
     * returned, because generics are erased.
     */
    public List<Map<String, String>> getDocumentSelectMyCreateList(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "search") String search);

    public List<Map<String, String>> getDocumentSelectMyCorssList(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "search") String search);

    public List<Map<String, String>> getDocumentSelectInFlowIdList(@Param(value = "orgId") String orgId, @Param(value = "flowId") String flowId, @Param(value = "search") String search);

    public List<Map<String, String>> getDocumentSelectInManageList(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "search") String search);

    public int getMyDocumentCount(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId);

    /**
     * Boxed Integer return, so it comes back null when nothing matches; callers unboxing it must
     * check first.
     */
    public Integer getDocnum(@Param(value = "orgId") String orgId, @Param(value = "flowId") String flowId, @Param(value = "id") Integer id);

    /**
     * Takes eight filters, with status and managePriv passed as strings; the mobile variant below
     * adds a page number.
     */
    public List<Map<String, Object>> searchDocumentList(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "flowId") String flowId, @Param(value = "id") Integer id, @Param(value = "createUser") String createUser, @Param(value = "status") String status, @Param(value = "managePriv") String managePriv, @Param(value = "search") String search);

    /**
     * page is handed to the statement unchanged, and the statement turns it into a row range.
     */
    public List<Map<String, Object>> searchDocumentListForMobile(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "flowId") String flowId, @Param(value = "id") Integer id, @Param(value = "createUser") String createUser, @Param(value = "status") String status, @Param(value = "managePriv") String managePriv, @Param(value = "search") String search, @Param(value = "page") Integer page);
    /**
     * Returns one row or null; more than one matching row makes MyBatis throw.
     */
    public Map<String, String> getDocumentSummary(@Param(value = "orgId") String orgId, @Param(value = "flowId") String flowId);
}
