package com.ixneren.reader.ui.util;

import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;
import com.ixneren.readerapi.network.UrlManager;

import java.io.IOException;

/**
 * When the reader last started reading a chapter; when reading stops, the time since is reported.
 */
public class ReadTimeTracker {
    /**
     * Stays 0 until setStartTime is first called. It is shared by all books, so a report covers
     * the time since the last start, whichever book that was.
     */
    private static long startTime;

    public static void setStartTime(long time) {
        startTime = time;
    }

    /**
     * Reports the time from the start time until now as read in the book, in the background.
     */
    public static void reportReadTime(String bookId) {
        // The URL is built on the calling thread, so the end time is the moment of this call.
        // Failures are only logged.
        final String url = UrlManager.getReadReportReadTimeUrl(bookId, String.valueOf(startTime),
                String.valueOf(System.currentTimeMillis()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.getText(url);
                } catch (ErrorMsgException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
