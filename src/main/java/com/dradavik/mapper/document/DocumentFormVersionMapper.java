/*
 * Declares one list query over DocumentFormVersion records, scoped to an organization and a form.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentFormVersion;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentFormVersionMapper extends MyMapper<DocumentFormVersion> {
    /**
     * Rows come back as maps keyed by column label.
     */
    public List<Map<String, String>> getDocumentFormVersionList(@Param(value = "orgId") String orgId, @Param(value = "formId") String formId, @Param(value = "search") String earch);

}
