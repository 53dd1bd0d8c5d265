package com.cysanor.common.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cysanor.common.AppPaths;
import com.cysanor.common.AppResources;
import com.cysanor.common.CommonApp;
import com.cysanor.common.download.DownloadingConstants.DownloadStatus;
import com.cysanor.common.download.ui.DownloadingNotification;
import com.cysanor.common.utils.FileUtils;
import com.cysanor.common.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件（APK）下载管理：任务排队，由一个DownloadWorker线程逐个下载，任务信息保存在SharedPreferences中
 */
public class DownloadManager {
	public static final String TAG = "DownloadManager";

	/**
	 * Handled on the main thread. obj is the DownloadInfo that changed.
	 */
	private static final int MSG_CHANGED = 1;
	/** DownloadWorker发送，obj为文件Uri */
	static final int MSG_OPEN_FILE = 2;

	private static final String PREFS_NAME = "cysanor_downloads";
	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	private static DownloadManager instance;

	/** 正在下载的任务 */
	volatile DownloadInfo currentDownload;
	/**
	 * Shared with the DownloadWorker thread, hence the thread-safe collection types.
	 */
	final BlockingQueue<DownloadInfo> waitingQueue = new LinkedBlockingQueue<DownloadInfo>();
	final List<DownloadInfo> pausedList = new CopyOnWriteArrayList<DownloadInfo>();

	private final List<DownloadInfo> downloadList = new CopyOnWriteArrayList<DownloadInfo>();
	private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	private final Context context;
	private final SharedPreferences prefs;
	private final Gson gson = new Gson();
	private DownloadingNotification notification;

	/**
	 * Bound to the main looper, so listener and notification updates run on the main thread
	 * whichever thread posts them.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CHANGED) {
				onDownloadChanged((DownloadInfo) msg.obj);
			} else if (msg.what == MSG_OPEN_FILE) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType((Uri) msg.obj, APK_MIME_TYPE);
				// Needed to start an activity from a non-activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	};

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			// Created on first use. The constructor loads saved tasks and starts the worker
			// thread.
			instance = new DownloadManager(CommonApp.getAppContext());
		}
		return instance;
	}

	private DownloadManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Each stored value is the JSON of one task, keyed by its url, as written by
		// saveDownloadInfo.
		for (Object json : prefs.getAll().values()) {
			DownloadInfo info = gson.fromJson((String) json, DownloadInfo.class);
			// 上次进程退出时未下完的任务转为暂停
			if (info.getStatus() == DownloadStatus.WAITING || info.getStatus() == DownloadStatus.DOWNLOADING) {
				info.setStatus(DownloadStatus.PAUSED);
				pausedList.add(info);
			}
			downloadList.add(info);
		}
		// One worker thread per manager. Because the manager is a singleton, that is one per
		// process.
		new Thread(new DownloadWorker(this), TAG).start();
	}

	public void addListener(DownloadListener listener) {
		// Adding the same listener twice has no effect.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 添加下载任务；已下载完成且文件还在时直接打开文件
	 *
	 * @param url         下载地址
	 * @param iconUrl     图标地址
	 * @param actionUrl   广告的动作地址
	 * @param packageName 应用包名
	 * @param name        显示的名称
	 */
	public void download(String url, String iconUrl, String actionUrl, String packageName, String name,
			long adId, DownloadingConstants.DownloadTag tag) {
		DownloadInfo info = null;
		for (DownloadInfo item : downloadList) {
			// Tasks are identified by url, the same string used as their prefs key.
			if (item.getUrl().equals(url)) {
				info = item;
				break;
			}
		}
		if (info == null) {
			info = new DownloadInfo(url, iconUrl, name);
			downloadList.add(info);
		} else if (info == currentDownload || waitingQueue.contains(info)) {
			return;
		} else if (info.isFinished()) {
			if (new File(info.getFilePath()).exists()) {
				install(info);
				return;
			}
			// The finished file is gone, so progress is reset and the download starts from zero.
			info.setDownloadedSize(0);
			info.setTotalSize(0);
		}
		ToastUtil.showToast(context.getString(AppResources.StringRes.comm_download_tip3));
		// Paused and failed tasks also reach this point and are queued again.
		resume(info);
	}

	/**
	 * 所有下载任务
	 */
	public List<DownloadInfo> getDownloadList() {
		// Returns a copy, so changing it does not affect the manager's list.
		return new ArrayList<DownloadInfo>(downloadList);
	}

