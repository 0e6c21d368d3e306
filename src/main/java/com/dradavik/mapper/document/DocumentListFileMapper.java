/*
 * Declares one filtered list query over DocumentListFile records.
 */
package com.dradavik.mapper.document;

import com.dradavik.bean.document.DocumentListFile;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface DocumentListFileMapper extends MyMapper<DocumentListFile> {
    public List<Map<String, String>> getDocumentFileQueryList(@Param(value = "orgId") String orgId, @Param(value = "sortId") String sortId, @Param(value = "filingUser") String filingUser, @Param(value = "flowId") String flowId, @Param(value = "beginTime") String begintime, @Param(value = "endTime") String endTime, @Param(value = "search") String search);
}
