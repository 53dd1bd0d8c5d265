/*
 * Application base class holding process-wide state: a static context set in onCreate, a stack of
 * live activities, screen metrics, and foreground and background durations sent through
 * ReportManager as type 2003 log items. sPageState moves to 2 in onEnterForeground, and from there
 * to 1 in onEnterBackground once another package's task is on top. Each move stamps a start time
 * that is reported and then reset to -1. The app name and data-dir suffix are derived lazily from
 * the package name and feed AppPaths.
 */
package com.cysanor.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cysanor.common.dns.HostMapper;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.CacheCleaner;
import com.cysanor.common.utils.Initializer;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

/**
 * 应用基类：Activity栈管理、前后台时长上报、屏幕尺寸等
 */
public abstract class CommonApp extends Application {
    private static Context sAppContext = null;

    private String appName;
    /**
     * 数据存放路径后缀
     */
    private String dataDirSuffix;

    private boolean pendingFlag = false;

    /**
     * The top of the stack is the most recent push; getActivities hands out a copy of it.
     */
    private Stack<Activity> activityStack = new Stack<Activity>();
    private Display display;
    private DisplayMetrics metrics;
    /**
     * 记录应用程序进入前台的时间点
     */
    private static long sForegroundStartTime = -1;
    /**
     * 记录应用程序进入后台的时间点
     */
    private static long sBackgroundStartTime = -1;
    /**
     * 记录应用程序前后台状态值（-1 未知，1 后台，2 前台）
     */
    private static int sPageState = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        // AppPaths reads this context in its static initializer, so AppPaths must not load before
        // this line runs.
        sAppContext = this;
        LogUtils.setEnabled(CommonParams.isDebug());
        if (NetworkUtils.isMainProcess(this)) {
            // 初始化上报模块
            ReportManager.getInstance().init(this);
        }

        WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = wManager.getDefaultDisplay();
        // Allocated once and refilled by display.getMetrics on every getScreenWidth or
        // getScreenHeight call, so the sizes follow rotation.
        metrics = new DisplayMetrics();

        HostMapper.getInstance().setMode(1);

