/*
 * Declares one DocumentRunLog list query that takes nine filters.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentRunLog;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentRunLogMapper extends MyMapper<DocumentRunLog> {
    /**
     * beginDate and endDate reach the statement as beginTime and endTime; logType and formId are
     * the last two filters and are passed as strings.
     */
    public List<Map<String, String>> getRunLogList(@Param(value = "orgId") String orgId, @Param(value = "createUser") String createUser, @Param(value = "beginTime") String beginDate, @Param(value = "endTime") String endDate, @Param(value = "flowId") String flowId, @Param(value = "runId") String runId, @Param(value = "search") String search, @Param(value = "logType") String logType, @Param(value = "formId") String formId);
}
