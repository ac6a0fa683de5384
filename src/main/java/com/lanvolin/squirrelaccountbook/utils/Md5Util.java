/*
 * Returns the MD5 hash of a string as 32 lowercase hex characters, or an empty string if no MD5
 * digest can be obtained.
 */
package com.lanvolin.squirrelaccountbook.utils;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String string) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Only the low byte of each char is hashed
        char[] chars = string.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        byte[] hash = digest.digest(bytes);

        // Each byte is masked to 0–255 and padded to two hex digits. For example, byte 0x0A gives
        // "0a", and -1 masks to 255, giving "ff".
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
