/*
 * MyBatis mapper for UserLevel; only inherited MyMapper methods such as selectOne.
 */
package com.dradavik.mapper.account;

import com.dradavik.bean.account.UserLevel;

import org.apache.ibatis.annotations.Mapper;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface UserLevelMapper extends MyMapper<UserLevel> {
}
