package com.lanvavik.hcykt.cardsdk.utils;

/** 字符串工具 */
public final class StringUtils {

    /** 截取 [begin, end) 的子串 */
    public static String substring(String s, int begin, int end) {
        return s.substring(begin, end);
    }

    /** 左侧补齐字符至指定长度；比 nsize 长的字符串原样返回，如 flushLeft('0', 8, "3E8") 为 "000003E8" */
    public static String flushLeft(char ac, long nsize, String s) {
        StringBuilder sb = new StringBuilder();
        for (long i = s.length(); i < nsize; i++) {
            sb.append(ac);
        }
        return sb.append(s).toString();
    }
}
