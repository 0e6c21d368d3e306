/*
 * MyBatis mapper for BpmList that adds getXBpmList, which BpmFormFieldUtils feeds a runId list
 * before reading runId and flowTitle from each row.
 */
package com.dradavik.mapper.bpm;

import com.dradavik.bean.bpm.BpmList;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface BpmListMapper extends MyMapper<BpmList> {
    public List<Map<String, String>> getXBpmList(@Param(value = "orgId") String orgId, @Param(value = "list") List<String> list);
}
