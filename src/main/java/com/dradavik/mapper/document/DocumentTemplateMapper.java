/*
 * Declares DocumentTemplate queries: a searchable list and a list filtered by flowId.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentTemplate;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentTemplateMapper extends MyMapper<DocumentTemplate> {
    public List<Map<String, String>> getDocumentTemplateList(@Param(value = "orgId") String orgId, @Param(value = "search") String search);

    /**
     * Takes a flowId in place of the search string used by the list above.
     */
    public List<Map<String, String>> getDocumentTemplateListByFlowId(@Param(value = "orgId") String orgId, @Param(value = "flowId") String flowId);

}