        if (!isTestMode()) {
            Initializer.getInstance().init(getApplicationContext());
        }
    }


    /**
     * 初始化应用名称和启动路径数据
     */
    private void initAppNames() {
        // These two packages share one fixed name and suffix; every other package derives both
        // from its dot-separated segments.
        if ("com.ixneren.singlebook".equals(getPackageName())
                || "com.coolpad.singlebook".equals(getPackageName())) {
            appName = "IxnerenReader";
            dataDirSuffix = ".ixneren";
        } else {
            // 从包名中取应用名
            String[] arr = getPackageName().split("\\.");
            // For example, com.foo.bar gives fooReader and the suffix .fooReader. In
            // com.ixneren.bar the ixneren segment is dropped and bar is used, giving barReader.
            // com.ixneren has no third segment, so it falls back to Reader plus the package hash
            // code, which can be negative.
            if (arr.length >= 2) {
                appName = arr[1];
            }
            if ("ixneren".equals(appName)) {
                appName = null;
            }
            if (TextUtils.isEmpty(appName) && arr.length >= 3) {
                appName = arr[2];
            }
            if (TextUtils.isEmpty(appName)) {
                appName = "Reader" + getPackageName().hashCode();
            } else {
                appName += "Reader";
            }
            dataDirSuffix = "." + appName;
        }
    }

    /**
     * The first call fills both appName and dataDirSuffix.
     */
    public String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            initAppNames();
        }
        return appName;
    }

    public String getDataDirSuffix() {
        if (TextUtils.isEmpty(dataDirSuffix)) {
            initAppNames();
        }
        return dataDirSuffix;
    }

    /**
     * 是否处于测试模式（返回是否Debug模式）
     *
     * @return true 是，false 否
     */
    public boolean isTestMode() {
        return CommonParams.isDebug();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * 构建启动Activity的Intent
     */
    public abstract Intent buildIntent(String packageName, String className);

    /**
     * 把Activity添加到栈中
     */
    public void pushActivity(Activity activity) {
        // An empty stack means a first activity, so log item 3-6 is sent each time the stack fills
        // from empty.
        if (activityStack.isEmpty()) {
            // 栈为空时上报启动事件
            ReportManager.report(new LogItem("2003", "3-6"));
        }

        activityStack.push(activity);
    }

    /**
     * 把Activity从栈中删除，栈清空时若仍处于前台则上报前台时长
     */
    public void popActivity(Activity activity) {
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
        // When the last activity leaves, an open foreground span is reported. The state then
        // returns to -1, so the next onEnterForeground starts a new span without reporting a
        // background one.
        if (activityStack.size() == 0) {
            if (sPageState == 2) {
                if (sForegroundStartTime != -1) {
                    reportForegroundTime();
                }
            }
            sPageState = -1;
        }
    }

    /**
     * 获取activity栈的备份
     */
    public List<Activity> getActivities() {
        List<Activity> list = new ArrayList<Activity>();
        list.addAll(activityStack);
        return list;
    }

    /**
     * 获取栈顶Activity
     */
    public Activity getTopActivity() {
        // lastElement returns null here on an empty stack, where peek would throw
        // EmptyStackException.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 关闭所有Activity并清理缓存
     */
    public void exitApp() {
        ReportManager.report(new LogItem("2003", "3-7"));

        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }

        CacheCleaner.clean();

        HostMapper.getInstance().reset();
    }

    /**
     * 设置用户id
     */
    public abstract void setUserId(long userId);

    /**
     * 打开网址
     */
    public abstract void openUrl(String url);

    /**
     * 获取User-Agent
     */
    public abstract String getUserAgent();

    /**
     * 是否夜间模式
     */
    public abstract boolean isNightMode();

    /**
     * 获取uid
     */
    public abstract String getUid();

    /**
     * 获取账号uid
     */
    public abstract int getAccountUid();

    /**
     * 退出用户，清除用户信息等
     */
    public abstract void onLogout();

    /**
     * 获取屏幕宽度像素
     */
    public int getScreenWidth() {
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 获取屏幕高度像素
     */
    public int getScreenHeight() {
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 设置最后活跃时间
     */
    public abstract void setLastActiveTime(long timestamp);

    /**
     * app进入前台状态
     */
    public void onEnterForeground() {
        // For example, going to the background at 1000 and returning at 5000 sends 3-13 with
        // begintime 1000 and endtime 5000. A repeat call while the state is already 2 keeps the
        // first start time.
        if (sPageState == -1 || sPageState == 1) {
            // 首次进入前台或从后台返回时记录前台开始时间
            sForegroundStartTime = System.currentTimeMillis();
        }
        if (sPageState == 1) {
            reportBackgroundTime();
        }
        sPageState = 2;
    }

    /**
     * app进入后台状态
     */
    public void onEnterBackground() {
        // If this package's task is still on top, as when one of its own activities replaces
        // another, nothing is reported and the span continues.
        if (isAppInForeground()) {
            // app仍位于前台
            sPageState = 2;
        } else {
            // app已进入后台
            sPageState = 1;
            sBackgroundStartTime = System.currentTimeMillis();
            reportForegroundTime();
        }

    }

    private void reportBackgroundTime() {
        // 3-13 carries the background span and 3-12 below carries the foreground span; both reset
        // their start time to -1 after sending.
        LogItem log = new LogItem("2003", "3-13");
        log.setDid(buildDurationJson(sBackgroundStartTime, System.currentTimeMillis()));
        ReportManager.report(log);

        // 上报后重置
        sBackgroundStartTime = -1;
    }

    private void reportForegroundTime() {
        LogItem log = new LogItem("2003", "3-12");
        log.setDid(buildDurationJson(sForegroundStartTime, System.currentTimeMillis()));
        ReportManager.report(log);

        // 上报后重置
        sForegroundStartTime = -1;

    }

    /**
     * 判断当前APP是否位于前台
     *
     * @return true表示APP可见，false表示不可见
     */
    public boolean isAppInForeground() {
        try {
            ActivityManager am = (ActivityManager) this
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks(1) returns at most one task, the most recent. Any exception,
            // including a null topActivity, yields false.
            List<ActivityManager.RunningTaskInfo> runningTasks = am
                    .getRunningTasks(1);
            if (runningTasks != null && runningTasks.isEmpty() == false) {
                ComponentName cn = runningTasks.get(0).topActivity;
                if (this.getPackageName().equals(cn.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Both times are written as decimal strings, for example
     * {"begintime":"1000","endtime":"5000"}.
     */
    private String buildDurationJson(long begintime, long endtime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("begintime", Long.toString(begintime));
            jsonObject.put("endtime", Long.toString(endtime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    /**
     * Same effect as setPendingFlag(false); the flag is only stored here.
     */
    public void clearPendingFlag() {
        this.pendingFlag = false;
    }
}
