/*
 * Wraps AccountMapper and UserInfoMapper and resolves the logged-in user from Redis. The session
 * id forms a Redis key, the value stored under it is the account id, and that id selects the
 * Account or UserInfo row. Both lookups return null when Redis holds nothing for the session.
 */
package com.dradavik.service.account;

import com.dradavik.bean.account.Account;
import com.dradavik.bean.account.UserInfo;
import com.dradavik.mapper.account.AccountMapper;
import com.dradavik.mapper.account.UserInfoMapper;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class AccountService {
    @Autowired
    private AccountMapper accountMapper;
    @Autowired
    private UserInfoMapper userInfoMapper;
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /** 获取系统账号总数 */
    public int getAllUserCount() {
        // A blank Account sets no criteria, so selectCount counts every account row.
        return accountMapper.selectCount(new Account());
    }

    public Account selectOneAccount(Account account) {
        return accountMapper.selectOne(account);
    }

    public int updateAccount(Account account, Example example) {
        // Selective update: only the non-null fields of account are written, to the rows matched
        // by example.
        return accountMapper.updateByExampleSelective(account, example);
    }

    /** 当前登录账号：登录时以 "login:" + 会话ID 为键把账号ID存入Redis */
    public Account getRedisAccount(HttpServletRequest request) {
        String accountId = getRedisAccountId(request);
        if (accountId == null) {
            return null;
        }
        Account account = new Account();
        account.setAccountId(accountId);
        return accountMapper.selectOne(account);
    }

    /** 当前登录用户信息 */
    public UserInfo getRedisUserInfo(HttpServletRequest request) {
        String accountId = getRedisAccountId(request);
        if (accountId == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setAccountId(accountId);
        return userInfoMapper.selectOne(userInfo);
    }

    private String getRedisAccountId(HttpServletRequest request) {
        // getSession() creates a session when none exists; the new id has no Redis entry, so the
        // callers return null.
        return stringRedisTemplate.opsForValue().get("login:" + request.getSession().getId());
    }
}
