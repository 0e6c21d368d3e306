/*
 * Boots the Spring application and registers the @Mapper-annotated interfaces found under
 * com.dradavik. It supplies a named JDBC transaction manager. Once the context is up, it copies
 * the database type and then the selectAll result of the organisation config mapper into static
 * setters on SysRunConfig, so those values are present only after startup has run.
 */
package com.dradavik;

import com.dradavik.mapper.sys.SysOrgConfigMapper;
import com.dradavik.unit.dbunit.DBInfoTools;

import javax.sql.DataSource;

import org.apache.ibatis.annotations.Mapper;
import org.core136.common.SysRunConfig;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

import tk.mybatis.spring.annotation.MapperScan;

/**
 * 应用启动类
 */
@SpringBootApplication
@MapperScan(basePackages = "com.dradavik", annotationClass = Mapper.class)
public class Application {
    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * 业务服务所用的事务管理器
     */
    @Bean(name = "generalTM")
    public DataSourceTransactionManager generalTM(DataSource dataSource) {
        // Wraps the DataSource the context injects; beans that ask for the name generalTM receive
        // this manager.
        return new DataSourceTransactionManager(dataSource);
    }

    /**
     * 启动时读取数据库类型与机构配置
     */
    @Bean
    public ApplicationRunner sysRunConfigLoader(DBInfoTools dbInfoTools, SysOrgConfigMapper sysOrgConfigMapper) {
        // Runs once after the context has refreshed; an exception thrown here makes
        // SpringApplication.run fail.
        return args -> {
            SysRunConfig.setDbType(dbInfoTools.getDbType());
            SysRunConfig.setSysOrgConfigList(sysOrgConfigMapper.selectAll());
        };
    }
}
