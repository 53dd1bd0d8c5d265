/*
 * Handles connectivity-change broadcasts by reading the Wi-Fi and mobile network states. It sends
 * MessageCenter message 4104 when either is connected and 4106 when neither is, then calls
 * CommonParams.initNet. Wi-Fi is checked first, so it wins when both are connected.
 */
package com.ixneren.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.cysanor.common.network.CommonParams;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;

public class NetStateBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Same value as ConnectivityManager.CONNECTIVITY_ACTION; other actions are ignored.
	 */
	public static String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action == null || !action.equals(connectivityAction))
			return;// not connectivityAction
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a ConnectivityManager the receiver returns before sending any message or calling
		// initNet.
		if(cm == null){
			return;
		}
		
		NetworkInfo.State wifiState = null;
		NetworkInfo.State mobileState = null;
		// getNetworkInfo returns null on devices without that network type, leaving the state
		// null.
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiInfo != null){
			wifiState = wifiInfo.getState();
		}
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(mobileInfo != null){
			mobileState = mobileInfo.getState();
		}
		
		if(wifiState != null){
			LogUtils.info("DownloadService", "wifi state " + wifiState.name());
		}
		if(mobileState != null){
			LogUtils.info("DownloadService", "gprs state " + mobileState.name());
		}
		
		if(wifiState != null && NetworkInfo.State.CONNECTED == wifiState){
			LogUtils.info("DownloadService", "WIFI连接成功..");
			MessageCenter.sendMessage(Message.obtain(null, 4104));
		} else if(mobileState != null && NetworkInfo.State.CONNECTED == mobileState){
			 LogUtils.info("DownloadService", "GPRS连接成功.." + "4G");
			 MessageCenter.sendMessage(Message.obtain(null, 4104));
		} else {
			MessageCenter.sendMessage(Message.obtain(null, 4106));
			LogUtils.info("DownloadService", "无网络..");
		}
		// Runs after every handled broadcast, whether connected or not.
		CommonParams.initNet();
	}

}
