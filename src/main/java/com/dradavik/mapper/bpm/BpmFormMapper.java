/*
 * MyBatis mapper for BpmForm with only inherited MyMapper operations.
 */
package com.dradavik.mapper.bpm;

import com.dradavik.bean.bpm.BpmForm;

import org.apache.ibatis.annotations.Mapper;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface BpmFormMapper extends MyMapper<BpmForm> {
}
