package com.cysanor.common.download;

/**
 * 下载模块常量
 */
public class DownloadingConstants {

	/**
	 * 下载任务状态
	 */
	public enum DownloadStatus {
		/** 排队等待 */
		WAITING,
		DOWNLOADING,
		PAUSED,
		/**
		 * FAIL and FINISH survive a restart unchanged. Only WAITING and DOWNLOADING become PAUSED.
		 */
		FAIL,
		FINISH,
		/** 已删除 */
		CANCELED
	}

	/**
	 * 下载来源
	 */
	public enum DownloadTag {
		/** 广告推广的应用 */
		AD_APP
	}
}
