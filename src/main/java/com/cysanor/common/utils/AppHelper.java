package com.cysanor.common.utils;

import android.content.Context;

/**
 * 持有应用Context的单例
 */
public class AppHelper {
    private static AppHelper instance;
    private final Context context;

    private AppHelper(Context context) {
        // Keeps only the application context, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used. Later arguments are ignored.
            instance = new AppHelper(context);
        }
        return instance;
    }
}
