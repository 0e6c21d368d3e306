/*
 * Service over UserInfoMapper that turns comma-separated strings into lists before querying, and
 * answers empty account input itself without a database call.
 */
package com.dradavik.service.account;

import com.dradavik.bean.account.UserInfo;
import com.dradavik.mapper.account.UserInfoMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserInfoService {
    @Autowired
    private UserInfoMapper userInfoMapper;

    public UserInfo selectOneUserInfo(UserInfo userInfo) {
        return userInfoMapper.selectOne(userInfo);
    }

    /** 获取账号与用户姓名 */
    public Map<String, Object> getAccountAndUserInfo(String accountId, String orgId) {
        return userInfoMapper.getAccountAndUserInfo(accountId, orgId);
    }

    /** 按逗号分隔的账号列表获取用户 */
    public List<Map<String, String>> getAllUserInfoByAccountList(String orgId, String accountStr) {
        List<String> accountList = toList(accountStr);
        // An empty or null accountStr returns a new empty list without querying.
        if (accountList.isEmpty()) {
            return new ArrayList<Map<String, String>>();
        }
        return userInfoMapper.getAllUserInfoByAccountList(orgId, accountList);
    }

    /** 账号中在步骤人员、部门、级别权限内的人数 */
    public int isInUserPriv(String orgId, String accountStr, String userPriv, String deptPriv, String levelPriv) {
        List<String> accountList = toList(accountStr);
        if (accountList.isEmpty()) {
            // No accounts gives a count of 0 without querying.
            return 0;
        }
        // Empty privilege strings become empty lists, which are still passed to the mapper.
        return userInfoMapper.isInUserPriv(orgId, accountList, toList(userPriv), toList(deptPriv), toList(levelPriv));
    }

    private List<String> toList(String str) {
        // defaultString maps null to "" and split drops empty tokens, so "a,,b" gives [a, b] and
        // null gives []. The returned list is fixed-size.
        return Arrays.asList(StringUtils.split(StringUtils.defaultString(str), ","));
    }
}
