/*
 * Starts the full application context and checks that the configured database type is MYSQL and
 * that Redis answers a ping.
 */
package com.dradavik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.core136.common.SysRunConfig;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest
class ApplicationTest {
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Test
    void startsOnMariaDbAndRedisWithEveryServiceWired() {
        assertEquals("MYSQL", SysRunConfig.getDbType());
        // A live Redis connection answers PING with PONG.
        assertEquals("PONG", stringRedisTemplate.getConnectionFactory().getConnection().ping());
    }
}
