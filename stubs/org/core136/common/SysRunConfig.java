/*
 * Stand-in for the maker's common library (org.core136.common), which no registry serves:
 * the run-time settings the application fills at start-up.
 */
package org.core136.common;

import com.dradavik.bean.sys.SysOrgConfig;

import java.util.ArrayList;
import java.util.List;

public class SysRunConfig {
    private static String dbType = "";
    private static List<SysOrgConfig> sysOrgConfigList = new ArrayList<SysOrgConfig>();
    private static boolean isRegist = false;

    public static String getDbType() {
        return dbType;
    }

    public static void setDbType(String dbType) {
        SysRunConfig.dbType = dbType;
    }

    public static List<SysOrgConfig> getSysOrgConfigList() {
        return sysOrgConfigList;
    }

    public static void setSysOrgConfigList(List<SysOrgConfig> sysOrgConfigList) {
        SysRunConfig.sysOrgConfigList = sysOrgConfigList;
    }

    public static void setIsRegist(boolean isRegist) {
        SysRunConfig.isRegist = isRegist;
    }
}
