/*
 * Stand-in for the maker's common library (org.core136.common), which no registry serves:
 * ids, times, file names, the client address, numbering rules and the licence check.
 */
package org.core136.common.utils;

import com.dradavik.bean.account.Account;
import com.dradavik.bean.account.Unit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class SysTools {
    private static final Map<String, Integer> codeCounters = new ConcurrentHashMap<String, Integer>();

    public static String getGUID() {
        return UUID.randomUUID().toString();
    }

    public static String getTime(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    /**
     * "a.png" gives ".png"; a name without a dot gives "".
     */
    public static String getExtName(String fileName) {
        int i = fileName.lastIndexOf(".");
        return i < 0 ? "" : fileName.substring(i).toLowerCase();
    }

    /**
     * A random file name that keeps the extension of the old one.
     */
    public static String randFileName(String oldName) {
        return UUID.randomUUID().toString().replace("-", "") + getExtName(oldName);
    }

    public static String getIpAddress(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
            return ip.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }

    /**
     * Fills the date and running-number parts of a numbering rule: [YYYY], [MM] and [DD] are the
     * date, and [N…] is the next number of this rule in the account's org, padded to as many digits
     * as it has N. The numbers are kept while the application runs.
     */
    public static String getCode(Account account, String rule) {
        String code = rule.replace("[YYYY]", getTime("yyyy")).replace("[MM]", getTime("MM")).replace("[DD]", getTime("dd"));
        Matcher matcher = Pattern.compile("\\[(N+)\\]").matcher(code);
        if (matcher.find()) {
            int next = codeCounters.merge(account.getOrgId() + ":" + rule, 1, Integer::sum);
            code = code.replace(matcher.group(), StringUtils.leftPad(String.valueOf(next), matcher.group(1).length(), '0'));
        }
        return code;
    }

    /**
     * The licence check. This stand-in has no licence server behind it and always refuses.
     */
    public static boolean isRegist(String path, Unit unit, int orgCount, int accountCount) {
        return false;
    }
}
