package com.ixneren.readerapi.account;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.ixneren.readerapi.network.ReaderResponseParser;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.utils.MessageCenter;

import java.io.IOException;

import org.json.JSONException;

/**
 * Signs the user in by token, registers a new user when there is none, and syncs the user's
 * profile with the server, on a background thread. A new sign-in goes out as message 4206 with
 * obj true for a registration, false for a login.
 */
public class AccountWorker {

	private static AccountWorker instance;

	private final HandlerThread thread;
	private final Handler handler;

	/**
	 * One looper thread handles every request in the order it was sent, so a login and a sync
	 * never run at once.
	 */
	private AccountWorker() {
		thread = new HandlerThread("AccountWorker", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// what 1 carries the token in obj. Every other what, including 2 from requestSync,
				// runs a sync.
				if (msg.what == 1) {
					login((String) msg.obj);
				} else {
					sync();
				}
			}
		};
	}

	public static synchronized AccountWorker getInstance() {
		if (instance == null) {
			instance = new AccountWorker();
		}
		return instance;
	}

	public static void start() {
		getInstance();
	}

	/**
	 * quit drops the requests still queued. A later getInstance starts a fresh thread.
	 */
	public static synchronized void release() {
		if (instance != null) {
			instance.thread.quit();
			instance = null;
		}
	}

	public void requestLogin(String token) {
		handler.obtainMessage(1, token).sendToTarget();
	}

	public void requestSync() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * A null user, or an ErrorMsgException, leaves the account as it was and sends no message.
	 */
	private void login(String token) {
		try {
			UserInfo user = ReaderApiClient.getUserInfoById(token);
			if (user != null) {
				AccountManager.getInstance().updateAccount(user);
				notifySignedIn(false);
			}
		} catch (ErrorMsgException e) {
			e.printStackTrace();
		}
	}

	private void sync() {
		AccountManager manager = AccountManager.getInstance();
		try {
			if (!manager.isLoggedIn()) {
				// When nobody is signed in, a fast registration fills the account. The parsed
				// array is read as [0] user name, [1] password and [2] the user id in decimal
				// text.
				String[] account = ReaderResponseParser.parseUserAccount(HttpUtil.getText(UrlManager.getFastRegister()));
				if (account != null) {
					UserInfo user = new UserInfo();
					user.setUserName(account[0]);
					user.setPassword(account[1]);
					user.setUserId(Integer.parseInt(account[2]));
					// updateAccount stores the user only when toJson accepts it.
					manager.updateAccount(user);
					notifySignedIn(true);
				}
			} else {
				UserInfo profile = ReaderApiClient.getUserInfo();
				if (profile != null) {
					// The held account is copied so it does not change before updateAccount stores
					// the new one. Only nickname, head url, level and vip come from the profile,
					// while name, password and id are kept.
					UserInfo user = manager.getAccount().copy();
					user.setNickName(profile.getNickName());
					user.setHeadUrl(profile.getHeadUrl());
					user.setLevel(profile.getLevel());
					user.setVip(profile.getVip());
					manager.updateAccount(user);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ErrorMsgException e) {
			e.printStackTrace();
		}
	}

	private void notifySignedIn(boolean registered) {
		Message msg = Message.obtain();
		msg.what = 4206;
		// obj is a boxed Boolean.
		msg.obj = registered;
		MessageCenter.sendMessage(msg);
	}
}
