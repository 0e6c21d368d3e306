/*
 * MyBatis mapper for Account; selectOne, selectCount and example updates come from MyMapper.
 */
package com.dradavik.mapper.account;

import com.dradavik.bean.account.Account;

import org.apache.ibatis.annotations.Mapper;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface AccountMapper extends MyMapper<Account> {
}
