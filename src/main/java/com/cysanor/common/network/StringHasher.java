package com.cysanor.common.network;

import java.security.MessageDigest;

/**
 * 签名摘要：字符串UTF-8编码后的MD5（32位小写十六进制）
 */
public class StringHasher {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps negative bytes to two hex digits, e.g. byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Unchecked because the Java platform always provides both MD5 and UTF-8.
            throw new IllegalStateException(e);
        }
    }
}
