package com.cysanor.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.cysanor.common.CommonApp;

import java.util.List;

/**
 * 网络、设备信息与尺寸换算工具
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 当前网络类型：wifi、mobile，无网络为none */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork(CommonApp.getAppContext());
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than WiFi, such as ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 是否运行在与包名同名的主进程中 */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list, or no entry for this pid, is treated as the main process.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    // Secondary processes are named like package:name, so they fail this equality
                    // check.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    public static String getMacAddress() {
        try {
            WifiManager wm = (WifiManager) CommonApp.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // Any failure, such as a missing permission, gives an empty string.
            return nonNull(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi() {
        try {
            return nonNull(telephony().getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei() {
        try {
            return nonNull(telephony().getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    /** SIM卡运营商名称 */
    public static String getSon() {
        try {
            return nonNull(telephony().getSimOperatorName());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId() {
        return nonNull(Settings.Secure.getString(CommonApp.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) CommonApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * These getters return an empty string, never null, so callers can use the value directly.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** 屏幕宽、高（像素） */
    public static Pair<Integer, Integer> getScreenSize() {
        DisplayMetrics dm = CommonApp.getAppContext().getResources().getDisplayMetrics();
        return Pair.create(dm.widthPixels, dm.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform defines no status_bar_height dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isSdCardAvailable() {
        // True only when mounted read-write. A read-only mount counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 only checks that the package exists. NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 文件大小格式化，如 512B、1.5K、2.3M */
    public static String formatFileSize(long size) {
        // Sizes under 1024 bytes are shown as whole bytes. Negative sizes also land here, e.g.
        // -5B.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"K", "M", "G"};
        double value = size;
        int i = -1;
        do {
            value /= 1024;
            i++;
        } while (value >= 1024 && i < units.length - 1);
        // One decimal in the default locale, e.g. 1536 gives 1.5K. Some locales print a comma
        // instead.
        return String.format("%.1f%s", value, units[i]);
    }

    public static float dipToPixel(Context context, float dip) {
        // Density is 1.0 at 160 dpi, so 10 dip is 20 px at density 2.0.
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
