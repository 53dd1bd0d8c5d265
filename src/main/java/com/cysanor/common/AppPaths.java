/*
 * Builds the app's external-storage directory paths as string constants, computed once when the
 * class is first loaded. Most paths sit under ROOT_DIR, which joins the external storage root with
 * CommonApp's app name. UCACHE_DIR instead sits under a sibling directory named from the data-dir
 * suffix, which begins with a dot. Loading this class calls CommonApp.getAppContext(), so it must
 * happen after CommonApp.onCreate has set the context, or the static initializer fails with a
 * NullPointerException. DB_DIR alone ends with a slash, and TEMP_DIR and LOCAL_ZIP_DIR nest under
 * ZIP_DIR.
 */
package com.cysanor.common;

import android.os.Environment;

/**
 * APP SD卡存放路径
 */
public class AppPaths {

    /**
     * SD卡根目录(根目录跟随应用程序名变）
     */
    public static final String ROOT_DIR = Environment
		    .getExternalStorageDirectory() + "/"
            + ((CommonApp) CommonApp.getAppContext()).getAppName();


    /**
     * 插件存放目录
     */
    public static final String PLUGIN_DIR = ROOT_DIR + "/plugin";

    /**
     * 书籍存放目录
     */
    public static final String BOOK_DIR = ROOT_DIR + "/book";

    /**
     * 压缩包存放目录
     */
    public static final String ZIP_DIR = ROOT_DIR + "/zip";
    /**
     * 临时存放目录
     */
    public static final String TEMP_DIR = ZIP_DIR + "/temp";
    /**
     * 本地zip包存放目录
     */
    public static final String LOCAL_ZIP_DIR = ZIP_DIR + "/local";
    /**
     * 数据库存放目录
     */
    public static final String DB_DIR = ROOT_DIR + "/db/";

    /**
     * (书籍封面图片存放目录)
     */
    public static final String COVER_DIR = ROOT_DIR + "/cover";


    /**
     * 图片目录
     */
    public static final String IMAGE_DIR = ROOT_DIR + "/images";


    /**
     * 崩溃日志存放目录
     */
    public static final String CRASH_DIR = ROOT_DIR + "/crash";

    /**
     * 下载目录
     */
    public static final String DOWNLOAD_DIR = ROOT_DIR + "/download";

    /**
     * 以数据目录后缀命名的SD卡目录
     */

    public static final String EXTERNAL_APP_DIR = Environment
		    .getExternalStorageDirectory() + "/"
            + ((CommonApp) CommonApp.getAppContext()).getDataDirSuffix();

    /**
     * u_cache 缓存目录
     */
    public static final String UCACHE_DIR = EXTERNAL_APP_DIR + "/u_cache";

    /**
     * 本地书籍目录
     */
    public static final String LOCAL_BOOK_DIR = ROOT_DIR + "/local_book";

    public static String ENCODED_VALUE = "aGQxZWo2MkA6MTMxNDc2MjYxOToz";

}
