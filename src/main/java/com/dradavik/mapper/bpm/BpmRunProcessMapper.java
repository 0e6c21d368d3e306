/*
 * MyBatis mapper for BpmRunProcess that adds two queries, each returning rows as maps for one run
 * within an organisation: one general and one print variant.
 */
package com.dradavik.mapper.bpm;

import com.dradavik.bean.bpm.BpmRunProcess;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface BpmRunProcessMapper extends MyMapper<BpmRunProcess> {
    public List<Map<String, Object>> getAllBpmRunProcess(@Param(value = "runId") String runId, @Param(value = "orgId") String orgId);

    public List<Map<String, Object>> getPrintBpmRunProcess(@Param(value = "runId") String runId, @Param(value = "orgId") String orgId);
}
