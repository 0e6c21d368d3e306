package com.dradavik.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradavik.unit.biunit.BiMapToValueList;
import com.dradavik.unit.dbunit.DBInfoTools;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class UnitToolsTest {
    @Autowired
    private DBInfoTools dbInfoTools;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void dbInfoToolsDescribesTheMariaDb() {
        assertTrue(dbInfoTools.getDbVersion().endsWith(jdbcTemplate.queryForObject("select version()", String.class)));
        assertEquals("MYSQL", dbInfoTools.getDbType());
        assertEquals("dradavik_test", dbInfoTools.getDbName());
        assertEquals(jdbcTemplate.queryForObject("select @@basedir", String.class), dbInfoTools.getDbPath());
    }

    @Test
    void biMapToValueListGivesSeriesLegendAndSelected() {
        Map<String, Object> a = new HashMap<String, Object>();
        a.put("name", "收文");
        a.put("value", 3);
        Map<String, Object> b = new HashMap<String, Object>();
        b.put("name", "发文");
        b.put("value", 5);
        List<Map<String, Object>> data = Arrays.asList(a, b);
        assertSame(data, BiMapToValueList.getPieSeriesData(data));
        assertEquals(Arrays.asList("收文", "发文"), BiMapToValueList.getPieLegendData(data));
        assertEquals(Arrays.asList("收文", "发文"), BiMapToValueList.getPieSelectedData(data));
    }

    @Test
    void myAuthenticatorAnswersWithItsCredentials() throws Exception {
        Session session = Session.getInstance(new Properties(), new MyAuthenticator("oa@example.com", "secret"));
        PasswordAuthentication auth = session.requestPasswordAuthentication(InetAddress.getLoopbackAddress(), 25, "smtp", null, null);
        assertEquals("oa@example.com", auth.getUserName());
        assertEquals("secret", auth.getPassword());
    }
}
