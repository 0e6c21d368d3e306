/*
 * Declares MyBatis queries over DocumentEntrust records: an existence check and a searchable list,
 * both scoped by orgId and accountId.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentEntrust;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentEntrustMapper extends MyMapper<DocumentEntrust> {
    /**
     * Returns a primitive int, so if the statement yields no value MyBatis throws rather than
     * returning 0.
     */
    public int isExist(@Param(value = "orgId") String orgId, @Param(value = "flowId") String flowId, @Param(value = "accountId") String accountId);

    public List<Map<String, String>> getDocumentEntrustList(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "search") String search);
}
