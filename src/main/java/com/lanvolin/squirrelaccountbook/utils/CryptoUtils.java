package com.lanvolin.squirrelaccountbook.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * AES/ECB/PKCS5Padding over the UTF-8 bytes of plain, keyed with the MD5 digest of key, as
     * lowercase hex. The same input always gives the same output, which the keys built by
     * CommonUtils.encryptName rely on.
     */
    public static String encrypt(String plain, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));

        StringBuilder hex = new StringBuilder(encrypted.length * 2);
        for (byte b : encrypted) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
