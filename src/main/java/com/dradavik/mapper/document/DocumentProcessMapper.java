/*
 * Declares DocumentProcess queries keyed by combinations of flowId, processId and orgId, returning
 * rows, counts and single-row lookups.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentProcess;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentProcessMapper extends MyMapper<DocumentProcess> {
    public List<Map<String, Object>> getProcessByFlowId(@Param(value = "flowId") String flowId, @Param(value = "orgId") String orgId);

    public int isExist(@Param(value = "flowId") String flowId, @Param(value = "orgId") String orgId);

    public int delAndUpdateProcess(@Param(value = "processId") String processId, @Param(value = "flowId") String flowId, @Param(value = "orgId") String orgId);

    /**
     * One row or null; several matching rows make MyBatis throw.
     */
    public Map<String, Object> getNextPrcs(@Param(value = "orgId") String orgId, @Param(value = "processId") String processId);

    /**
     * The extra List is bound under the name list, alongside flowId and processId.
     */
    public List<Map<String, String>> getAlternativePrcsList(@Param(value = "orgId") String orgId, @Param(value = "flowId") String flowId, @Param(value = "processId") String processId, @Param(value = "list") List<String> list);

    public List<Map<String, String>> getAllDocumentProcessList(@Param(value = "orgId") String orgId, @Param(value = "flowId") String flowId);

    public List<Map<String, String>> getDocumentCacheProcessList(@Param(value = "orgId") String orgId, @Param(value = "flowId") String flowId, @Param(value = "sortId") String sortId, @Param(value = "search") String search);

}
