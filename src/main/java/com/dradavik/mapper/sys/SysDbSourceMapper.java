/*
 * MyBatis mapper for SysDbSource; SysDbSourceService relies on its inherited selectOne.
 */
package com.dradavik.mapper.sys;

import com.dradavik.bean.sys.SysDbSource;

import org.apache.ibatis.annotations.Mapper;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface SysDbSourceMapper extends MyMapper<SysDbSource> {
}
