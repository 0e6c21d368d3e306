/*
 * Checks three helpers inside a running Spring Boot context: DBInfoTools against what the database
 * itself reports through JdbcTemplate, BiMapToValueList's pie chart helpers on a two-item
 * name/value list, and MyAuthenticator through a JavaMail Session.
 */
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
        // Only the end of the reported version must match what select version() returns, so
        // DBInfoTools may put text in front of it.
        assertTrue(dbInfoTools.getDbVersion().endsWith(jdbcTemplate.queryForObject("select version()", String.class)));
        assertEquals("MYSQL", dbInfoTools.getDbType());
        // The test profile must connect to the dradavik_test schema for this to pass.
        assertEquals("dradavik_test", dbInfoTools.getDbName());
        // @@basedir is the server's install directory, a MySQL/MariaDB system variable, so the
        // path is compared with what the server reports.
        assertEquals(jdbcTemplate.queryForObject("select @@basedir", String.class), dbInfoTools.getDbPath());
    }

    @Test
    void biMapToValueListGivesSeriesLegendAndSelected() {
        Map<String, Object> receivedItem = new HashMap<String, Object>();
        receivedItem.put("name", "收文");
        receivedItem.put("value", 3);
        Map<String, Object> sentItem = new HashMap<String, Object>();
        sentItem.put("name", "发文");
        sentItem.put("value", 5);
        List<Map<String, Object>> data = Arrays.asList(receivedItem, sentItem);
        // assertSame requires the very list passed in to come back, not an equal copy.
        assertSame(data, BiMapToValueList.getPieSeriesData(data));
        // The legend and the selected list both hold the "name" values, in the order of the input
        // list.
        assertEquals(Arrays.asList("收文", "发文"), BiMapToValueList.getPieLegendData(data));
        assertEquals(Arrays.asList("收文", "发文"), BiMapToValueList.getPieSelectedData(data));
    }

    @Test
    void myAuthenticatorAnswersWithItsCredentials() throws Exception {
        Session session = Session.getInstance(new Properties(), new MyAuthenticator("oa@example.com", "secret"));
        // The Session hands this request to the authenticator given to getInstance, so the answer
        // must be the credentials it was built with. The host, port and protocol only describe the
        // request.
        PasswordAuthentication passwordAuthentication = session.requestPasswordAuthentication(InetAddress.getLoopbackAddress(), 25, "smtp", null, null);
        assertEquals("oa@example.com", passwordAuthentication.getUserName());
        assertEquals("secret", passwordAuthentication.getPassword());
    }
}
