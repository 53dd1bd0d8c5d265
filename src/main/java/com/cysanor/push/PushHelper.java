/*
 * Static wrappers around the PushManager singleton. init starts the SDK and can wipe the cached
 * client id, and turnOn/turnOff call the SDK only when the push state actually differs.
 * postClientId starts a PushTokenUploader when the SDK's id differs from the value cached under
 * PUSH_CLIENT_ID, which that uploader writes after a successful reply.
 */
package com.cysanor.push;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.cysanor.common.utils.PreferenceUtils;

public class PushHelper {

	public static final String PUSH_CLIENT_ID = "PUSH_TOKEN_CLIENT_ID";


	/**
	 * Passing clear=true empties the cache, so the next postClientId uploads even an unchanged id.
	 */
	public static void init(Context context, boolean clear) {
		PushManager.getInstance().initialize(context);
		if (clear) {
			PreferenceUtils.getInstance().putString(PushHelper.PUSH_CLIENT_ID, "");
		}
	}

	public static void turnOn(Context context) {
		if (PushManager.getInstance().isPushTurnedOn(context) == false) { //判断是否开启了消息推送
			PushManager.getInstance().turnOnPush(context);
		}
	}

	public static void turnOff(Context context) {
		if (PushManager.getInstance().isPushTurnedOn(context)) { //判断是否开启了消息推送
			PushManager.getInstance().turnOffPush(context);
		}
	}
	/**
	 * 上传新的ID,仅当本地未保存ID或已保存的ID与当前ID不同时上传
	 */
	public static void postClientId(Context context) {
		String clientid = PushManager.getInstance().getClientid(context);
		if (!TextUtils.isEmpty(clientid)) {
			// && binds tighter than ||, so this reads as "cached empty, or cached non-empty and
			// different". For example, cached "a" with current "a" skips the upload.
			if (TextUtils.isEmpty(PreferenceUtils.getInstance().getString(PUSH_CLIENT_ID)) || !TextUtils.isEmpty(PreferenceUtils.getInstance().getString(PUSH_CLIENT_ID)) && !clientid.equals(PreferenceUtils.getInstance().getString(PUSH_CLIENT_ID))) {
				// A throwaway receiver instance exists only so the inner thread class can be
				// constructed.
				new MyIGeTuiPushReceiver().new PushTokenUploader(context, clientid).start();
			}
		}
	}
}
