/*
 * Declares DocumentRunProcess queries: to-do lists for an account, single-step and whole-run
 * lookups, step ending, monitor and chart lists, and several counts and existence checks. Most
 * methods are scoped by orgId plus either a runId or an accountId. Methods taking nowTime get the
 * time from the caller as a string.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentRunProcess;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentRunProcessMapper extends MyMapper<DocumentRunProcess> {
    /**
     * The run number argument is bound as bpmRunNo, not documentRunNo, so the statement must refer
     * to that name.
     */
    public List<Map<String, Object>> getGoProcessList(@Param(value = "accountId") String accountId, @Param(value = "orgId") String orgId, @Param(value = "bpmRunNo") Integer documentRunNo, @Param(value = "createUser") String createUser, @Param(value = "search") String search, @Param(value = "nowTime") String nowTime);

    /**
     * Same signature as getGoProcessList; the method name alone selects the statement.
     */
    public List<Map<String, Object>> getGoProcessList1(@Param(value = "accountId") String accountId, @Param(value = "orgId") String orgId, @Param(value = "bpmRunNo") Integer documentRunNo, @Param(value = "createUser") String createUser, @Param(value = "search") String search, @Param(value = "nowTime") String nowTime);

    /**
     * Returns one DocumentRunProcess built from a single row, or null; several rows make MyBatis
     * throw.
     */
    public DocumentRunProcess getDocumentRunProcess(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "runProcessId") String runProcessId, @Param(value = "accountId") String accountId, @Param(value = "nowTime") String nowTime);

    /**
     * In this method and the print variant, runId comes before orgId, unlike most methods here.
     */
    public List<Map<String, Object>> getAllDocumentRunProcess(@Param(value = "runId") String runId, @Param(value = "orgId") String orgId);

    public List<Map<String, Object>> getPrintDocumentRunProcess(@Param(value = "runId") String runId, @Param(value = "orgId") String orgId);

    /**
     * endTime is supplied by the caller as a string; if the statement is an update, the result is
     * the affected row count.
     */
    public int endProcess(@Param(value = "orgId") String orgId, @Param(value = "runProcessId") String runProcessId, @Param(value = "endTime") String endTime);

    public List<Map<String, String>> getNowStep(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId);

    public List<Map<String, String>> getChangeDocumentUserStep(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId);

    public List<Map<String, String>> getDocumentRunProcessForMonitor(@Param(value = "orgId") String orgId, @Param(value = "id") String id, @Param(value = "createUser") String createUser, @Param(value = "beginTime") String beginTime, @Param(value = "endTime") String endTime, @Param(value = "flowId") String flowId, @Param(value = "search") String search);

    public List<Map<String, String>> getDocumentRunProcessChat(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId);

    public List<Map<String, String>> getDocumentFlowChartList(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId);

    public List<Map<String, String>> getMyProcessListForDesk(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "nowTime") String nowTime);

    public List<Map<String, String>> getCanTaskBackRunProcessList(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "accountId") String accountId);

    /**
     * The two parent-wait counts differ only in their third key: a processId here and a
     * runProcessId below.
     */
    public int getParentWaitForProcessIdCount(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "processId") String processId);

    public int getParentWaitCount(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "runProcessId") String runProcessId);

    /**
     * Primitive int taking five keys; if the statement yields no value, MyBatis throws instead of
     * returning 0.
     */
    public int setpIsExist(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "processId") String processId, @Param(value = "sendId") String sendId, @Param(value = "opFlag") String opFlag);

    public int isCantTaskBack(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "createUser") String createUser);

    /**
     * Keyed by flowId rather than runId, unlike the other run-step methods.
     */
    public int deleteRunProcessByFlowId(@Param(value = "orgId") String orgId, @Param(value = "flowId") String flowId);

    public List<Map<String, String>> getGoMobileProcessList(@Param(value = "orgId") String orgId, String accountId, String search, Integer page);

    public List<Map<String, String>> getCanGoBckProcessList(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId);

    /**
     * Boxed Integer, so a missing value arrives as null instead of causing a throw.
     */
    public Integer getGatherRunProcessCount(@Param(value = "orgId") String orgId, @Param(value = "runId") String runId, @Param(value = "gatherParentId") String gatherParentId);
}
