/*
 * Application object for the reader: onCreate sets up host mapping, accounts, the database helper,
 * shelf config, the image loader with its display options, the reader and note managers, the task
 * executor and, when enabled, the ad SDK. exitApp releases the long-lived managers again. It
 * answers CommonApp hooks such as user agent, uid, night mode, logout and URL opening from
 * AppSettings, AccountManager and the top activity. It also keeps a synchronized cache of sidebar
 * modules, feeds info and a static map of URL groups. It reaches an optional push helper by
 * reflection, so the app still runs when that helper is absent.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixneren.generalize.AdSdkManager;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.reader.settings.BookShelfConfig;
import com.ixneren.reader.ui.FlashActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.ReaderManager;
import com.ixneren.reader.ui.WebPageLauncher;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.reader.util.BookNoteManager;
import com.ixneren.reader.util.encrypt.ClientDataBackUtil;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.account.AccountWorker;
import com.ixneren.readerapi.beans.AppFeedsInfo;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.db.DataHelper;
import com.ixneren.readerapi.network.ReaderResponseParser;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.AppPaths;
import com.cysanor.common.CommonApp;
import com.cysanor.common.dns.HostMapper;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.utils.Initializer;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.wuye.singlebook.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalApp extends CommonApp {
    /**
     * The cast only works when getAppContext() returns a GlobalApp. Any other context type throws
     * ClassCastException.
     */
    public static GlobalApp getApp() {
        return (GlobalApp) getAppContext();
    }
    public static GlobalApp getInstance() {
        return getApp();
    }
    /**
     * Cached sidebar groups, where each inner list is one group of items. The cache is filled from
     * DataCache on demand or by setSlideFrameModules, and emptied by refreshResources.
     */
    private List<List<SlideFrameModuleItem>> slideFrameModules = new ArrayList<List<SlideFrameModuleItem>>();

    private DisplayImageOptions bookCoverOptions;
    private DisplayImageOptions defaultCoverOptions;
    private DisplayImageOptions placeholderOptions;
    private DisplayImageOptions vipOptions;
    private DisplayImageOptions appIconOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        HostMapper.getInstance().addHost("reader.example");
        HostMapper.getInstance().addMapping("imgs.reader.example", "cdn.reader.example");
        HostMapper.getInstance().setResolveDomains(getResolveDomains());
        AccountManager.getInstance();
        AccountWorker.start();
        new ClientDataBackUtil(getApplicationContext()).start();
        dataHelper = OpenHelperManager.getHelper(getApplicationContext(), DataHelper.class);
        bookShelfConfig = new BookShelfConfig();
        // Image loading runs two steps below normal thread priority, keeps only one decoded size
        // per image in memory, names disk cache files by MD5 and serves the newest queued request
        // first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // ImageLoader must be initialized before any display call. The option sets built below
        // reach callers through their getters.
        ImageLoader.getInstance().init(config);
        // The default and book cover sets are configured identically. Both show the default cover
        // while loading, for an empty URI and on failure.
        defaultCoverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.rv3_default_cover_ixneren)
                .showImageForEmptyUri(R.drawable.rv3_default_cover_ixneren)
                .showImageOnFail(R.drawable.rv3_default_cover_ixneren)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        bookCoverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.rv3_default_cover_ixneren)
                .showImageForEmptyUri(R.drawable.rv3_default_cover_ixneren)
                .showImageOnFail(R.drawable.rv3_default_cover_ixneren)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        placeholderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.rv3_nan1)
                .showImageForEmptyUri(R.drawable.rv3_nan1)
                .showImageOnFail(R.drawable.rv3_nan1)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // VIP images are cached neither in memory nor on disk, so each display fetches again, and
        // the local badge appears only when loading fails.
        vipOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.vip)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        appIconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.rv4_app_icon)
                .showImageForEmptyUri(R.drawable.rv4_app_icon)
                .showImageOnFail(R.drawable.rv4_app_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // The initializer runs before ReaderManager and the note manager are created, so they start
        // after it.
        Initializer.getInstance().init(getApplicationContext());
        readerManager = new ReaderManager();
        readerManager.init();
        BookNoteManager.getInstance().init();
        TaskExecutor.init();

        // The ad SDK starts last, after the task executor, and only when the common ads flag is
        // set.
        if (CommonParams.useAdsSdk) {
            // init ad sdk
            AdSdkManager.getInstance().initSdk();
        }
    }


    public String[] getResolveDomains() {
        return UrlManager.getResolveDomains();
    }

    @Override
    public String getUserAgent() {
        // The session token stored in AppSettings serves as the user-agent string and is logged on
        // each call.
        String userAgent = AppSettings.getInstance().getSessionToken();
        LogUtils.info(this, "user-agent:" + userAgent);
        return userAgent;
    }

    public void setSessionToken(String token) {
        AppSettings.getInstance().setSessionToken(token);
    }

    public String getSessionToken() {
        return AppSettings.getInstance().getSessionToken();
    }

    @Override
    public int getAccountUid() {
        return AccountManager.getInstance().getUid();
    }

    @Override
    public String getUid() {
        String userId = AppSettings.getInstance().getUid();
        // A null or empty stored id is replaced by AppPaths.ENCODED_VALUE.
        return userId == null || userId.length() <= 0 ? AppPaths.ENCODED_VALUE : userId;
    }

    @Override
    public boolean isNightMode() {
        return ReadStyle.isNight(ReadSettings.getCurrentStyle());
    }

    @Override
    public void onLogout() {
        Activity activity = getTopActivity();
        // Only an open reading screen is closed. Keep-screen-on is cleared before onBackPressed,
        // so the flag ends together with that screen.
        if (activity != null && activity instanceof ReadActivity) {
            ScreenTimeoutUtil.clearKeepScreenOn(activity);
            activity.onBackPressed();
        }
    }

    @Override
    public void openUrl(String url) {
        Activity activity = getTopActivity();
        // When the splash screen is on top, it takes the URL through setUrl instead of a new web
        // page being opened.
        if (activity != null && activity instanceof FlashActivity) {
            ((FlashActivity) activity).setUrl(url);
        } else {
            Intent browserIntent = WebPageLauncher.createIntent(this, url, null);
            // NEW_TASK is needed because the intent is started from the application context rather
            // than from an activity.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browserIntent);
        }
    }

    @Override
    public void setLastActiveTime(long lastActiveTime) {
        AppSettings.getInstance().setLastActiveTime(lastActiveTime);
    }

    @Override
    public void setUserId(long userId) {
        AppSettings.getInstance().setUserId(userId);
    }

    public DisplayImageOptions getDefaultCoverOptions() {
        return defaultCoverOptions;
    }

    @Override
    public Intent buildIntent(String uri, String title) {
        return WebPageLauncher.createIntent(this, uri, title);
    }

    public DisplayImageOptions getBookCoverOptions() {
        return bookCoverOptions;
    }

    public DisplayImageOptions getPlaceholderOptions() {
        return placeholderOptions;
    }

    private DataHelper dataHelper;
    private BookShelfConfig bookShelfConfig;
    private ReaderManager readerManager;

    public BookShelfConfig getBookShelfConfig() {
        return bookShelfConfig;
    }

    public DataHelper getDataHelper() {
        return dataHelper;
    }


    @Override
    public void exitApp() {
        super.exitApp();
        MessageCenter.release();
        AccountWorker.release();
        GeneralizeManager.getInstance().release();
        // readerManager is only assigned in onCreate, so exitApp relies on onCreate having run.
        readerManager.release();
        AdSdkManager.getInstance().clearAllAds();
    }



    /**
     * 活动启动主页的模块信息
     *
     * @return 配置内容
     */
    public synchronized List<List<SlideFrameModuleItem>> getSlideFrameModules() {
        // When the cache is empty, it parses the text stored under slide_frame_module_item_data,
        // fills the cache and returns the parsed list itself. When the cache is filled, it returns
        // a copy that callers may change freely. For example, an empty cache and stored text with
        // 3 groups gives those 3 groups now, and a new 3-group list on each later call. Missing or
        // unparsable data yields an empty list, never null.
        List<List<SlideFrameModuleItem>> moduleList = null;
        if (slideFrameModules.size() <= 0) {
            String gsonTemp = DataCache.get("slide_frame_module_item_data");
            if (!TextUtils.isEmpty(gsonTemp)) {
                moduleList = ReaderResponseParser.parseSlideFrames(gsonTemp);
                if (moduleList != null) {
                    slideFrameModules.addAll(moduleList);
                }
            }
        } else {
            moduleList = new ArrayList<List<SlideFrameModuleItem>>(slideFrameModules.size());
            moduleList.addAll(slideFrameModules);
        }
        return moduleList == null ? new ArrayList<List<SlideFrameModuleItem>>(1) : moduleList;
    }

    public synchronized void setSlideFrameModules(List<List<SlideFrameModuleItem>> moduleList) {
        // Null or empty input is ignored, so an empty update cannot wipe cached groups;
        // refreshResources is the way to clear them.
        if (moduleList != null && !moduleList.isEmpty()) {
            slideFrameModules.clear();
            slideFrameModules.addAll(moduleList);
        }
    }

    /**
     * Feeds info is held only in memory and replaced as a whole by setAppFeedsInfo.
     */
    private AppFeedsInfo appFeedsInfo;

    public AppFeedsInfo getAppFeedsInfo() {
        return appFeedsInfo;
    }

    public synchronized void setAppFeedsInfo(AppFeedsInfo appFeedsInfo) {
        this.appFeedsInfo = appFeedsInfo;
    }

    public DisplayImageOptions getAppIconOptions() {
        return appIconOptions;
    }


    /**
     * The map is static, so all callers share one map whatever instance they use. Keys are group
     * names, and values are the URLs in each group.
     */
    private static Map<String, List<String>> urlGroups = new HashMap<String, List<String>>();

    public void addUrlGroups(Map<String, List<String>> urlGroups) {
        if (urlGroups != null) {
            // putAll replaces the list of a group already present rather than merging the URLs.
            this.urlGroups.putAll(urlGroups);
        }
    }

    public boolean hasUrlInGroup(String group, String url) {
        List<String> groupUrls = this.urlGroups.get(group);
        // An unknown group counts as not containing the URL.
        return groupUrls != null ? groupUrls.contains(url) : false;
    }

    public boolean hasUrlGroup(String group) {
        // This is true for a known group even when its URL list is empty.
        return this.urlGroups.containsKey(group);
    }

    public boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /**
     * 侧边栏配置更新后重新读取
     */
    public synchronized void refreshResources() {
        // Clearing the cache makes the next getSlideFrameModules reload from DataCache.
        slideFrameModules.clear();
    }

    /**
     * 登录成功后同步账号
     */
    public void onLoginSucceed(Activity activity) {
        // Login and registration both only ask the account worker for a sync.
        AccountWorker.getInstance().requestSync();
    }

    /**
     * 注册成功后同步账号
     */
    public void onRegisterSucceed(Activity activity) {
        AccountWorker.getInstance().requestSync();
    }

    public void markFirstLaunchDone() {
        AppSettings.getInstance().setFirstLaunchDone(true);
    }

    public AppSettings getUserSettings() {
        return AppSettings.getInstance();
    }

    /**************************PUSH****************************/
    /**
     * 初始化push服务
     */
    public final void initPush(Context context, boolean debug) {
        // Only when push is enabled, the static PushHelper.init(Context, boolean) is looked up by
        // name and called with the application context. If the class or method is absent, or the
        // call throws, the error is logged and the caller continues, so the app runs without the
        // push helper. turnOnPush, turnOffPush and postPushClientId follow the same pattern.
        if (CommonParams.usePush) {
            try {
                Class clazz = Class.forName("com.cysanor.push.PushHelper");
                if (null != clazz) {
                    Method method = clazz.getDeclaredMethod("init", Context.class, boolean.class);
                    if (null != method) {
                        // The receiver is null because the target is static. An exception thrown
                        // inside init arrives wrapped as InvocationTargetException.
                        method.invoke(null, context.getApplicationContext(), debug);
                    }
                }
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 开启PUSH消息接收
     */
    public final void turnOnPush(Context context) {
        // Same reflective lookup as initPush, calling turnOn(Context) with the application
        // context.
        if (CommonParams.usePush) {
            try {
                Class clazz = Class.forName("com.cysanor.push.PushHelper");
                if (null != clazz) {
                    Method method = clazz.getDeclaredMethod("turnOn", Context.class);
                    if (null != method) {
                        method.invoke(null, context.getApplicationContext());
                    }
                }
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 关闭接收PUSH消息
     */
    public final void turnOffPush(Context context) {
        // Same reflective lookup as initPush, calling turnOff(Context).
        if (CommonParams.usePush) {
            try {
                Class clazz = Class.forName("com.cysanor.push.PushHelper");
                if (null != clazz) {
                    Method method = clazz.getDeclaredMethod("turnOff", Context.class);
                    if (null != method) {
                        method.invoke(null, context.getApplicationContext());
                    }
                }
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 向服务器发送PUSH服务的CLIENT_ID
     */
    public final void postPushClientId(Context context) {
        // Same reflective lookup as initPush, calling postClientId(Context).
        if (CommonParams.usePush) {
            try {
                Class clazz = Class.forName("com.cysanor.push.PushHelper");
                if (null != clazz) {
                    Method method = clazz.getDeclaredMethod("postClientId", Context.class);
                    if (null != method) {
                        method.invoke(null, context.getApplicationContext());
                    }
                }
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
        }
    }
}
