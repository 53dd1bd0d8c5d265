/*
 * Builds the app's server URLs from static host roots. Several roots switch to alternative hosts
 * when CommonParams reports debug mode. Most URLs get the shared app and device parameters from
 * CommonParams.
 */
package com.cysanor.common.network;

import java.io.Serializable;

public abstract class CommUrlManager implements Serializable {
	protected static  String mApiRootUrl = "http://client.reader.example/zwscapiv2/rest";
	protected static  String mUserRootUrl = "http://userbk.reader.example";
	protected static  String mZwscRootUrl = "http://zwsc.reader.example";
	protected static  String mZwyhRootUrl = "http://zwyh.reader.example";
	protected static  String mCbookRootUrl = "http://cbook.reader.example";
	protected static  String mCDNRootUrl = "http://cdn.reader.example";
	protected static  String mResRootUrl = "http://res.reader.example";
	protected static  String mZLogRootUrl = "http://zlog.reader.example";

	public static String getZwscHostUrl()
	{
		return mZwscRootUrl;
	}

	public static String getZwyhHostUrl()
	{
		return mZwyhRootUrl;
	}

	static {
		// Field initializers run before this block, so debug builds overwrite the release roots
		// here. Reading CommonParams runs its own static setup first.
		if(CommonParams.isDebug())
		{
			mApiRootUrl = "http://client.reader.example/zwscapiv2/rest";
			mUserRootUrl = "http://userbktest.reader.example";
			mZwscRootUrl = "http://test.reader.example";
			mZwyhRootUrl = "http://zwyhtest.reader.example";
			mCbookRootUrl = "http://cbooktest.reader.example";
		}
	}

	public static String getFullWebUrl(String url)
	{
		return CommonParams.appendCommonParams(url);
	}


	public static String getReportLogsUrl()
	{
		return CommonParams.buildQueryString(mZLogRootUrl + "/logs.html");
	}

	public static String getReportErrorUrl()
	{
		return CommonParams.buildQueryString(mZLogRootUrl + "/err.html");
	}

	/** 获取版本更新的URL */
	public static String getVersionInfoUrl(){
		// Only the cnid value is added, and it is appended raw, not URL-encoded.
		return mApiRootUrl + "/books/getversioninfo?cnid=" + CommonParams.getParamValue(CommonParams.ParamType.CNID);
	}

	public static String getSyncConfigData()
	{
		return CommonParams.buildQueryString(mZwscRootUrl + "/bookv3/shelfSync");
	}

	public static String getUpdateUrl()
	{
		// With a cnid of 100 this gives the resource root followed by /211/apk/100.apk, with no
		// query parameters.
		StringBuffer url = new StringBuffer(mResRootUrl);
		url.append("/211/apk/").append(CommonParams.getParamValue(CommonParams.ParamType.CNID)).append(".apk");
		return url.toString();
	}

	public static String getBookDetailUrl(String bookid){
		// This goes through appendCommonParams, so in debug mode the umeng pair carries the -test
		// suffix.
		return getFullWebUrl(mZwscRootUrl + "/bookv3/bookdetail?bookid=" + bookid);
	}
}
