/*
 * Small helpers for strings, org.json parsing and number formatting.
 */
package com.zenvotia.tokenpay.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 字符串与 JSON 工具（org.json）；解析失败时给空对象/空数组，调用方直接 optString
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static JSONObject toJsonObject(String json) {
        try {
            // Any exception while parsing, including from null or malformed text, is caught and
            // gives an empty object.
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONArray toJsonArray(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static boolean isJSONArrayNotEmpty(JSONArray array) {
        return array != null && array.length() > 0;
    }

    public static String JSONArrayGetString(JSONArray array, int index) {
        // optString gives an empty string for an index outside the array.
        return array.optString(index);
    }

    /**
     * 按格式输出数字，如 DecimalFormat("12.5", "0.00") 为 "12.50"
     */
    public static String DecimalFormat(String number, String pattern) {
        // Double.parseDouble throws for null or non-numeric text; nothing here catches it, so the
        // caller must pass a number.
        return new java.text.DecimalFormat(pattern).format(Double.parseDouble(number));
    }
}
