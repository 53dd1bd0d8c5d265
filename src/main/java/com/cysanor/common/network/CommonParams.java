/*
 * Gathers app and device values once, at class load, into cached key=value pairs and joins them
 * into query strings for server requests. The static block reads package meta-data and device info
 * into QueryParam objects. Each one holds a raw pair and a URL-encoded pair, and its toString
 * picks one by a flag. buildQueryString and appendCommonParams join these cached pairs onto a URL
 * in different orders, buildSignedQuery also hashes a subset of raw pairs, and the two getters
 * look up single values. Only the uid and network pairs can be refreshed, through initUid and
 * initNet.
 */
package com.cysanor.common.network;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.cysanor.common.CommonApp;
import com.cysanor.common.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 封装常用参数
 */
public class CommonParams {
	/**
	 * These two are kept apart from the other cached pairs because initUid and initNet rebuild
	 * them after class load.
	 */
	private static QueryParam uidParam;
	private static QueryParam netParam;

	/**
	 * The static block overwrites this from the IS_DEBUG meta-data flag, and getBoolean gives
	 * false for an absent key.
	 */
	private static boolean debug = false;
	/**
	 * These defaults stay only if the package lookup fails before they are assigned. Otherwise
	 * each is set from getBoolean, which gives false for a missing key.
	 */
	public static boolean useShare = true;
	public static boolean firstPublish = false;
	public static boolean usePush = true;
	public static boolean useAdsSdk = true;
	public static String svnRevision;
	public static String signature;

    public enum ParamType
    {
        CNID, VERSION_NAME, APP_NAME, BRAND, MAC, UMENG, VERSION, MODEL,
        PACKAGE_NAME, IMEI, IMSI, CNSUBID
    }

