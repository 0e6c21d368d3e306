/*
 * Resolves workflow form macros, builds document numbers, and runs configured SQL against either
 * the application's pooled data source or an external MySQL, Oracle or SQL Server database. Macro
 * and document-number values come from the request's session user, the account, the flow and the
 * running instance, with user, department and level names looked up through the account services.
 * SQL templates carry {NAME} placeholders; getSql, getSqlByBusiness and getBusinessStatement turn
 * each recognised one into a ? and append its value to a caller-supplied list, which bindValues
 * must later bind in the same order. Query results pass through convertList into a
 * header-plus-rows list that getXsqlToTableHtml or getXsqlToSelectHtml render as HTML.
 */
package com.dradavik.service.bpm;

import com.alibaba.fastjson.JSONObject;
import com.dradavik.bean.account.Account;
import com.dradavik.bean.account.UnitDept;
import com.dradavik.bean.account.UserInfo;
import com.dradavik.bean.account.UserLevel;
import com.dradavik.bean.bpm.BpmBusiness;
import com.dradavik.bean.bpm.BpmFlow;
import com.dradavik.bean.bpm.BpmList;
import com.dradavik.bean.bpm.BpmProcess;
import com.dradavik.bean.bpm.BpmRunProcess;
import com.dradavik.bean.sys.SysDbSource;
import com.dradavik.service.account.AccountService;
import com.dradavik.service.account.UnitDeptService;
import com.dradavik.service.account.UserInfoService;
import com.dradavik.service.account.UserLevelService;
import com.dradavik.service.sys.SysDbSourceService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.core136.common.utils.SysTools;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

/**
 * Spring service whose only fields are injected collaborators, so it keeps no per-call state and
 * one instance can serve every request.
 */
