/*
 * Stand-in for the maker's common library (org.core136.common), which no registry serves.
 */
package org.core136.common.utils;

import javax.servlet.http.HttpServletRequest;

public class NetUtils {
    /**
     * scheme://host:port of the request.
     */
    public static String getDomain(HttpServletRequest request) {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
    }
}
