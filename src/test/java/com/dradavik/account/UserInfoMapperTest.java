package com.dradavik.account;

import static com.dradavik.document.Fx.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dradavik.bean.account.*;
import com.dradavik.document.Fx;
import com.dradavik.mapper.account.*;
import com.dradavik.service.account.UserInfoService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class UserInfoMapperTest {
    @Autowired UserInfoService s;
    @Autowired UserInfoMapper um;
    @Autowired UnitDeptMapper dm;
    @Autowired AccountMapper am;
    final String o = Fx.uid();

    @Test
    void findsUsersAndCountsThoseInsideAStepsPrivileges() {
        for (int i = 1; i <= 3; i++) {
            ins(um, UserInfo.class, o, "accountId", "u" + i, "userName", "User" + i, "deptId", "d" + i, "leadLeave", "v" + i);
        }
        ins(um, UserInfo.class, Fx.uid(), "accountId", "u1", "userName", "Other org", "deptId", "d1", "leadLeave", "v1");
        ins(dm, UnitDept.class, o, "deptId", "d1", "deptName", "Office");
        ins(am, Account.class, o, "accountId", "u1");
        List<Map<String, String>> users = s.getAllUserInfoByAccountList(o, "u1,u3,u9");
        has(users, "userName", "User1", "User3");
        has(users, "deptName", "Office", "null");
        assertEquals(List.of(), s.getAllUserInfoByAccountList(o, ""));
        assertEquals(1, s.isInUserPriv(o, "u1,u2,u3", "u1", "", ""));
        assertEquals(1, s.isInUserPriv(o, "u1,u2,u3", null, "d0,d2", null));
        assertEquals(1, s.isInUserPriv(o, "u1,u2,u3", "", "", "v3"));
        assertEquals(3, s.isInUserPriv(o, "u1,u2,u3", "u1", "d2", "v3"));
        assertEquals(2, s.isInUserPriv(o, "u1,u2", "u1,u2,u3", "d1", "v1"));
        assertEquals(0, s.isInUserPriv(o, "u1,u2,u3", "u9", "d9", "v9"));
        assertEquals(0, s.isInUserPriv(o, "u1", "", "", ""));
        assertEquals("User1", s.getAccountAndUserInfo("u1", o).get("userName"));
        assertEquals(null, s.getAccountAndUserInfo("u2", o));
    }
}
