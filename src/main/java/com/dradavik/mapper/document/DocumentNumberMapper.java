/*
 * Declares DocumentNumber queries: a searchable list and a search-free variant for selection.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentNumber;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentNumberMapper extends MyMapper<DocumentNumber> {
    public List<Map<String, String>> getDocumentNumberList(@Param(value = "orgId") String orgId, @Param(value = "search") String search);

    /**
     * Unlike the list above, it takes no search string.
     */
    public List<Map<String, String>> getDocumentNumberListForSelect(@Param(value = "orgId") String orgId);
}