@Service
public class BpmUnitsService {
    @Autowired
    private UserInfoService userInfoService;
    @Autowired
    private UnitDeptService unitDeptService;
    @Autowired
    private UserLevelService userLevelService;
    @Autowired
    private SysDbSourceService sysDbSourceService;
    /**
     * Pooled connection source used whenever a data source record has type "sys"; the other types
     * open their own connection through DriverManager instead.
     */
    @Autowired
    private DataSource dataSource;
    @Autowired
    private AccountService accountService;
    /**
     * Returns the text for one macro field, chosen by the "type" code in the field's JSON model;
     * several inputs are not read by any case, so callers may pass whatever they hold for them.
     */
    public String getXmacroVal(
            HttpServletRequest request,
            String modelJsonStr,
            Account account,
            BpmFlow bpmFlow,
            BpmList bpmList,
            BpmProcess bpmProcess,
            BpmRunProcess bpmRunProcess,
            Map<String, Object> formData
    ) throws Exception {
        // Empty templates that the lookup cases fill with account and org ids before querying;
        // cases that load the session user replace userInfo outright.
        UserInfo userInfo = new UserInfo();
        UnitDept unitDept = new UnitDept();
        // Each case assigns returnStr only as its last step, so if a lookup throws partway the
        // method still returns this empty string.
        String returnStr = "";
        try {
            JSONObject modelJson = new JSONObject();
            // A blank model skips the switch entirely and the result is "".
            if (StringUtils.isNotBlank(modelJsonStr)) {
                modelJson = JSONObject.parseObject(modelJsonStr);
                String type = modelJson.getString("type");
                String format = modelJson.getString("format");
                // A missing "type" key leaves type null and the string switch throws, which the
                // catch below turns into an empty result; an unknown code falls to default and
                // also yields "".
                switch (type) {
                    // Codes 1 to 3 behave identically: each formats with the model's own "format"
                    // pattern through SysTools.getTime.
                    case "1":
                        returnStr = SysTools.getTime(format);
                        break;
                    case "2":
                        returnStr = SysTools.getTime(format);
                        break;
                    case "3":
                        returnStr = SysTools.getTime(format);
                        break;
                    case "4":
                        returnStr = bpmFlow.getFlowName();
                        break;
                    case "5":
                        returnStr = bpmList.getId() + "";
                        break;
                    case "6":
                        returnStr = bpmList.getRunId();
                        break;
                    case "7":
                        returnStr = bpmList.getFlowTitle();
                        break;
                    case "8":
                        returnStr = bpmList.getCreateUser();
                        break;
                    // Looks up the instance creator within the instance's org and returns that
                    // user's name.
                    case "9":
                        userInfo.setAccountId(bpmList.getCreateUser());
                        userInfo.setOrgId(bpmList.getOrgId());
                        userInfo = userInfoService.selectOneUserInfo(userInfo);
                        returnStr = userInfo.getUserName();
                        break;
                    // Two lookups: the creator's user record supplies the dept id, then the dept
                    // record supplies its name.
                    case "10":
                        userInfo.setAccountId(bpmList.getCreateUser());
                        userInfo.setOrgId(bpmList.getOrgId());
                        userInfo = userInfoService.selectOneUserInfo(userInfo);
                        unitDept.setDeptId(userInfo.getDeptId());
                        unitDept.setOrgId(userInfo.getOrgId());
                        unitDept = unitDeptService.selectOneUnitDept(unitDept);
                        returnStr = unitDept.getDeptName();
                        break;
                    // Returns a fixed message instead of a value.
                    case "11":
                        returnStr = "暂不支持";
                        break;
                    case "12":
                        returnStr = account.getAccountId();
                        break;
                    // Codes 13 to 16, 18, 24 and 25 read the user bound to the current request via
                    // getRedisUserInfo rather than the account argument.
                    case "13":
                        userInfo = accountService.getRedisUserInfo(request);
                        returnStr = userInfo.getUserName();
                        break;
                    case "14":
                        userInfo = accountService.getRedisUserInfo(request);
                        unitDept.setDeptId(userInfo.getDeptId());
                        unitDept.setOrgId(userInfo.getOrgId());
                        unitDept = unitDeptService.selectOneUnitDept(unitDept);
                        returnStr = unitDept.getDeptName();
                        break;
                    // Builds "parent/dept", taking the parent id from the user's dept record; for
                    // parent "Head Office" and dept "Finance" the result is "Head Office/Finance".
                    case "15":
                        userInfo = accountService.getRedisUserInfo(request);
                        unitDept.setDeptId(userInfo.getDeptId());
                        unitDept.setOrgId(userInfo.getOrgId());
                        unitDept = unitDeptService.selectOneUnitDept(unitDept);
                        UnitDept parentUnitDept = new UnitDept();
                        parentUnitDept.setDeptId(unitDept.getOrgLeaveId());
                        parentUnitDept.setOrgId(userInfo.getOrgId());
                        parentUnitDept = unitDeptService.selectOneUnitDept(parentUnitDept);
                        returnStr = parentUnitDept.getDeptName() + "/" + unitDept.getDeptName();
                        break;
                    // The user's leadLeave value is used as the level id, so the level name comes
                    // from the UserLevel table for that org.
                    case "16":
                        userInfo = accountService.getRedisUserInfo(request);
                        UserLevel userLevel = new UserLevel();
                        userLevel.setLevelId(userInfo.getLeadLeave());
                        userLevel.setOrgId(userInfo.getOrgId());
                        userLevel = userLevelService.selectOne(userLevel);
                        returnStr = userLevel.getLevelName();
                        break;
                    case "17":
                        returnStr = SysTools.getIpAddress(request);
                        break;
                    // Code 18 pairs the session user's name with a year-month-day pattern; 19 and
                    // 20 instead look the user up from the account argument.
                    case "18":
                        userInfo = accountService.getRedisUserInfo(request);
                        returnStr = userInfo.getUserName() + " " + SysTools.getTime("yyyy年MM月dd日");
                        break;
                    case "19":
                        userInfo.setAccountId(account.getAccountId());
                        userInfo.setOrgId(account.getOrgId());
                        userInfo = userInfoService.selectOneUserInfo(userInfo);
                        returnStr = userInfo.getUserName() + " " + SysTools.getTime("HH时mm分ss秒");
                        break;
                    case "20":
                        userInfo.setAccountId(account.getAccountId());
                        userInfo.setOrgId(account.getOrgId());
                        userInfo = userInfoService.selectOneUserInfo(userInfo);
                        returnStr = userInfo.getUserName() + " " + SysTools.getTime("yyyy年MM月dd日 HH时mm分ss秒");
                        break;
                    // Codes 21 to 23 use the raw account id, not a looked-up name, so no user
                    // query is needed.
                    case "21":
                        returnStr = account.getAccountId() + " " + SysTools.getTime("yyyy年MM月dd日");
                        break;
                    case "22":
                        returnStr = account.getAccountId() + " " + SysTools.getTime("HH时mm分ss秒");
                        break;
                    case "23":
                        returnStr = account.getAccountId() + " " + SysTools.getTime("yyyy年MM月dd日 HH时mm分ss秒");
                        break;
                    // Looks up the session user's leader by leadId within the account's org and
                    // returns the leader's name; code 25 returns the leadId itself.
                    case "24":
                        userInfo = accountService.getRedisUserInfo(request);
                        UserInfo userInfo2 = new UserInfo();
                        userInfo2.setAccountId(userInfo.getLeadId());
                        userInfo2.setOrgId(account.getOrgId());
                        userInfo2 = userInfoService.selectOneUserInfo(userInfo2);
                        returnStr = userInfo2.getUserName();
                        break;
                    case "25":
                        userInfo = accountService.getRedisUserInfo(request);
                        returnStr = userInfo.getLeadId();
                        break;
                    default:break;
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing user, dept or level record, is only printed; the
            // caller gets "".
            e.printStackTrace();
        }
        return returnStr;
    }


    /**
     * Fills the flow's document-number rule for the current user: SysTools.getCode runs on the raw
     * rule first, then the bracket tokens are replaced, so the names inserted afterwards are never
     * seen by getCode.
     */
    public String getDocNumByBpmFlow(HttpServletRequest request, BpmFlow bpmFlow) {
        // Both the user and the account come from the request, so this must be called inside a
        // request that carries a session.
        UserInfo userInfo = accountService.getRedisUserInfo(request);
        UnitDept unitDept = new UnitDept();
        unitDept.setOrgId(userInfo.getOrgId());
        unitDept.setDeptId(userInfo.getDeptId());
        unitDept = unitDeptService.selectOneUnitDept(unitDept);
        UserLevel userLevel = new UserLevel();
        userLevel.setOrgId(userInfo.getOrgId());
        userLevel.setLevelId(userInfo.getLeadLeave());
        userLevel = userLevelService.selectOne(userLevel);
        String docBpmRule = bpmFlow.getDocNumRule();
        Account account = accountService.getRedisAccount(request);
        docBpmRule = SysTools.getCode(account, docBpmRule);
        String deptName = unitDept.getDeptName();
        String userLeaveName = userLevel.getLevelName();
        String flowName = bpmFlow.getFlowName();
        String userName = userInfo.getUserName();
        // defaultString turns a missing name into "", so a token is removed rather than becoming
        // "null"; for rule "[D]-[F]" with dept "Finance" and flow "Leave" the result is
        // "Finance-Leave".
        docBpmRule = docBpmRule.replace("[U]", StringUtils.defaultString(userName));
        docBpmRule = docBpmRule.replace("[D]", StringUtils.defaultString(deptName));
        docBpmRule = docBpmRule.replace("[L]", StringUtils.defaultString(userLeaveName));
        docBpmRule = docBpmRule.replace("[F]", StringUtils.defaultString(flowName));
        // replaceAll needs the brackets escaped because its argument is a regex; [U], [D], [L] and
        // [F] use plain replace and need no escaping.
        docBpmRule = docBpmRule.replaceAll("\\[T\\]", SysTools.getTime("yyyy-MM-dd HH:mm:ss"));
        return docBpmRule;
    }

    /**
     * Runs a select with its ? parameters bound from values and renders the rows as an HTML table
     * named eName; an unrecognised source type or any error yields "".
     */
    public String getXsqlByBpmTableHtml(String eName, SysDbSource sysDbSource, String sql, List<String> values) {
        String returnHtmlString = "";
        Connection connection = null;
        try {
            PreparedStatement preparedStatement;
            ResultSet resultSet;
            // The type string picks the connection: "sys" borrows from the pool, each other known
            // type loads its JDBC driver class and connects with the link, user and password
            // stored on the record.
            if (sysDbSource.getDbSourceType().equals("sys")) {
                connection = dataSource.getConnection();
                preparedStatement = connection.prepareStatement(sql);
                // Values must already be in the order of the ? marks in sql, as produced by getSql
                // or getSqlByBusiness.
                bindValues(preparedStatement, values);
                resultSet = preparedStatement.executeQuery();
                // The rows are fully copied into memory before the connection is closed, so
                // rendering below does not need the database.
                List<Object> resList = convertList(resultSet);
                preparedStatement.close();
                // Closing here and again in finally is harmless because JDBC treats close on a
                // closed connection as a no-op; the finally call covers the paths where an
                // exception skipped this line.
                connection.close();
                returnHtmlString = getXsqlToTableHtml(resList, eName);
            } else if (sysDbSource.getDbSourceType().equals("mysql")) {
                Class.forName("com.mysql.jdbc.Driver");
                connection = DriverManager.getConnection(sysDbSource.getDbLink(), sysDbSource.getDbUserName(), sysDbSource.getDbPassWord());
                preparedStatement = connection.prepareStatement(sql);
                bindValues(preparedStatement, values);
                resultSet = preparedStatement.executeQuery();
                List<Object> resList = convertList(resultSet);
                preparedStatement.close();
                connection.close();
                returnHtmlString = getXsqlToTableHtml(resList, eName);
            } else if (sysDbSource.getDbSourceType().equals("oracle")) {
                Class.forName("oracle.jdbc.driver.OracleDriver");
                connection = DriverManager.getConnection(sysDbSource.getDbLink(), sysDbSource.getDbUserName(), sysDbSource.getDbPassWord());
                preparedStatement = connection.prepareStatement(sql);
                bindValues(preparedStatement, values);
                resultSet = preparedStatement.executeQuery();
                List<Object> resList = convertList(resultSet);
                preparedStatement.close();
                connection.close();
                returnHtmlString = getXsqlToTableHtml(resList, eName);
            } else if (sysDbSource.getDbSourceType().equals("mssql")) {
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                connection = DriverManager.getConnection(sysDbSource.getDbLink(), sysDbSource.getDbUserName(), sysDbSource.getDbPassWord());
                preparedStatement = connection.prepareStatement(sql);
                bindValues(preparedStatement, values);
                resultSet = preparedStatement.executeQuery();
                List<Object> resList = convertList(resultSet);
                preparedStatement.close();
                connection.close();
                returnHtmlString = getXsqlToTableHtml(resList, eName);
            }
        } catch (Exception e) {
            // The exception is only printed, so a bad query or unreachable database shows up to
            // the caller as an empty string.
            e.printStackTrace();
        } finally {
            closeConnection(connection);
        }
        return returnHtmlString;
    }

    /**
     * Same connection and query flow as the table variant, but the rows become option elements of
     * a select named eName.
     */
    public String getXsqlByBpmSelectHtml(String eName, SysDbSource sysDbSource, String sql, List<String> values) {
        String returnHtmlString = "";
        Connection connection = null;
        try {
            PreparedStatement preparedStatement;
            ResultSet resultSet;
            if (sysDbSource.getDbSourceType().equals("sys")) {
                connection = dataSource.getConnection();
                preparedStatement = connection.prepareStatement(sql);
                bindValues(preparedStatement, values);
                resultSet = preparedStatement.executeQuery();
                List<Object> resList = convertList(resultSet);
                preparedStatement.close();
                connection.close();
                // The rendering step expects the query to expose columns labelled vkey and val.
                returnHtmlString = getXsqlToSelectHtml(resList, eName);
            } else if (sysDbSource.getDbSourceType().equals("mysql")) {
                Class.forName("com.mysql.jdbc.Driver");
                connection = DriverManager.getConnection(sysDbSource.getDbLink(), sysDbSource.getDbUserName(), sysDbSource.getDbPassWord());
                preparedStatement = connection.prepareStatement(sql);
                bindValues(preparedStatement, values);
                resultSet = preparedStatement.executeQuery();
                List<Object> resList = convertList(resultSet);
                preparedStatement.close();
                connection.close();
                returnHtmlString = getXsqlToSelectHtml(resList, eName);
            } else if (sysDbSource.getDbSourceType().equals("oracle")) {
                Class.forName("oracle.jdbc.driver.OracleDriver");
                connection = DriverManager.getConnection(sysDbSource.getDbLink(), sysDbSource.getDbUserName(), sysDbSource.getDbPassWord());
                preparedStatement = connection.prepareStatement(sql);
                bindValues(preparedStatement, values);
                resultSet = preparedStatement.executeQuery();
                List<Object> resList = convertList(resultSet);
                preparedStatement.close();
                connection.close();
                returnHtmlString = getXsqlToSelectHtml(resList, eName);
            } else if (sysDbSource.getDbSourceType().equals("mssql")) {
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                connection = DriverManager.getConnection(sysDbSource.getDbLink(), sysDbSource.getDbUserName(), sysDbSource.getDbPassWord());
                preparedStatement = connection.prepareStatement(sql);
                bindValues(preparedStatement, values);
                resultSet = preparedStatement.executeQuery();
                List<Object> resList = convertList(resultSet);
                preparedStatement.close();
                connection.close();
                returnHtmlString = getXsqlToSelectHtml(resList, eName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeConnection(connection);
        }
        return returnHtmlString;
    }

    /**
     * Copies a result set into a list whose first element is a String[] of column labels and whose
     * later elements are one label-to-value map per row; an empty result still returns the header
     * entry alone.
     */
    public static List<Object> convertList(ResultSet rs) throws SQLException {
        List<Object> list = new ArrayList<Object>();
        try {
            ResultSetMetaData md = rs.getMetaData();
            int columnCount = md.getColumnCount();
            String[] rowDataHead = new String[columnCount];
            for (int i = 1; i <= columnCount; i++) {
                // JDBC columns are numbered from 1, hence the shift to the zero-based array.
                rowDataHead[i - 1] = md.getColumnLabel(i);
            }
            list.add(rowDataHead);
            while (rs.next()) {
                Map<String, Object> rowData = new HashMap<String, Object>();
                for (int i = 1; i <= columnCount; i++) {
                    // Keys are column labels, so two columns with the same label share one key and
                    // the later column's value wins.
                    rowData.put(md.getColumnLabel(i), rs.getObject(i));
                }
                list.add(rowData);
            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Renders convertList output as a table whose first row is the header; the code casts element
     * 0 to String[] and every later element to a map, so the list must keep that layout.
     */
    public String getXsqlToTableHtml(List<Object> resList, String eName) {
        String html = "<table xtype=\"xsql\" name=\"" + eName + "\" class=\"table table-hover table-striped table-bordered\">";
        String[] keyArr = null;
        for (int i = 0; i < resList.size(); i++) {
            Object map = resList.get(i);
            if (i == 0) {
                // keyArr is set only here and fixes both the header cells and the order of cells
                // in every data row.
                keyArr = (String[]) map;
                String headTr = "<tr>";
                for (int j = 0; j < keyArr.length; j++) {
                    headTr += "<td>" + keyArr[j] + "</td>";
                }
                headTr += "</tr>";
                html += headTr;
            } else {
                Map<String, Object> vmap = (Map<String, Object>) map;
                html += "<tr>";
                for (int k = 0; k < keyArr.length; k++) {
                    // Each cell is HTML-escaped after String.valueOf, so a SQL NULL shows as the
                    // text "null".
                    html += "<td>" + HtmlUtils.htmlEscape(String.valueOf(vmap.get(keyArr[k])), "UTF-8") + "</td>";
                }
                html += "</tr>";
            }
        }
        html += "</table>";
        return html;
    }

    /**
     * Builds one option per data row, using the vkey column as the option value and the val column
     * as its label.
     */
    public String getXsqlToSelectHtml(List<Object> resList, String eName) {
        String html = "<select xtype=\"xsqlselect\" name=\"" + eName + "\" class=\"form-control\">";
        for (int i = 0; i < resList.size(); i++) {
            Object map = resList.get(i);
            if (i == 0) {
                // the first entry holds the column labels
            } else {
                Map<String, Object> vmap = (Map<String, Object>) map;
                // A row without a vkey or val column yields the text "null" for it, because the
                // map lookup returns null before String.valueOf.
                html += "<option value=\"" + HtmlUtils.htmlEscape(String.valueOf(vmap.get("vkey")), "UTF-8") + "\">" + HtmlUtils.htmlEscape(String.valueOf(vmap.get("val")), "UTF-8") + "</option>";
            }
        }
        html += "</select>";
        return html;
    }


    /**
     * Rewrites a query template so every recognised {NAME} placeholder becomes a ? whose value is
     * appended to values; unrecognised placeholders stay in the SQL text unchanged.
     */
    public String getSql(UserInfo userInfo, BpmList bpmList, Map<String, Object> formData, String sql, List<String> values) {
        List<String> paramList = new ArrayList<String>();
        // The lookarounds capture only the text between braces, so the braces are added back to
        // form the map keys.
        Pattern pattern = Pattern.compile("(?<=\\{)(.+?)(?=\\})");
        Matcher matcher = pattern.matcher(sql);
        while (matcher.find()) {
            paramList.add("{" + matcher.group() + "}");
        }
        // Duplicates are dropped, which loses the order, but order does not matter here:
        // bindPlaceholders rescans the SQL and adds a value for every occurrence, so a placeholder
        // used twice is bound twice.
        HashSet<String> h = new HashSet<String>(paramList);
        paramList.clear();
        paramList.addAll(h);
        Map<String, String> valueMap = new HashMap<String, String>();
        for (int i = 0; i < paramList.size(); i++) {
            if (paramList.get(i).startsWith("{FORM_DATA_")) {
                // For "{FORM_DATA_AMOUNT}" the split gives "AMOUNT}", trimming the last character
                // leaves "AMOUNT", and the form data is read under "DATA_AMOUNT".
                String key = paramList.get(i).split("_")[2];
                key = "DATA_" + key.substring(0, key.length() - 1);
                // A form field that is absent gives the string "null" as the bound value.
                valueMap.put(paramList.get(i), String.valueOf(formData.get(key)));
            } else if (paramList.get(i).equals("{ORG_ID}")) {
                valueMap.put(paramList.get(i), String.valueOf(userInfo.getOrgId()));
            } else if (paramList.get(i).equals("{ACCOUNT_ID}")) {
                valueMap.put(paramList.get(i), String.valueOf(userInfo.getAccountId()));
            } else if (paramList.get(i).equals("{DEPT_ID}")) {
                valueMap.put(paramList.get(i), String.valueOf(userInfo.getDeptId()));
            } else if (paramList.get(i).equals("{RUN_ID}")) {
                valueMap.put(paramList.get(i), String.valueOf(bpmList.getId()));
            } else if (paramList.get(i).equals("{BPM_RUN_ID}")) {
                valueMap.put(paramList.get(i), String.valueOf(bpmList.getRunId()));
            } else if (paramList.get(i).equals("{BPM_CREATE_TIME}")) {
                valueMap.put(paramList.get(i), String.valueOf(bpmList.getCreateTime()));
            } else if (paramList.get(i).equals("{BPM_CREATE_USER}")) {
                valueMap.put(paramList.get(i), String.valueOf(bpmList.getCreateUser()));
            } else if (paramList.get(i).equals("{BPM_ATTACH}")) {
                valueMap.put(paramList.get(i), String.valueOf(bpmList.getAttach()));
            }
        }
        // Example: "where org_id={ORG_ID} and dept_id={DEPT_ID}" becomes "where org_id=? and
        // dept_id=?" with the org and dept ids appended to values in that order.
        return bindPlaceholders(sql, valueMap, values);
    }

    /**
     * Same placeholder rewriting as getSql, applied to the business record's SQL, with the same
     * set of names except {BPM_ATTACH}.
     */
    public String getSqlByBusiness(UserInfo userInfo, BpmList bpmList, Map<String, Object> formData, BpmBusiness bpmBusiness, List<String> values) {
        String sql = bpmBusiness.getSqlStr();
        List<String> paramList = new ArrayList<String>();
        Pattern pattern = Pattern.compile("(?<=\\{)(.+?)(?=\\})");
        Matcher matcher = pattern.matcher(sql);
        while (matcher.find()) {
            paramList.add("{" + matcher.group() + "}");
        }
        HashSet<String> h = new HashSet<String>(paramList);
        paramList.clear();
        paramList.addAll(h);
        Map<String, String> valueMap = new HashMap<String, String>();
        for (int i = 0; i < paramList.size(); i++) {
            if (paramList.get(i).startsWith("{FORM_DATA_")) {
                String key = paramList.get(i).split("_")[2];
                key = "DATA_" + key.substring(0, key.length() - 1);
                valueMap.put(paramList.get(i), String.valueOf(formData.get(key)));
            } else if (paramList.get(i).equals("{ORG_ID}")) {
                valueMap.put(paramList.get(i), String.valueOf(userInfo.getOrgId()));
            } else if (paramList.get(i).equals("{ACCOUNT_ID}")) {
                valueMap.put(paramList.get(i), String.valueOf(userInfo.getAccountId()));
            } else if (paramList.get(i).equals("{DEPT_ID}")) {
                valueMap.put(paramList.get(i), String.valueOf(userInfo.getDeptId()));
            } else if (paramList.get(i).equals("{RUN_ID}")) {
                valueMap.put(paramList.get(i), String.valueOf(bpmList.getId()));
            } else if (paramList.get(i).equals("{BPM_RUN_ID}")) {
                valueMap.put(paramList.get(i), String.valueOf(bpmList.getRunId()));
            } else if (paramList.get(i).equals("{BPM_CREATE_TIME}")) {
                valueMap.put(paramList.get(i), String.valueOf(bpmList.getCreateTime()));
            } else if (paramList.get(i).equals("{BPM_CREATE_USER}")) {
                valueMap.put(paramList.get(i), String.valueOf(bpmList.getCreateUser()));
            }
        }
        return bindPlaceholders(sql, valueMap, values);
    }

    /**
     * 将已取值的占位符按出现顺序换成 ?，其值依次放入 values，供 PreparedStatement 绑定
     */
    private static String bindPlaceholders(String sql, Map<String, String> valueMap, List<String> values) {
        // Unlike the lookaround pattern, this match includes the braces, so matcher.group() equals
        // the map keys directly.
        Matcher matcher = Pattern.compile("\\{(.+?)\\}").matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // A match with no entry is not replaced; appendReplacement copies everything from the
            // last replacement onward, so the skipped placeholder text reaches the output through
            // the next replacement or appendTail.
            if (valueMap.containsKey(matcher.group())) {
                values.add(valueMap.get(matcher.group()));
                // "?" has no $ or backslash, so it is safe as a literal replacement string.
                matcher.appendReplacement(sb, "?");
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Single-pass version of the placeholder rewrite used for business statements: each match is
     * resolved and replaced as it is found, so values ends up in exactly the order of the ? marks.
     */
    private String getBusinessStatement(UserInfo userInfo, BpmList bpmList, Map<String, Object> formData, String sql, List<String> values) {
        Pattern pattern = Pattern.compile("\\{(.+?)\\}");
        Matcher matcher = pattern.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String placeholder = "{" + matcher.group(1) + "}";
            String value = null;
            if (placeholder.startsWith("{FORM_DATA_")) {
                String key = placeholder.split("_")[2];
                key = "DATA_" + key.substring(0, key.length() - 1);
                // String.valueOf never returns null, so any recognised placeholder, even one whose
                // source field is null, is replaced and bound as "null"; only unrecognised names
                // leave value null.
                value = String.valueOf(formData.get(key));
            } else if (placeholder.equals("{ORG_ID}")) {
                value = String.valueOf(userInfo.getOrgId());
            } else if (placeholder.equals("{ACCOUNT_ID}")) {
                value = String.valueOf(userInfo.getAccountId());
            } else if (placeholder.equals("{DEPT_ID}")) {
                value = String.valueOf(userInfo.getDeptId());
            } else if (placeholder.equals("{RUN_ID}")) {
                value = String.valueOf(bpmList.getId());
            } else if (placeholder.equals("{BPM_RUN_ID}")) {
                value = String.valueOf(bpmList.getRunId());
            } else if (placeholder.equals("{BPM_CREATE_TIME}")) {
                value = String.valueOf(bpmList.getCreateTime());
            } else if (placeholder.equals("{BPM_CREATE_USER}")) {
                value = String.valueOf(bpmList.getCreateUser());
            }
            if (value != null) {
                values.add(value);
                matcher.appendReplacement(sb, "?");
            } else {
                // quoteReplacement is needed because the original placeholder text may contain $
                // or backslash, which appendReplacement would otherwise treat as group references
                // or escapes.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group()));
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Binds every value as a string to parameters 1..n, so values must hold exactly one entry per
     * ? in the prepared SQL and in the same order.
     */
    private static void bindValues(PreparedStatement preparedStatement, List<String> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            preparedStatement.setString(i + 1, values.get(i));
        }
    }

    /**
     * Runs a business record's SQL as an update against the data source the record names; unlike
     * the query methods, failures propagate to the caller instead of being printed.
     */
    public void executeBpmBusiness(UserInfo userInfo, BpmList bpmList, Map<String, Object> formData, BpmBusiness bpmBusiness) throws SQLException, ClassNotFoundException {
        List<String> values = new ArrayList<String>();
        // The statement is built before the data source is looked up, so values is complete by the
        // time it is bound.
        String sql = getBusinessStatement(userInfo, bpmList, formData, bpmBusiness.getSqlStr(), values);
        SysDbSource sysDbSource = new SysDbSource();
        sysDbSource.setOrgId(bpmBusiness.getOrgId());
        sysDbSource.setDbSourceId(bpmBusiness.getDbSourceId());
        // The data source is found by the business record's org id and source id together.
        sysDbSource = sysDbSourceService.selectOne(sysDbSource);
        PreparedStatement preparedStatement;
        Connection connection = null;
        try {
            // An unrecognised source type matches no branch and the method returns without
            // executing anything.
            if (sysDbSource.getDbSourceType().equals("sys")) {
                connection = dataSource.getConnection();
                preparedStatement = connection.prepareStatement(sql);
                bindValues(preparedStatement, values);
                // The affected-row count is not read, so an update that matches no rows is not
                // distinguished from one that does.
                preparedStatement.executeUpdate();
                preparedStatement.close();
                connection.close();
            } else if (sysDbSource.getDbSourceType().equals("mysql")) {
                Class.forName("com.mysql.jdbc.Driver");
                connection = DriverManager.getConnection(sysDbSource.getDbLink(), sysDbSource.getDbUserName(), sysDbSource.getDbPassWord());
                preparedStatement = connection.prepareStatement(sql);
                bindValues(preparedStatement, values);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                connection.close();
            } else if (sysDbSource.getDbSourceType().equals("oracle")) {
                Class.forName("oracle.jdbc.driver.OracleDriver");
                connection = DriverManager.getConnection(sysDbSource.getDbLink(), sysDbSource.getDbUserName(), sysDbSource.getDbPassWord());
                preparedStatement = connection.prepareStatement(sql);
                bindValues(preparedStatement, values);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                connection.close();
            } else if (sysDbSource.getDbSourceType().equals("mssql")) {
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                connection = DriverManager.getConnection(sysDbSource.getDbLink(), sysDbSource.getDbUserName(), sysDbSource.getDbPassWord());
                preparedStatement = connection.prepareStatement(sql);
                bindValues(preparedStatement, values);
                preparedStatement.executeUpdate();
                preparedStatement.close();
                connection.close();
            }
        } finally {
            // Runs on both normal and exceptional exit so a connection opened before a failure is
            // still released; the exception itself still propagates.
            closeConnection(connection);
        }
    }

    /**
     * Null-safe close used by the finally blocks; a close error is printed rather than thrown so
     * it cannot replace an exception already in flight.
     */
    private static void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
