package com.cysanor.common.report;

import android.content.Context;

import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计日志上报：日志在后台线程逐条提交到CommUrlManager.getReportLogsUrl()
 */
public class ReportManager {
    private static final String TAG = "ReportManager";
    private static final ReportManager instance = new ReportManager();
    /**
     * Null until init is called. Reports made before that are dropped, not queued.
     */
    private ExecutorService sender;

    public static ReportManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (sender == null) {
            // A single thread sends reports one at a time, in the order submitted. Calling init
            // again keeps the same executor.
            sender = Executors.newSingleThreadExecutor();
        }
    }

    public static void report(String pft, String code) {
        report(new LogItem(pft, code));
    }

    public static void report(String pft, String code, String did) {
        // A null did becomes an empty string, so the parameter is still sent.
        report(new LogItem(pft, code, did == null ? "" : did));
    }

    public static void report(final LogItem item) {
        // Locks the instance, the same monitor init uses, so a report never sees the sender half
        // set up.
        synchronized (instance) {
            if (instance.sender == null) {
                LogUtils.debug(TAG, "not initialized, dropped " + item.getPft() + "/" + item.getCode());
                return;
            }
            instance.sender.execute(new Runnable() {
                @Override
                public void run() {
                    send(item);
                }
            });
        }
    }

    private static void send(LogItem item) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pft", item.getPft());
        params.put("code", item.getCode());
        params.put("did", item.getDid());
        params.put("msg", item.getMsg());
        try {
            // Each item is posted on its own. A failure is only logged and the item is not
            // retried.
            HttpUtil.postForm(CommUrlManager.getReportLogsUrl(), params, true, false);
        } catch (Exception e) {
            LogUtils.info(TAG, "report " + item.getPft() + "/" + item.getCode() + " failed: " + e);
        }
    }
}
