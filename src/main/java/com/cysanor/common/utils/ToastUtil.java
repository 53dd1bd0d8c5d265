package com.cysanor.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.cysanor.common.CommonApp;

/**
 * 无需Context的Toast，可在任意线程调用
 */
public class ToastUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final String msg) {
        // Null or empty messages show nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Toasts must be shown on the main thread, so the call is posted there from whatever
        // thread calls this.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CommonApp.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
