/*
 * MyBatis mapper for UnitDept with only the generic MyMapper operations; UnitDeptService uses
 * selectOne.
 */
package com.dradavik.mapper.account;

import com.dradavik.bean.account.UnitDept;

import org.apache.ibatis.annotations.Mapper;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface UnitDeptMapper extends MyMapper<UnitDept> {
}
