/*
 * Stand-in for the AB center's check helpers (outside code that can't be had here).
 */
package com.drarania.abcenter.util;

import java.util.List;
import java.util.Map;

public class CheckUtil {

    public static boolean isListNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isMapNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
