package com.dradavik.sys;

import static org.junit.jupiter.api.Assertions.*;

import com.dradavik.bean.account.*;
import com.dradavik.bean.sys.*;
import com.dradavik.document.Fx;
import com.dradavik.service.sys.MessageUnitService;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class MessageMapperTest {
    @Autowired MessageUnitService s;
    @Autowired JdbcTemplate jdbc;

    @Test
    void recordsAMessageForEachRecipient() {
        String o = Fx.uid();
        List<MsgBody> msgs = new ArrayList<>();
        for (String to : new String[]{"u1", "u2"}) {
            Account a = new Account();
            a.setAccountId(to);
            MsgBody b = new MsgBody();
            b.setAccount(a);
            b.setOrgId(o);
            b.setTitle("Urge " + to);
            b.setFromAccountId("u0");
            msgs.add(b);
        }
        s.sendMessage("1,2", "DOCUMENT", msgs);
        assertEquals(List.of("u1 Urge u1 u0 DOCUMENT 1,2 0", "u2 Urge u2 u0 DOCUMENT 1,2 0"), jdbc.queryForList(
                "SELECT CONCAT_WS(' ', account_id, title, from_account_id, module, channels, read_status) FROM msg_record WHERE org_id = ? ORDER BY account_id", String.class, o));
    }
}
