package com.cysanor.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期解析与格式化，格式为null时用 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** @return 解析结果，文本为空或不合格式时返回null */
    public static Date parse(String text, String format) {
        // Empty text is not checked here. It fails to parse and also returns null.
        if (text == null) {
            return null;
        }
        try {
            // A new formatter on each call, because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat(format == null ? DEFAULT_FORMAT : format).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(long time, String format) {
        return new SimpleDateFormat(format == null ? DEFAULT_FORMAT : format).format(new Date(time));
    }
}
