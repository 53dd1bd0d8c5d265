/*
 * Synchronously reports the current network as a NetState, using the same Wi-Fi-first checks as
 * NetStateBroadcastReceiver. A connected mobile network is always reported as NetState_4G, so this
 * method never returns NetState_GPRS. Missing services or network types count as no network.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cysanor.common.utils.LogUtils;

public class NetStateManager {
	public enum NetState {

		/**
		 * Each constant carries a numeric code from 0 to 3 in mVal.
		 */
		NetState_NoNet(0), NetState_WIFI(1), NetState_GPRS(2), NetState_4G(3);

		private final int mVal;

		private NetState(int value) {
			mVal = value;
		}
	}

	/**
	 * A missing ConnectivityManager is treated as no network.
	 */
	public static NetState getNetState(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NetState.NetState_NoNet;
		}

		NetworkInfo.State wifiState = null;
		NetworkInfo.State mobileState = null;
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			wifiState = wifiInfo.getState();
		}
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null) {
			mobileState = mobileInfo.getState();
		}

		if (wifiState != null) {
			LogUtils.info("DownloadService", "wifi state112 "
					+ wifiState.name());
		}
		if (mobileState != null) {
			LogUtils.info("DownloadService", "gprs state222 "
					+ mobileState.name());
		}

		if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
			LogUtils.info("DownloadService", "WIFI连接成功..");
			return NetState.NetState_WIFI;
		} else if (mobileState != null
				&& NetworkInfo.State.CONNECTED == mobileState) {
			LogUtils.info("DownloadService", "GPRS连接成功..");
			// Returned for any connected mobile network, whatever its generation.
			return NetState.NetState_4G;
		} else {
			return NetState.NetState_NoNet;
		}
	}
}
