package com.lanvolin.squirrelaccountbook.utils;

/**
 * CommonUtils under the name AutoAccountSetActivity uses, with three more names it calls.
 */
public class Utils extends CommonUtils {
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String createUuid() {
        return generateUuid();
    }

    /**
     * Parses "yyyy年MM月dd日HH:mm:ss"; unpadded months and days such as "2024年3月5日08:08:08" also
     * parse. Unparseable text gives 0.
     */
    public static long parseTime(String time) {
        return parseDateTime(time);
    }
}
