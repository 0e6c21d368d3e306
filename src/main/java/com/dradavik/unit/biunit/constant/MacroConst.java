/*
 * Defines the #{...} placeholder strings that stand for system values such as the current account,
 * user, department and time.
 */
package com.dradavik.unit.biunit.constant;

/**
 * Each value keeps the #{ } wrapper as part of the literal string.
 */
public class MacroConst
{
    /**
     * 系统标志:用户账户标识
     */
    public static final String BI_SYS_ACCOUNT_ID = "#{accountId}";
    /**
     * 系统标志：用户名称
     */
    public static final String BI_SYS_USER_NAME = "#{userName}";
    /**
     * 系统标志：部门id
     */
    public static final String BI_SYS_DEPT_ID = "#{deptId}";
    /**
     * 系统标志：部门名称
     */
    public static final String BI_SYS_DEPT_NAME = "#{deptName}";
    /**
     * 系统标志：当前系统日期格式化
     */
    public static final String BI_SYS_FORMAT_TIME = "#{formatTime}";
    /**
     * 系统标志：当前时间戳
     */
    public static final String BI_SYS_STAMP_TIME = "#{stampTime}";
}
