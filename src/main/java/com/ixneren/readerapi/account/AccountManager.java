package com.ixneren.readerapi.account;

import android.text.TextUtils;

import com.ixneren.readerapi.beans.UserInfo;
import com.cysanor.common.CommonApp;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.utils.PreferenceUtils;

/**
 * Holds the signed-in user, kept in the preferences as UserInfo's JSON.
 */
public class AccountManager {

	private static final String KEY_ACCOUNT = "account_info";

	/**
	 * Made on the first getInstance call, which reads the preferences on the calling thread.
	 */
	private static AccountManager instance;

	private UserInfo account;

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/**
	 * A missing or empty stored JSON leaves the account null, so isLoggedIn is false.
	 */
	private AccountManager() {
		String json = PreferenceUtils.getInstance().getString(KEY_ACCOUNT);
		if (!TextUtils.isEmpty(json)) {
			account = UserInfo.fromJson(json);
		}
	}

	public synchronized UserInfo getAccount() {
		return account;
	}

	/**
	 * Gives 0 when nobody is signed in.
	 */
	public synchronized int getUid() {
		return account == null ? 0 : account.getUserId();
	}

	public synchronized boolean isLoggedIn() {
		return account != null;
	}

	/**
	 * A user without a positive id is refused, as UserInfo.toJson refuses it.
	 */
	public synchronized void updateAccount(UserInfo userInfo) {
		// A null user, or one whose toJson refuses it, changes nothing. The held account, the
		// stored JSON and the app's user id all stay as they were.
		String json = userInfo == null ? null : userInfo.toJson();
		if (json != null) {
			account = userInfo;
			PreferenceUtils.getInstance().putString(KEY_ACCOUNT, json);
			CommonParams.initUid();
			((CommonApp) CommonApp.getAppContext()).setUserId(userInfo.getUserId());
		}
	}
}
