package com.ixneren.readerapi.beans;

import com.google.gson.annotations.Expose;

/**
 * Free-channel times and red-dot flags from /bookv3/advert, plus the splash ad link and app entry
 * when the cached copy carries them.
 */
public class AppFeedsInfo {
	@Expose
	private String freeChannelStartTime;
	@Expose
	private String freeChannelEndTime;
	@Expose
	private String msgCenterUrl;
	@Expose
	private boolean freeChannelRedDotFlag;
	@Expose
	private boolean msgCenterRedDotFlag;
	@Expose
	private int xmId;
	/**
	 * ads_url and app_data have no setters and are filled only when JSON is read into this object.
	 */
	@Expose
	private String ads_url;
	@Expose
	private SlideFrameModuleItem app_data;

	public String getFreeChannelStartTime() {
		return freeChannelStartTime;
	}

	public void setFreeChannelStartTime(String freeChannelStartTime) {
		this.freeChannelStartTime = freeChannelStartTime;
	}

	public String getFreeChannelEndTime() {
		return freeChannelEndTime;
	}

	public void setFreeChannelEndTime(String freeChannelEndTime) {
		this.freeChannelEndTime = freeChannelEndTime;
	}

	public void setMsgCenterUrl(String msgCenterUrl) {
		this.msgCenterUrl = msgCenterUrl;
	}

	public boolean isFreeChannelRedDotFlag() {
		return freeChannelRedDotFlag;
	}

	public void setFreeChannelRedDotFlag(boolean freeChannelRedDotFlag) {
		this.freeChannelRedDotFlag = freeChannelRedDotFlag;
	}

	public boolean isMsgCenterRedDotFlag() {
		return msgCenterRedDotFlag;
	}

	public void setMsgCenterRedDotFlag(boolean msgCenterRedDotFlag) {
		this.msgCenterRedDotFlag = msgCenterRedDotFlag;
	}

	public void setXmId(int xmId) {
		this.xmId = xmId;
	}

	public String getAds_url() {
		return ads_url;
	}

	public SlideFrameModuleItem getApp_data() {
		return app_data;
	}
}
