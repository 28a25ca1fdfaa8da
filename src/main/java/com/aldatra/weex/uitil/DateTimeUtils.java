/*
 * Formats the device's current clock time as fourteen digits, year first, hours on a 24-hour
 * clock.
 */
package com.aldatra.weex.uitil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    /**
     * 当前时间，24小时制
     *
     * @return yyyyMMddHHmmss
     */
    public static String getCurrentTime24() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
