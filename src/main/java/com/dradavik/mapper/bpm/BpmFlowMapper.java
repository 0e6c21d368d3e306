/*
 * MyBatis mapper for BpmFlow with only inherited MyMapper operations.
 */
package com.dradavik.mapper.bpm;

import com.dradavik.bean.bpm.BpmFlow;

import org.apache.ibatis.annotations.Mapper;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface BpmFlowMapper extends MyMapper<BpmFlow> {
}