    static
    {
        try
        {
            // Only NameNotFoundException is caught. If a required meta-data key is absent, get
            // returns null and toString throws, which escapes the block and fails class
            // initialization. APP_CNSUBID is the one key checked for null, and it falls back to an
            // empty value.
            ApplicationInfo appInfo = CommonApp.getAppContext().getPackageManager()
                    .getApplicationInfo(CommonApp.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo pkgInfo = CommonApp.getAppContext().getPackageManager()
                    .getPackageInfo(CommonApp.getAppContext().getPackageName(), 0);
            debug = appInfo.metaData.getBoolean("IS_DEBUG");
            svnRevision = appInfo.metaData.get("SVN").toString();
            signature = appInfo.metaData.get("SIG").toString();
            versionParam = new QueryParam("version", pkgInfo.versionName, false);
            versionCodeParam = new QueryParam("vcode", Integer.toString(pkgInfo.versionCode), false);
            cnidParam = new QueryParam("cnid", appInfo.metaData.get("APP_CNID").toString(), false);
            // channelId repeats the APP_CNID value under a second key.
            channelIdParam = new QueryParam("channelId", appInfo.metaData.get("APP_CNID").toString(), false);
            cnSubIdParam = new QueryParam("cnsubid", appInfo.metaData.get("APP_CNSUBID") == null
                    ? "" : appInfo.metaData.get("APP_CNSUBID").toString(), false);
            // getString gives null for a missing key, which QueryParam turns into the pair umeng=
            // with an empty value.
            umengParam = new QueryParam("umeng",
                    appInfo.metaData.getString("UMENG_CHANNEL"), false);
            tencentAppId = appInfo.metaData.get("TENCENT_APP_ID").toString();
            tencentAppKey = appInfo.metaData.get("TENCENT_APP_KEY").toString();
            wxAppId = appInfo.metaData.get("WX_APP_ID").toString();
            wxAppSecret = appInfo.metaData.get("WX_APP_SECRET").toString();
            ttsAppId = appInfo.metaData.get("TTS_APP_ID").toString();
            ttsAppKey = appInfo.metaData.get("TTS_APP_KEY").toString();
            ttsAppSecret = appInfo.metaData.get("TTS_APP_SECRET").toString();
            useShare = appInfo.metaData.getBoolean("USE_SHARE");
            usePush = appInfo.metaData.getBoolean("USE_PUSH");
            useAdsSdk = appInfo.metaData.getBoolean("USE_ADSDK");
			firstPublish = appInfo.metaData.getBoolean("FIRST_PUBLISH");
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

		// These run after the try block, so the device pairs are built even when the package
		// lookup fails. Pairs built with true here (mac, model, brand, appname) are sent
		// URL-encoded by toString, and the rest are sent raw.
		initUid();
		initNet();
		macParam = new QueryParam("mac", NetworkUtils.getMacAddress(), true);
        imsiParam = new QueryParam("imsi", NetworkUtils.getImsi(), false);
        imeiParam = new QueryParam("imei", NetworkUtils.getImei(), false);
        platformParam = new QueryParam("platform", "android", false);
        osCodeParam = new QueryParam("oscode", Integer.toString(Build.VERSION.SDK_INT), false);
        modelParam = new QueryParam("model", Build.MODEL, true);
        brandParam = new QueryParam("brand", Build.BRAND, true);
        packageNameParam = new QueryParam("packname", CommonApp.getAppContext().getPackageName(), false);
        appNameParam = new QueryParam("appname", "zwsc", true);
        // The two values are joined with a comma and not encoded, so 1080 and 1920 give
        // scrn=1080,1920.
        Pair scr =  NetworkUtils.getScreenSize();
        screenParam = new QueryParam("scrn", scr.first + "," + scr.second, false);
        androidIdParam = new QueryParam("aid", NetworkUtils.getAndroidId(), false);
        sonParam = new QueryParam("son", NetworkUtils.getSon(), false);
        otherParam = new QueryParam("other", "a", false);
        osVersionParam = new QueryParam("osv", Build.VERSION.RELEASE, false);
	}

	/**
	 * The uid is captured into a cached pair, so queries keep the old value until this runs again.
	 * The cast requires the app context to be a CommonApp.
	 */
	public static void initUid(){
		uidParam = new QueryParam("uid",
				Integer.toString(((CommonApp)CommonApp.getAppContext()).getAccountUid()),
				false);
	}

	/**
	 * Like initUid, this re-reads the network type so that later queries reflect the current
	 * connection.
	 */
	public static void initNet(){
		netParam = new QueryParam("net", NetworkUtils.getNetworkType(), false);
	}

	public static boolean isDebug()
    {
        return debug;
    }

	public static String tencentAppId;
	public static String tencentAppKey;
	public static String wxAppId;
	public static String wxAppSecret;
	public static String ttsAppId;
	public static String ttsAppKey;
	public static String ttsAppSecret;

	/**
	 * These fields are declared after the static block with no initializers, so the values
	 * assigned there stay in place. Adding an initializer here would reset them after the block
	 * runs.
	 */
	private static QueryParam versionParam;
	private static QueryParam versionCodeParam;
	private static QueryParam cnidParam;
	private static QueryParam channelIdParam;
	private static QueryParam cnSubIdParam;
	private static QueryParam umengParam;
	private static QueryParam macParam;
	private static QueryParam imsiParam;
	private static QueryParam imeiParam;
	private static QueryParam platformParam;
	private static QueryParam osCodeParam;
	private static QueryParam modelParam;
	private static QueryParam otherParam;
	private static QueryParam brandParam;
	private static QueryParam packageNameParam;
	private static QueryParam appNameParam;
	private static QueryParam screenParam;
	private static QueryParam androidIdParam;
	private static QueryParam osVersionParam;
	private static QueryParam sonParam;

	/** 返回带公共参数的URL以及对部分参数计算出的签名 */
	public static Pair<String, String> buildSignedQuery(String url, String extras){
		// The signature covers the raw pairs of ten parameters plus extras, in this fixed order.
		// Any change to this order or set changes the hash.
		StringBuilder buffer = new StringBuilder();
		String pairsSignature = null;
		try {
			buffer.append(cnidParam.getPlainPair());
			buffer.append("&").append(uidParam.getPlainPair());
			buffer.append("&").append(imsiParam.getPlainPair());
			buffer.append("&").append(imeiParam.getPlainPair());
			buffer.append("&").append(cnSubIdParam.getPlainPair());
			buffer.append("&").append(umengParam.getPlainPair());
			buffer.append("&").append(versionParam.getPlainPair());
			buffer.append("&").append(osCodeParam.getPlainPair());
			buffer.append("&").append(modelParam.getPlainPair());
			buffer.append("&").append(otherParam.getPlainPair());

			if (!TextUtils.isEmpty(extras))
				buffer.append("&").append(extras);

			// Hashing uses raw values while the returned URL uses toString. So for a model of X 1,
			// the hash covers model=X 1 but the URL carries model=X+1.
			pairsSignature = StringHasher.hash(buffer.toString() + "SIGN_KEY_PLACEHOLDER");
			// The buffer is cleared and reused for the URL, which gets extras appended again after
			// the full common query.
			buffer.delete(0, buffer.length());

			buffer.append(buildQueryString(url));
			if (!TextUtils.isEmpty(extras))
				buffer.append("&").append(extras);

		} catch (Exception e) {
			// If an exception occurs before hashing, the first string returned is only the pairs
			// appended so far, not a URL, and the signature is empty.
			e.printStackTrace();
		}
		return Pair.create(buffer.toString(), pairsSignature == null ? "" : pairsSignature);
	}

	public static String buildQueryString(String url)
	{
		// All pairs are built first and the URL is prefixed afterwards, with & when the URL
		// already has a query. For example, logs.html becomes logs.html?cnid=..., while a.html?x=1
		// becomes a.html?x=1&cnid=....
		StringBuilder query = new StringBuilder();
		try {
			query.append(cnidParam.toString());
			query.append("&").append(uidParam.toString());
			query.append("&").append(imsiParam.toString());
			query.append("&").append(imeiParam.toString());
			query.append("&").append(cnSubIdParam.toString());
			query.append("&").append(umengParam.toString());
			query.append("&").append(versionParam.toString());
			query.append("&").append(osCodeParam.toString());
			query.append("&").append(modelParam.toString());
			query.append("&").append(otherParam.toString());
			query.append("&").append(packageNameParam.toString());
			query.append("&").append(versionCodeParam.toString());
			query.append("&").append(channelIdParam.toString());
			query.append("&").append(macParam.toString());
			query.append("&").append(brandParam.toString());
			query.append("&").append(platformParam.toString());
			query.append("&").append(appNameParam.toString());
			query.append("&").append(screenParam.toString());
			query.append("&").append(androidIdParam.toString());
			query.append("&").append(netParam.toString());
			query.append("&").append(sonParam.toString());
			query.append("&").append(osVersionParam.toString());

			// A null url throws here after the pairs are built. The exception is printed and only
			// the bare pairs are returned, with no URL or separator.
			if(url.contains("?"))
				query.insert(0, "&");
			else
				query.insert(0, "?");

			query.insert(0, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return query.toString();
	}

	public static String appendCommonParams(String url)
	{
		// Unlike buildQueryString, the separator is appended first, the order differs and there is
		// no brand pair. A null url throws from this constructor, which is outside the try.
		StringBuilder query = new StringBuilder(url);

		try {
			if(url.contains("?"))
				query.append("&");
			else
				query.append("?");

			query.append(cnidParam.toString());
			query.append("&").append(cnSubIdParam.toString());
			// In debug mode -test is appended right after the umeng pair, so a channel value of c1
			// is sent as umeng=c1-test.
			query.append("&").append(umengParam.toString()).append(debug?"-test":"");
			query.append("&").append(versionParam.toString());
			query.append("&").append(imeiParam.toString());
			query.append("&").append(imsiParam.toString());
			query.append("&").append(uidParam.toString());
			query.append("&").append(packageNameParam.toString());
			query.append("&").append(osCodeParam.toString());
			query.append("&").append(otherParam.toString());
			query.append("&").append(versionCodeParam.toString());
			query.append("&").append(channelIdParam.toString());
			query.append("&").append(modelParam.toString());
			query.append("&").append(macParam.toString());
			query.append("&").append(platformParam.toString());
			query.append("&").append(appNameParam.toString());
			query.append("&").append(screenParam.toString());
			query.append("&").append(androidIdParam.toString());
			query.append("&").append(netParam.toString());
			query.append("&").append(sonParam.toString());
			query.append("&").append(osVersionParam.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return query.toString();
	}

    /**
     * VERSION maps to the numeric version code and VERSION_NAME to the version name. With
     * versionName 2.1 and versionCode 21, they return 21 and 2.1. Every ParamType has a case, so a
     * null result comes from a null stored value, and a null paramType throws from the switch.
     */
    public static String getParamValue(ParamType paramType)
    {
        String value = null;
        switch (paramType)
        {
            case CNID:
                value = cnidParam.getValue();
                break;
            case VERSION_NAME:
                value = versionParam.getValue();
                break;
            case APP_NAME:
                value = appNameParam.getValue();
                break;
            case VERSION:
                value = versionCodeParam.getValue();
                break;
            case PACKAGE_NAME:
                value = packageNameParam.getValue();
                break;
            case IMEI:
                value = imeiParam.getValue();
                break;
            case IMSI:
                value = imsiParam.getValue();
                break;
            case CNSUBID:
                value = cnSubIdParam.getValue();
                break;
            case BRAND:
                value = brandParam.getValue();
                break;
            case MAC:
                value = macParam.getValue();
                break;
            case UMENG:
                value = umengParam.getValue();
                break;
            case MODEL:
                value = modelParam.getValue();
                break;
                default:
                    break;
        }

        return value;
    }

    /**
     * This returns the URL-encoded form whatever each parameter's own encode flag says, and null
     * where the raw value was null.
     */
    public static String getEncodedParamValue(ParamType paramType)
    {
        String value = null;
        switch (paramType)
        {
            case CNID:
                value = cnidParam.getEncodedValue();
                break;
            case VERSION_NAME:
                value = versionParam.getEncodedValue();
                break;
            case APP_NAME:
                value = appNameParam.getEncodedValue();
                break;
            case VERSION:
                value = versionCodeParam.getEncodedValue();
                break;
            case PACKAGE_NAME:
                value = packageNameParam.getEncodedValue();
                break;
            case IMEI:
                value = imeiParam.getEncodedValue();
                break;
            case IMSI:
                value = imsiParam.getEncodedValue();
                break;
            case CNSUBID:
                value = cnSubIdParam.getEncodedValue();
                break;
            case BRAND:
                value = brandParam.getEncodedValue();
                break;
            case MAC:
                value = macParam.getEncodedValue();
                break;
            case UMENG:
                value = umengParam.getEncodedValue();
                break;
            case MODEL:
                value = modelParam.getEncodedValue();
                break;
            default:
                break;
        }

        return value;
    }


	/**
	 * A key=value holder that computes both pair forms at construction and has no setters. A
	 * changed value therefore needs a new instance, as initUid and initNet create.
	 */
	static class QueryParam
	{
		private String value;
		private String encodedValue;
		private boolean encodeValue = false;
		private String plainPair;
		private String encodedPair;

		public QueryParam(String key, String value, boolean encodeValue){
			this.value = value;
			this.encodeValue = encodeValue;

			// UTF-8 is a standard charset, so the catch is not expected to run. If it did,
			// encodedValue would stay null and the encoded pair would end with an empty value.
			if(value != null){
				try {
					this.encodedValue = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				this.encodedValue = null;
			}

			// A null value gives key= with nothing after it in both forms, rather than the text
			// null.
			this.plainPair = key + "=" + (value == null ? "" : value);
			this.encodedPair = key + "=" + (encodedValue == null ? "" : encodedValue);
		}

		@Override
		public String toString()
		{
			// The flag from the constructor decides which form goes into the common query strings.
			return encodeValue ? encodedPair : plainPair;
		}

		public String getPlainPair()
		{
			return plainPair;
		}

		public String getValue()
		{
			return value;
		}

		public String getEncodedValue()
		{
			return encodedValue;
		}
	}
}
