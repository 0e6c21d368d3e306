/*
 * Declares two DocumentPluginsRegister list queries, each scoped only by orgId.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentPluginsRegister;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentPluginsRegisterMapper extends MyMapper<DocumentPluginsRegister> {
    public List<Map<String, String>> getDocumentPluginsList(@Param(value = "orgId") String orgId);

    /**
     * Takes the same single orgId argument as the list above; the mapped statement decides which
     * rows belong to the process variant.
     */
    public List<Map<String, String>> getDocumentPluginsListForProcess(@Param(value = "orgId") String orgId);

}
