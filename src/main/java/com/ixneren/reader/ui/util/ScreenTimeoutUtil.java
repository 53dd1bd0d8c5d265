package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * Keeps the reading screen on for the sleep time the reader chose (ReadSettings.getSleepTime,
 * Integer.MAX_VALUE for always), counted from when it is applied; then the system timeout rules.
 */
public class ScreenTimeoutUtil {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Activity current;
    /**
     * Clears the flag on whichever activity is current when it fires, which is not necessarily the
     * one apply ran for.
     */
    private static final Runnable release = new Runnable() {
        @Override
        public void run() {
            if (current != null) {
                current.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };

    public static void onResume(Activity activity) {
        // Set before apply, because apply does nothing without a current activity.
        current = activity;
        apply(activity);
    }

    public static void onPause(Activity activity) {
        clearKeepScreenOn(activity);
        // Cleared only when it is this activity, so a pause that arrives after another screen's
        // resume keeps the new one.
        if (current == activity) {
            current = null;
        }
    }

    /**
     * Starts the chosen sleep time again on the resumed reading screen.
     */
    public static void apply(Context context) {
        // Dropping the pending release restarts the countdown instead of stacking timers.
        handler.removeCallbacks(release);
        if (current == null) {
            return;
        }
        current.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int sleepTime = ReadSettings.getSleepTime();
        if (sleepTime != Integer.MAX_VALUE) {
            // The delay is in milliseconds. For example, 60000 releases the screen after one
            // minute.
            handler.postDelayed(release, sleepTime);
        }
    }

    public static void clearKeepScreenOn(Activity activity) {
        handler.removeCallbacks(release);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
