package com.cysanor.common.utils;

import android.content.Context;

import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.HttpUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 正式环境的初始化：未捕获的异常先上报到CommUrlManager.getReportErrorUrl()，再交给原来的处理器
 */
public class Initializer implements Thread.UncaughtExceptionHandler {
    private static final Initializer instance = new Initializer();
    private Thread.UncaughtExceptionHandler previous;

    public static Initializer getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        // Installs only once and never wraps itself, so repeated init calls do not chain the
        // handler.
        if (previous == null && Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        final Map<String, String> params = new HashMap<String, String>();
        params.put("thread", thread.getName());
        params.put("msg", trace.toString());
        // 在新线程上报（主线程不能联网），最多等待3秒
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.postForm(CommUrlManager.getReportErrorUrl(), params, true, false);
                } catch (Exception e) {
                    LogUtils.info("Initializer", "error report failed: " + e);
                }
            }
        });
        sender.start();
        try {
            // Waits at most 3000 ms. A slower report is abandoned and crash handling goes on.
            sender.join(3000);
        } catch (InterruptedException e) {
        }
        if (previous != null) {
            // Handing on to the previous handler lets the platform end the process as usual.
            previous.uncaughtException(thread, ex);
        }
    }
}