	public void pause(DownloadInfo info) {
		// For the current download this only changes the status. The worker stops when
		// isNeedDownloading turns false.
		waitingQueue.remove(info);
		info.setStatus(DownloadStatus.PAUSED);
		if (!pausedList.contains(info)) {
			pausedList.add(info);
		}
		saveDownloadInfo(info);
		notifyDownloadChanged(info);
	}

	/**
	 * 把任务放入下载队列（继续下载）
	 */
	public void resume(DownloadInfo info) {
		pausedList.remove(info);
		info.setStatus(DownloadStatus.WAITING);
		// Saved as WAITING. After a restart the constructor turns it into PAUSED.
		saveDownloadInfo(info);
		waitingQueue.offer(info);
		notifyDownloadChanged(info);
	}

	/**
	 * 删除任务及其文件；正在下载的任务由下载线程删除文件
	 */
	public void delete(DownloadInfo info) {
		waitingQueue.remove(info);
		pausedList.remove(info);
		// Removed from downloadList first, so a later saveDownloadInfo from the worker does not
		// write the task back.
		downloadList.remove(info);
		prefs.edit().remove(info.getUrl()).apply();
		// Read before the status changes to CANCELED.
		boolean downloading = info == currentDownload;
		info.setStatus(DownloadStatus.CANCELED);
		if (!downloading && !TextUtils.isEmpty(info.getFilePath())) {
			FileUtils.deleteFile(info.getFilePath());
		}
		notifyDownloadChanged(info);
	}

	/**
	 * 打开下载完成的安装包
	 */
	public void install(DownloadInfo info) {
		// Posted even when already on the main thread, so the activity starts after the current
		// call returns.
		handler.obtainMessage(MSG_OPEN_FILE, Uri.fromFile(new File(info.getFilePath()))).sendToTarget();
	}

	void saveDownloadInfo(DownloadInfo info) {
		// 已删除的任务不再保存
		if (downloadList.contains(info)) {
			prefs.edit().putString(info.getUrl(), gson.toJson(info)).apply();
		}
	}

	void sendDownloadingBroadcast(DownloadInfo info) {
		// Only posts a change message, the same as notifyDownloadChanged.
		notifyDownloadChanged(info);
	}

	/**
	 * 在主线程通知监听者并更新通知栏
	 */
	void notifyDownloadChanged(DownloadInfo info) {
		handler.obtainMessage(MSG_CHANGED, info).sendToTarget();
	}

	private void onDownloadChanged(DownloadInfo info) {
		for (DownloadListener listener : listeners) {
			listener.onDownloadChanged(info);
		}
		if (notification == null) {
			notification = new DownloadingNotification();
		}
		// Falls back to the file name when no display name was given.
		String title = TextUtils.isEmpty(info.getName()) ? info.getFileName() : info.getName();
		switch (info.getStatus()) {
			case DOWNLOADING:
				notification.updateProgress(title, info.getTotalSize(), info.getDownloadedSize());
				break;
			case FINISH:
				notification.showFinish(title);
				break;
			case FAIL:
				notification.showFailure(title);
				break;
			// WAITING, PAUSED and CANCELED all remove the notification.
			default:
				notification.cancel();
				break;
		}
	}

	HttpURLConnection createConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connect timeout 15 s, read timeout 30 s. A stalled read throws SocketTimeoutException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		// 重定向由DownloadWorker处理
		conn.setInstanceFollowRedirects(false);
		return conn;
	}

	boolean isRedirectCode(int code) {
		// Treats 301, 302, 303 and 307 as redirects. Any other code is handled as a normal
		// response.
		return code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
				|| code == HttpURLConnection.HTTP_SEE_OTHER || code == 307;
	}

	/**
	 * 文件名：优先取Content-Disposition中的filename，其次取地址的最后一段
	 */
	String getFileName(HttpURLConnection conn) {
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null) {
			// Takes the value up to a quote or semicolon. For example, attachment;
			// filename="app.apk" gives app.apk.
			Matcher matcher = Pattern.compile("filename=\"?([^\";]+)").matcher(disposition);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		String name = Uri.parse(conn.getURL().toString()).getLastPathSegment();
		// With no last path segment, the name is the decimal hash of the url, which can be
		// negative, e.g. "-1234".
		return TextUtils.isEmpty(name) ? String.valueOf(conn.getURL().toString().hashCode()) : name;
	}

	String getFilePath(String fileName) {
		return AppPaths.DOWNLOAD_DIR + "/" + fileName;
	}

	/**
	 * 下载完成后是否打开文件：安装包打开安装界面
	 */
	boolean shouldOpenFile(String filePath) {
		// Lower-cased before the check, so "APP.APK" also opens.
		return filePath.toLowerCase().endsWith(".apk");
	}
}
