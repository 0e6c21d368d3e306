/*
 * Declares DocumentForm queries: a searchable list, a search-free list for selection and a
 * per-form check.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentForm;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentFormMapper extends MyMapper<DocumentForm> {
    public List<Map<String, String>> getDocumentFormList(@Param(value = "orgId") String orgId, @Param(value = "search") String search);

    /**
     * Boxed Integer return, so it is null when the statement yields nothing; check it before
     * unboxing.
     */
    public Integer isExistMoblieHtmlCode(@Param(value = "orgId") String orgId, @Param(value = "formId") String formId);

    public List<Map<String, String>> getDocumentFormSelectList(@Param(value = "orgId") String orgId);

}
