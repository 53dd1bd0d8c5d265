package com.cysanor.common.download;

import android.webkit.URLUtil;

import com.cysanor.common.download.DownloadingConstants.DownloadStatus;

/**
 * 一个下载任务的信息，由DownloadManager保存
 */
public class DownloadInfo {
	/**
	 * Field names are the JSON keys that DownloadManager stores through Gson, so renaming a field
	 * loses previously saved values.
	 */
	private String url;
	/** 重定向后的真实地址 */
	private String realUrl;
	private String iconUrl;
	private String name;
	private String fileName;
	private String filePath;
	private long totalSize;
	private long downloadedSize;
	private long finishTime;
	/**
	 * Volatile because the download thread polls it while the main thread pauses or deletes the
	 * task.
	 */
	private volatile DownloadStatus status = DownloadStatus.WAITING;

	public DownloadInfo(String url, String iconUrl, String name) {
		this.url = url;
		this.iconUrl = iconUrl;
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public String getRealUrl() {
		return realUrl;
	}

	public void setRealUrl(String realUrl) {
		this.realUrl = realUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	/**
	 * 是否处于下载中，暂停或删除后变为false，下载线程据此停止
	 */
	public boolean isNeedDownloading() {
		return status == DownloadStatus.DOWNLOADING;
	}

	/**
	 * 下载地址是否可用（http或https地址）
	 */
	public boolean checkUsable() {
		// False for a null url and for any scheme other than http or https.
		return URLUtil.isNetworkUrl(url);
	}

	public boolean isFinished() {
		return status == DownloadStatus.FINISH;
	}

	public boolean isCanceled() {
		return status == DownloadStatus.CANCELED;
	}
}
