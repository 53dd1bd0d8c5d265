package com.ixneren.reader.ui.util;

/**
 * When the reader last started reading a chapter.
 */
public class ReadTimeTracker {
    private static long startTime;

    public static void setStartTime(long time) {
        startTime = time;
    }
}
