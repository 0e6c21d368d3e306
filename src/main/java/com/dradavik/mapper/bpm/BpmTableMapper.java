/*
 * Standalone mapper, not built on MyMapper, returning one row as a map for a run, with the table
 * and fields passed as strings.
 */
package com.dradavik.mapper.bpm;

import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface BpmTableMapper {
    public Map<String, Object> getTableData(@Param(value = "fields") String fields, @Param(value = "tableName") String tableName, @Param(value = "orgId") String orgId, @Param(value = "runId") String runId);
}
