/*
 * Declares two DocumentSort tree queries, each scoped by orgId and levelId.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentSort;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentSortMapper extends MyMapper<DocumentSort> {
    /**
     * The tree arrives as a flat list of Object-valued rows, so the caller rebuilds any nesting
     * from the row values.
     */
    public List<Map<String, Object>> getDocumentSortTree(@Param(value = "orgId") String orgId, @Param(value = "levelId") String levelId);

    public List<Map<String, Object>> getDocumentFormSortTree(@Param(value = "orgId") String orgId, @Param(value = "levelId") String levelId);
}
