/*
 * Stand-in for the maker's common library (org.core136.common), which no registry serves:
 * the file extensions of each kind, written ",.a,.b," so that callers can test indexOf("," + ext + ",").
 */
package org.core136.common.enums;

import java.util.HashMap;
import java.util.Map;

public class FileExt {
    private static final Map<String, String> fileextmap = new HashMap<String, String>();

    static {
        fileextmap.put("img", ",.jpg,.jpeg,.png,.gif,.bmp,");
    }

    public static Map<String, String> getFileextmap() {
        return fileextmap;
    }
}
