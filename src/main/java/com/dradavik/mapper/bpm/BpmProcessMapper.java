/*
 * MyBatis mapper for BpmProcess; only inherited MyMapper methods such as selectOne.
 */
package com.dradavik.mapper.bpm;

import com.dradavik.bean.bpm.BpmProcess;

import org.apache.ibatis.annotations.Mapper;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface BpmProcessMapper extends MyMapper<BpmProcess> {
}
