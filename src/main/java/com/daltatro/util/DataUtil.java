/*
 * Parses the cameras' semicolon-separated key=value replies into a map.
 */
package com.daltatro.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据解析
 */
public class DataUtil {

    /**
     * Splits the camera's "key=value;key=value" text into a map. Null text throws.
     */
    public static Map<String, String> formatData(String data) {
        Map<String, String> map = new HashMap<String, String>();
        for (String item : data.split(";")) {
            int index = item.indexOf('=');
            // Only the first '=' splits an item, and items with no key are dropped, so " a= b
            // ;c=x=y;d;=z" gives a to b and c to x=y. A later duplicate key overwrites an earlier
            // one.
            if (index > 0) {
                map.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
            }
        }
        return map;
    }
}
