/*
 * Stand-in for the maker's common library (org.core136.common), which no registry serves:
 * converts between camelCase names and UPPER_UNDERSCORE column names.
 */
package org.core136.common.utils;

public class StrTools {
    /**
     * "userName" gives "USER_NAME".
     */
    public static String upperCharToUnderLine(String str) {
        return str.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
    }

    /**
     * "user_name" gives "userName".
     */
    public static String underLineToupperChar(String str) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : str.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
