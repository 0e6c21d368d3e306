/*
 * MyBatis mapper for Attach with only inherited MyMapper operations.
 */
package com.dradavik.mapper.file;

import com.dradavik.bean.file.Attach;

import org.apache.ibatis.annotations.Mapper;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface AttachMapper extends MyMapper<Attach> {
}
