/*
 * MyBatis mapper for UserInfo that adds three organisation-scoped queries to MyMapper: users for a
 * list of accounts, a permission count, and one account with its user information.
 */
package com.dradavik.mapper.account;

import com.dradavik.bean.account.UserInfo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.core136.common.dbutils.MyMapper;

@Mapper
public interface UserInfoMapper extends MyMapper<UserInfo> {
    public List<Map<String, String>> getAllUserInfoByAccountList(@Param(value = "orgId") String orgId, @Param(value = "accountList") List<String> accountList);

    /**
     * UserInfoService calls this only with a non-empty account list; the three privilege lists may
     * be empty.
     */
    public int isInUserPriv(@Param(value = "orgId") String orgId, @Param(value = "accountList") List<String> accountList, @Param(value = "userPrivList") List<String> userPrivList, @Param(value = "deptPrivList") List<String> deptPrivList, @Param(value = "levelPrivList") List<String> levelPrivList);

    public Map<String, Object> getAccountAndUserInfo(@Param(value = "accountId") String accountId, @Param(value = "orgId") String orgId);
}
