/*
 * Looks up plugin metadata by type, stores it through an ORMLite DAO, and downloads the plugin
 * file with resume and pause. Public entry points lazily start one background HandlerThread and
 * queue messages to it, so lookups and downloads run one at a time off the caller's thread.
 * Outcomes reach the shared listeners list through notifier Runnables posted to the main looper.
 * Downloads write a .tmp file, record progress in the stored row, and rename the file when
 * finished.
 */
package com.ixneren.readerapi.plugin;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.cysanor.common.AppPaths;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.utils.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PluginManager {

	private static PluginManager instance;
	private static Object lock = new Object();
	
	public synchronized static PluginManager getInstance() {
		if(instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}
	
	/**
	 * Every callback runs on the main thread, since the manager posts them through mainHandler.
	 */
	public static interface DownloadListener {
		void onStart(String type);
		void onProgress(PluginInfo info, int progress);
		void onReset(PluginInfo info);// 重置，例如断点续传续传失败
		void onError(PluginInfo info, String type, String errorMsg);
		void onPaused(PluginInfo info);
		void onComplete(PluginInfo info, boolean success);
	}
	
	private PluginManager() {
		this.pluginDao = GlobalApp.getApp()
				.getDataHelper().getPluginDao();
	}
	
	private Dao<PluginInfo, Integer> pluginDao;
	/**
	 * Iterated by the notifier classes on the main thread; addListener refuses null and
	 * duplicates.
	 */
	List<DownloadListener> listeners = new ArrayList<DownloadListener>();
	public void addListener(DownloadListener l) {
		if(l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}
	public void removeListener(DownloadListener l) {
		if(l != null && listeners.contains(l)) {
			listeners.remove(l);
		}
	}
	
	/**
	 * Deletes every row with this type; SQL errors are printed and swallowed.
	 */
	public void deleteByType(String type) {
		try {
			DeleteBuilder<PluginInfo, Integer> deleteBuilder = pluginDao.deleteBuilder();
			Where<PluginInfo, Integer> where = deleteBuilder.where();
			where.eq("type", type);
			pluginDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * First matching row, or null for an empty type, no match, or a failed query.
	 */
	public PluginInfo getByType(String type) {
		if (!TextUtils.isEmpty(type)) {
			try {
				List<PluginInfo> ps = pluginDao.queryForEq("type", type);
				if(ps != null && !ps.isEmpty()) {
					return ps.get(0);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Ready only when the downloaded and total sizes match and are non-zero, the path no longer
	 * ends in the download's .tmp name, and it names an existing regular file.
	 */
	public boolean isReady(PluginInfo info) {
		if(info != null && info.getSize() == info.getDsize() && info.getDsize() != 0
				&& !TextUtils.isEmpty(info.getPath()) && !info.getPath().endsWith(".tmp")) {
			File file = new File(info.getPath());
			return file.exists() && file.isFile();
		}
		return false;
	}
	
	private HandlerThread workerThread;
	private PluginHandler workerHandler;
	/**
	 * Worker-side dispatcher: what 1 looks up a type, what 2 downloads a PluginInfo. Messages are
	 * dropped once the soft-referenced manager is cleared.
	 */
	static class PluginHandler extends Handler {
		private SoftReference<PluginManager> managerRef;
		public PluginHandler(Looper lp, PluginManager manager) {
			super(lp);
			managerRef = new SoftReference<PluginManager>(manager);
		}
		
		@Override
		public void handleMessage(Message msg) {
			PluginManager manager = managerRef == null ? null : managerRef.get();
			if(manager == null) {
				return;
			}
			switch (msg.what) {
				case 1: {
					manager.fetchPluginInfo(msg.obj == null ? null : msg.obj.toString());
					break;
				}
				case 2: {
					manager.downloadFile((PluginInfo) msg.obj);
					break;
				}
			}
		}
	}
	/**
	 * Creates the single worker on first use; both entry points call this because workerHandler is
	 * null until then.
	 */
	private void ensureWorker() {
		synchronized (lock) {
			if(workerThread == null) {
				workerThread = new HandlerThread("", Process.THREAD_PRIORITY_BACKGROUND);
				workerThread.start();
				LogUtils.debug(PluginManager.this, "main looper:" + Looper.getMainLooper() + ", thread:" + workerThread.getLooper());
				workerHandler = new PluginHandler(workerThread.getLooper(), PluginManager.this);
			}
		}
	}
	
	public void downloadByType(String type) {
		ensureWorker();
		notifyStart(type);
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = type;
		workerHandler.sendMessage(msg);
	}
	
	/**
	 * Replaces any stored row of this type with the fetched info and re-reads it. The result
	 * always goes out through onError: info is null if nothing was fetched, and errorMsg is set
	 * only for an ErrorMsgException.
	 */
	private void fetchPluginInfo(String type) {
		PluginInfo info = null;
		String errorMsg = null;
		if (TextUtils.isEmpty(type)) {
			// type is invalid
			notifyError(info, type, "");
		} else {
			try {
				info = ReaderApiClient.getPluginInfo(type);
				if(info != null) {
					PluginInfo existed = getByType(type);
					if(existed != null) {
						try {
							pluginDao.delete(existed);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					try {
						pluginDao.create(info);
						info = getByType(type);// reload
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ErrorMsgException e) {
				errorMsg = e.getMessage();
				e.printStackTrace();
			}
			notifyError(info, type, errorMsg);
		}
	}
	
	/**
	 * Reports 0% at once; queued downloads run in order on the single worker.
	 */
	public void enqueueDownload(PluginInfo info) {
		ensureWorker();
		notifyProgress(info, 0);
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = info;
		workerHandler.sendMessage(msg);
	}
	
	/**
	 * Written by pauseDownload on any thread and polled by the worker, hence synchronized.
	 */
	private Set<String> pausedUrls = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Resumes only when the content length equals the stored size and the .tmp file holds exactly
	 * the stored byte count; otherwise it restarts at zero, reporting a reset when earlier
	 * progress is dropped.
	 */
	private void downloadFile(PluginInfo info) {
		if(info == null || TextUtils.isEmpty(info.getDurl())) {
			notifyComplete(info, false);
			return;
		}
		try {
			long from = info.getDsize();
			if(info.getSize() > 0) {
				notifyProgress(info, (int) (100 * from/ info.getSize()));
			} else {
				notifyProgress(info, 0);
			}
			// Clears an earlier pause so this run is not stopped at once.
			pausedUrls.remove(info.getDurl());
			URL url = new URL(info.getDurl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				long size = conn.getContentLength();
				File dir = new File(AppPaths.PLUGIN_DIR + "/" + info.getType() + "/");
				if(!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, info.getType() + ".tmp");
				// A changed content length invalidates the partial file.
				if(size != info.getSize()) {
					from = 0;
					if(file.exists()) {
						file.delete();
						if(info.getDsize() > 0) {
							notifyReset(info);
						}
					}
					info.setDsize(0);
				} else { 
					if(!file.exists() || file.length() != from) {
						from = 0;
						if(info.getDsize() > 0) {
							notifyReset(info);
						}
						info.setDsize(0);
					} 
				}
				info.setSize(size);
				info.setStatus(2);// downloading
				info.setPath(file.getAbsolutePath());
				pluginDao.update(info);
				
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				byte[] buf = new byte[1024 * 50];// 50k
				int rate = 0;
				// No Range header is sent, so the first from bytes of the stream are skipped and
				// writing resumes at that offset, e.g. 400 stored bytes skip 400 and write at
				// offset 400.
				if (from > 0) {
					long skip = 0;
					while(skip < from) {
						skip += is.skip(from - skip);
					}
					LogUtils.debug(this, "from:" + from + ", skip:" + skip);
					raf.seek(from);
				}
				boolean success = true;
				while (true) {
					// Checked before each read, so a pause lands within one 50 KB buffer.
					if(pausedUrls.contains(info.getDurl())) {
						success = false;
						info.setStatus(3);// paused
						break;
					} else {
						int len = is.read(buf);
						from += len;
						if (len < 0) {
							success = true;
							info.setStatus(1);// downloaded
							if (size < 0) {
								info.setSize(info.getDsize());// length unknown: the size is what came
							}
							break;
						} else {
							info.setStatus(2);// downloading
							raf.write(buf, 0, len);
							info.setDsize(from);
							// For example 250 of 1000 bytes gives 25; an unknown length gives 0.
							rate = size > 0 ? (int) (100 * from / size) : 0;
							notifyProgress(info, rate);
						}
					}
				}
				raf.close();
				is.close();
				// Only a finished transfer is renamed; a paused one keeps the .tmp path, so
				// isReady stays false.
				if(success) {
					String ext = null;
					// The extension runs from the URL's last dot; .jar is used only when there is
					// no dot.
					if (info.getDurl().lastIndexOf(".") != -1) {
						ext = info.getDurl().substring(info.getDurl().lastIndexOf("."));
					} 
					if(TextUtils.isEmpty(ext)) {
						ext = ".jar";
					}
					File dest = new File(dir, info.getType() + ext);
					if(dest.exists()) {
						dest.delete();
					}
					file.renameTo(dest);
					file = dest;
				} 
				info.setPath(file.getAbsolutePath());
				pluginDao.update(info);
				if(info.isPaused()) {
					notifyPaused(info);
				} else {
					notifyComplete(info, success);
				}
			} else {
				notifyComplete(info, false);
			}
		} catch (IOException e) {
			e.printStackTrace();
			info.setStatus(3);// paused
			try {
				pluginDao.update(info);
			} catch (SQLException e1) {
				e.printStackTrace();
			}
			notifyComplete(info, false);
		} catch (SQLException e) {
			e.printStackTrace();
			notifyComplete(info, false);
		}
	}
	
	/**
	 * Only flags the URL; the worker stops before its next read.
	 */
	public void pauseDownload(PluginInfo info) {
		if (info != null && !TextUtils.isEmpty(info.getDurl())) {
			LogUtils.debug(PluginManager.this, "pause:" + info.getDurl());
			pausedUrls.add(info.getDurl());
		}
	}
	
	/**
	 * Posting keeps listener calls on the main thread, in posting order.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private void notifyStart(String type) {
		mainHandler.post(new StartNotifier(this, type));
	}
	
	private void notifyError(PluginInfo info, String type, String errorMsg) {
		mainHandler.post(new ErrorNotifier(this, info, type, errorMsg));
	}
	
	private void notifyProgress(PluginInfo info, int progress) {
		mainHandler.post(new ProgressNotifier(this, info, progress));
	}
	
	private void notifyComplete(PluginInfo info, boolean success) {
		mainHandler.post(new CompleteNotifier(this, info, success));
	}
	
	private void notifyPaused(PluginInfo info) {
		mainHandler.post(new PausedNotifier(this, info));
	}
	
	private void notifyReset(PluginInfo info) {
		mainHandler.post(new ResetNotifier(this, info));
	}
}
