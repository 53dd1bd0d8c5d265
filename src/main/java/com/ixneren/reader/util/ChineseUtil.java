package com.ixneren.reader.util;

/**
 * Tells Chinese text from other text by its first character.
 */
public class ChineseUtil {

    public static boolean isChinese(String str) {
        // Null or empty is not Chinese; only the first character is looked at.
        return str != null && str.length() > 0 && isChinese(str.charAt(0));
    }

    public static boolean isChinese(char c) {
        // A surrogate half is never HAN, so characters outside the basic plane count as not
        // Chinese.
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }
}
