package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;

/**
 * 应用设置：保存在SharedPreferences中的配置、会话和用户信息
 */
public class AppSettings {

    private static final String PREFS_NAME = "app_settings";

    private static AppSettings instance;

    private SharedPreferences preferences;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private AppSettings() {
        preferences = CommonApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setConfigUpdateTime(long time) {
        preferences.edit().putLong("config_update_time", time).apply();
    }

    public void setConfigVersion(int version) {
        preferences.edit().putInt("config_version", version).apply();
    }

    /**
     * 是否有等待安装的新版本
     */
    public boolean isUpdatePending() {
        return preferences.getBoolean("update_pending", false);
    }

    public void setUpdateCheckTime(long time) {
        preferences.edit().putLong("update_check_time", time).apply();
    }

    public String getSessionToken() {
        return preferences.getString("session_token", null);
    }

    public void setSessionToken(String token) {
        preferences.edit().putString("session_token", token).apply();
    }

    public String getUid() {
        return preferences.getString("uid", null);
    }

    public void setUserId(long userId) {
        preferences.edit().putString("uid", String.valueOf(userId)).apply();
    }

    public void setFirstLaunchDone(boolean done) {
        preferences.edit().putBoolean("first_launch_done", done).apply();
    }

    public void setLastActiveTime(long time) {
        preferences.edit().putLong("last_active_time", time).apply();
    }
}
