package com.ixneren.reader.ui.util;

import android.content.Context;
import android.widget.Toast;

import com.cysanor.common.CommonApp;

/**
 * 全局唯一的Toast，新的提示替换正在显示的提示
 */
public class ToastUtil {

    private static Toast toast;

    public static void show(String text) {
        show(CommonApp.getAppContext(), text);
    }

    public static void show(Context context, String text) {
        // The previous toast is cancelled, so rapid calls replace each other instead of queueing.
        cancel();
        // Uses the application context, so the toast holds no activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
