package com.ixneren.reader.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * The head letters of a name, for sorting by name: each Chinese character gives the first letter of
 * its pinyin, any other character stands as itself; all upper case.
 */
public class PinYinUtil {

    /**
     * A null name gives the empty string. A Chinese character with several readings takes the
     * first one pinyin4j returns, and one with no reading stays as itself, so "a中1" gives "AZ1".
     */
    public static String getHeadChar(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder head = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            String[] pinyins = ChineseUtil.isChinese(c) ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
            head.append(pinyins != null && pinyins.length > 0 ? pinyins[0].charAt(0) : c);
        }
        // Upper-casing the whole result also lifts the ASCII letters that were kept as themselves,
        // so "ab" and "AB" sort alike.
        return head.toString().toUpperCase();
    }
}
