package com.ixneren.readerapi.account;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.cysanor.common.network.ErrorMsgException;

import java.io.IOException;

/**
 * Fetches the reminder shown when the user leaves the app, on a background thread, and keeps the
 * last one the server gave.
 */
public class ExitAlertThread {

	private static ExitAlertThread instance;

	private final HandlerThread thread;
	private final Handler handler;
	/**
	 * Written on the worker thread and read on the caller's, hence volatile.
	 */
	private volatile ExitAlertItem exitAlert;

	private final Runnable fetch = new Runnable() {
		@Override
		public void run() {
			// a failed fetch keeps the reminder fetched before
			try {
				exitAlert = ReaderApiClient.getExitAlert();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ErrorMsgException e) {
				e.printStackTrace();
			}
		}
	};

	private ExitAlertThread() {
		thread = new HandlerThread("ExitAlertThread", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized ExitAlertThread getInstance() {
		if (instance == null) {
			instance = new ExitAlertThread();
		}
		return instance;
	}

	/**
	 * Removing the pending fetch first keeps at most one fetch waiting, besides any one already
	 * running.
	 */
	public void requestAlertFetch() {
		handler.removeCallbacks(fetch);
		handler.post(fetch);
	}

	/**
	 * Null until a fetch succeeds, and null again if the server's answer gives null.
	 */
	public ExitAlertItem getExitAlert() {
		return exitAlert;
	}

	/**
	 * Locks the same class monitor as getInstance, so no caller gets the instance while it is
	 * being dropped. quit discards a fetch still queued.
	 */
	public void release() {
		synchronized (ExitAlertThread.class) {
			thread.quit();
			instance = null;
		}
	}
}
