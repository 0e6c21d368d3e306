/*
 * Pass-through service over UserLevelMapper returning the single UserLevel that matches the
 * non-null fields of the given example.
 */
package com.dradavik.service.account;

import com.dradavik.bean.account.UserLevel;
import com.dradavik.mapper.account.UserLevelMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserLevelService {
    @Autowired
    private UserLevelMapper userLevelMapper;

    public UserLevel selectOne(UserLevel userLevel) {
        return userLevelMapper.selectOne(userLevel);
    }
}
