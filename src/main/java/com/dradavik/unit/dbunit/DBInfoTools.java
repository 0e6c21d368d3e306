/*
 * Reads facts about the database behind the injected DataSource. The version, a short type code
 * and the catalog name come from JDBC metadata on a connection opened for each call. The storage
 * path comes from one of two MyBatis mappers, picked by the configured database type. The metadata
 * methods print any SQLException and return an empty string instead of throwing.
 */
package com.dradavik.unit.dbunit;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.core136.common.SysRunConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DBInfoTools {
    @Autowired
    private DataSource dataSource;
    @Autowired
    private SysMapper sysMapper;
    /**
     * Both mappers are the nested interfaces below, injected as beans.
     */
    @Autowired
    private SysOracleMapper sysOracleMapper;

    /**
     * 获取当前数据库版本
     *
     * @return String
     */
    public String getDbVersion() {
        String version = "";
        // Try-with-resources closes the connection even when reading metadata throws.
        try (Connection connection = dataSource.getConnection()) {
            DatabaseMetaData metaData = connection.getMetaData();
            version = metaData.getDatabaseProductVersion();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return version;
    }

    /***
     * 返回数据库的数据库类型
     * @return String
     */
    public String getDbType() {
        String dbType = "";
        try (Connection connection = dataSource.getConnection()) {
            DatabaseMetaData dbmd = connection.getMetaData();
            String dataBaseType = dbmd.getDatabaseProductName();
            // Maps the driver's product name to a short code by exact match, e.g. "MySQL" gives
            // "MYSQL"; any other spelling or product gives "OTHER".
            if ("Microsoft SQL Server".equals(dataBaseType)) {
                dbType = "SQLSERVER";
            } else if ("HSQL Database Engine".equals(dataBaseType)) {
                dbType = "HSQL";
            } else if ("MySQL".equals(dataBaseType)) {
                dbType = "MYSQL";
            } else if ("Oracle".equals(dataBaseType)) {
                dbType = "ORACLE";
            } else {
                dbType = "OTHER";
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dbType;
    }

    /**
     * 返回当前数据库名称
     *
     * @return String
     */
    public String getDbName() {
        String dbName = "";
        try (Connection connection = dataSource.getConnection()) {
            // JDBC returns the current catalog here, or null when the driver has none.
            dbName = connection.getCatalog();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dbName;
    }


    /**
     * 返回当前数据库存放到物理路径
     *
     * @return String
     */
    public String getDbPath() {
        System.out.println(SysRunConfig.getDbType());
        // Branches on SysRunConfig's configured type, not on getDbType above; only "MYSQL" selects
        // sysMapper.
        if (SysRunConfig.getDbType().equals("MYSQL")) {
            return sysMapper.getDbPath();
        } else if (SysRunConfig.getDbType().equals("ORACLE")) {

        }
        // Reached for every type other than "MYSQL", including "ORACLE" and "OTHER", so the Oracle
        // query runs for all of them.
        return sysOracleMapper.getDbPath();
    }


    /**
     * mysql数据库查询
     */
    @Mapper
    public interface SysMapper {
        /**
         * 获取数据库路径
         *
         * @return String
         */
        @Select("select @@basedir as basePath from dual")
        String getDbPath();
    }


    /**
     * oracle 数据库查询
     */
    @Mapper
    public interface SysOracleMapper {
        /**
         * 获取数据库路径
         *
         * @return String
         */
        @Select("select file_name as basePath,tablespace_name from dba_data_files where tablespace_name='SYSTEM'")
        String getDbPath();
    }
}
