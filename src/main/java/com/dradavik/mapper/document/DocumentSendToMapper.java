/*
 * Declares DocumentSendTo queries: a filtered list for one account and a paged mobile variant.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentSendTo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentSendToMapper extends MyMapper<DocumentSendTo> {
    public List<Map<String, String>> getSendToMeDocumentList(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "beginTime") String beginTime, @Param(value = "endTime") String endTime, @Param(value = "flowId") String flowId, @Param(value = "status") String status, @Param(value = "search") String search);

    /**
     * Drops the date, flow, status and search filters of the list above and adds a page number,
     * passed to the statement unchanged.
     */
    public List<Map<String, String>> getSendToMeDocumentListForMobile(@Param(value = "orgId") String orgId, @Param(value = "accountId") String accountId, @Param(value = "page") Integer page);
}
