package com.cysanor.common.download;

/**
 * 下载状态、进度变化的监听，在主线程回调
 */
public interface DownloadListener {
	/**
	 * The same DownloadInfo object is passed on every change, so its fields always show the latest
	 * state.
	 */
	void onDownloadChanged(DownloadInfo downloadInfo);
}
