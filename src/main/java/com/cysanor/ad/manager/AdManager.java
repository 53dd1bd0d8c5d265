/*
 * Central singleton of the ad module. It requests native ads from the Baidu SDK and runs a
 * balance-loading HandlerThread per position, which fetches data and posts results through
 * MessageCenter. It keeps click records in an ORMLite table with package name as id, and sends
 * earn requests through a task. Click records pass from recordClick (save) to AdIntentServer
 * (query, delete, and save again on error). The constructor registers AppInstallReceiver for
 * package-added broadcasts.
 */
package com.cysanor.ad.manager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.RequestParameters;
import com.cysanor.ad.AdResourceIds;
import com.cysanor.ad.db.AdDbHelper;
import com.cysanor.ad.bean.AdClickItem;
import com.cysanor.ad.bean.EarnBalacneBean;
import com.cysanor.ad.bean.EarnLogBean;
import com.cysanor.ad.network.AdUrlManager;
import com.cysanor.common.task.BaseTask;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.utils.AppHelper;
import com.cysanor.common.utils.CacheCleaner;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.j256.ormlite.dao.Dao;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class AdManager {

    static final String logTag = AdManager.class.getSimpleName();
    //广告数据加载的handler
    public Handler loadHandler;
    public AppHelper appHelper;
    private static volatile AdManager instance = null;
    //广告数据加载线程
    public LoadThread loadThread = null;
    private Context context;
    private String appId = null;
    /**
     * The last requested source, 1 or 2. Each request's NativeAdListener keeps the value it had
     * when the request was made.
     */
    int sourceType = 0;
    /**
     * One loading thread per position. startLoading ignores a position already present.
     */
    private Map<String, LoadThread> loadThreads = new HashMap<>();
    /**
     * May be null if the helper returns none. Each DAO method fetches it again before use.
     */
    private Dao<AdClickItem, String> adDao;

    /**
     * The receiver is registered on the application context, so it outlives whichever component
     * first created the manager.
     */
    private AdManager(Context context) {
        this.context = context;
        appHelper = AppHelper.getInstance(this.context);
        adDao = AdDbHelper.getInstance(this.context).getDao();
        IntentFilter installFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addDataScheme("package");
        this.context.getApplicationContext().registerReceiver(new AppInstallReceiver(), installFilter);
    }

    /**
     * The context counts only on the first call. Later calls return the same instance whatever
     * they pass.
     */
    public static AdManager getInstance(Context context) {
        AdManager adManager = instance;
        if (adManager == null) {
            synchronized (AdManager.class) {
                adManager = instance;
                if (adManager == null) {
                    adManager = new AdManager(context);
                    instance = adManager;
                }
            }
        }
        return adManager;
    }


    public static class EarnUrlResult {
        /**
         * 200 is none of 0, 1 or 2. A result whose status is never set therefore takes no success
         * or failure branch in AdIntentServer and none in EarnUrlTask.
         */
        public int status = 200;
        public String url;
        public String text;
    }


    /**
     * 请求广告数据，sourceType为广告数据源
     *
     * @param adCallback
     * @param sourceType
     */
    public void loadNativeAd(NativeAdCallback adCallback, int sourceType) {
        RequestParameters requestParameters = null;
        // Any value other than 1 selects source 2.
        if (sourceType == 1) {
            appId = "YOUR_BAIDU_APP_ID_1";
            // Must be set before the listener is built, because NativeAdListener copies this field
            // in its constructor.
            this.sourceType = 1;
        } else {
            appId = "YOUR_BAIDU_APP_ID_2";
            this.sourceType = 2;
        }
        BaiduNative baiduNative = new BaiduNative(context, appId, new NativeAdListener(this, adCallback));
        // Asks for 640x360 creatives and for download confirmation before an ad starts a download.
        requestParameters = new RequestParameters.Builder()
                .setHeight(360)
                .setWidth(640)
                .confirmDownloading(true)
                .build();
        baiduNative.makeRequest(requestParameters);
    }

    //开启接口数据的请求
    public void startLoading(String position) {
        // A null or empty position, or one whose thread is already registered, is ignored.
        if (position != null && !TextUtils.isEmpty(position) && !loadThreads.containsKey(position)) {
            loadThread = new LoadThread();
            loadThreads.put(position, loadThread);
            loadThread.startLoad(position);
            LogUtils.debug(logTag, "start get ad thread");
        }
    }

    public void stopLoading(String position) {
        // Releases the given position's thread first. The loop below then releases every remaining
        // thread and empties the map, so one call stops all positions.
        if (loadThreads.containsKey(position)) {
            LoadThread thread = loadThreads.remove(position);
            if (thread != null) {
                thread.release();
            }
        }
        if (loadThreads != null) {
            for (LoadThread other : loadThreads.values()) {
                other.release();
            }
            loadThreads.clear();
        }
    }

    //记录点击item的相关数据
    public void recordClick(int earnId, String apkName, int type,
                            String sdkinfo, int postion, boolean isInstall) {
        AdClickItem clickItem = new AdClickItem();
        clickItem.setEarnId(earnId);
        clickItem.setPackname(apkName);
        clickItem.setType(type);
        clickItem.setPostion(postion);
        clickItem.setSdkinfo(sdkinfo);
        clickItem.setIsinstall(isInstall);
        saveClickItem(clickItem);
    }


    //点击统计的接口请求
    public void requestEarnUrl(String earnApk, int type, int earnId, String sdkinfo, int position) {
        // Type 0 sends no request and posts no message.
        if (type != 0) {
            new EarnUrlTask(earnApk, type, earnId, sdkinfo, position).execute();
        }
    }


    /**
     * 保存点击item数据到数据库
     *
     * @param clickItem
     */
    public void saveClickItem(AdClickItem clickItem) {
        if (adDao == null) {
            adDao = AdDbHelper.getInstance(context).getDao();
        }
        if (adDao != null && clickItem != null && !TextUtils.isEmpty(clickItem.getPackname())) {
            try {
                // createOrUpdate replaces any record with the same package name, so each package
                // has at most one record. Items with an empty package name are skipped silently.
                adDao.createOrUpdate(clickItem);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询数据事件
     */
    public AdClickItem queryClickItem(String packName) {
        if (adDao == null) {
            adDao = AdDbHelper.getInstance(context).getDao();
        }
        if (adDao != null && !TextUtils.isEmpty(packName)) {
            AdClickItem clickItem = null;
            try {
                // queryForId looks the record up by package name. A SQLException is printed and
                // the method returns null.
                clickItem = adDao.queryForId(packName);
                if (clickItem != null && !TextUtils.isEmpty(clickItem.getPackname())) {
                    LogUtils.debug(logTag, "query succeess");
                    return clickItem;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 删除该数据
     *
     * @param packName
     */
    public void deleteClickItem(String packName) {
        if (adDao == null) {
            adDao = AdDbHelper.getInstance(context).getDao();
        }
        if (adDao != null && !TextUtils.isEmpty(packName)) {
            try {
                // count is 0 when no record existed for the package.
                int count = adDao.deleteById(packName);
                if (count > 0) {
                    LogUtils.debug(logTag, "delete succeess");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    private class LoadThread extends HandlerThread {

        public LoadThread() {
            super("load_ad_thread");
        }

        private void startLoad(String position) {
            // getLooper waits until the thread's looper is ready and returns null only if the
            // thread is not alive.
            start();
            if (getLooper() != null) {
                loadHandler = new BalanceHandler(this, position);
            }
            if (loadHandler != null) {
                Message message = Message.obtain();
                // 291 is the only code BalanceHandler acts on. It starts one balance load for this
                // position.
                message.what = 291;
                loadHandler.sendMessage(message);
            }
        }

        private void release() {
            try {
                // quit() discards pending messages. A load already inside handleMessage runs
                // to completion. loadThread and loadHandler are cleared only while they hold
                // this thread.
                quit();
                if (loadThread == this) {
                    loadThread = null;
                    if (loadHandler != null) {
                        loadHandler.removeCallbacksAndMessages(null);
                    }
                    loadHandler = null;
                }
            } catch (Exception e) {

            }
        }
    }

    private class EarnUrlTask extends BaseTask {
        String packname;
        int type;
        int earnId;
        String sdkinfo;
        int position;
        EarnUrlResult result;

        public EarnUrlTask(String packname, int type, int earnId, String sdkinfo, int position) {
            // doInBackground makes the request and keeps the result for onPostExecute, and onError
            // reports failure.
            super(AdManager.this.context, "");
            this.packname = packname;
            this.type = type;
            this.earnId = earnId;
            this.position = position;
            this.sdkinfo = sdkinfo;
        }

        @Override
        protected boolean doInBackground(Object... params) throws ErrorMsgException {
            result = AdUrlManager.getEarnTongbiUrl(packname, type, earnId, sdkinfo, position);
            // A null result returns false.
            return result != null;
        }

        @Override
        protected void onPostExecute() {
            // Only status 0 counts. For example, status 1 or 2 shows no toast and posts no
            // message.
            if (result != null && result.status == 0) {
                String successUrl = result.url;
                if (!TextUtils.isEmpty(successUrl)) {
                    // The success URL itself is shown as toast text.
                    ToastUtil.showToast(successUrl);
                }
                // createTime, id, uid, etype and isinstall keep their defaults.
                EarnLogBean earnLogBean = new EarnLogBean();
                earnLogBean.postion = position;
                earnLogBean.type = type;
                earnLogBean.earnApkName = packname;
                earnLogBean.earnId = earnId;
                earnLogBean.sdkinfo = sdkinfo;
                Message message = Message.obtain();
                message.what = 4301;
                message.obj = earnLogBean;
                MessageCenter.sendMessage(message);
                if (!TextUtils.isEmpty(result.text)) {
                    Message textMessage = Message.obtain();
                    textMessage.what = 4307;
                    textMessage.obj = result.text;
                    MessageCenter.sendMessage(textMessage);
                }
            }
        }

        @Override
        protected void onError(String error) {
            Message failMessage = Message.obtain();
            // 4303 is the same failure code AdIntentServer sends.
            failMessage.what = 4303;
            MessageCenter.sendMessage(failMessage);
        }
    }

    //加载广告的接口数据
    private class BalanceHandler extends Handler {
        String adPosition;
        private SoftReference<LoadThread> threadRef;

        public BalanceHandler(LoadThread thread, String position) {
            super(thread.getLooper());
            // Messages are processed only while this reference still yields the thread.
            threadRef = new SoftReference<LoadThread>(thread);
            adPosition = position;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadThread thread = threadRef == null ? null : threadRef.get();
            if (thread != null) {
                switch (msg.what) {
                    case 291:
                        try {
                            EarnBalacneBean earnBalacneBean = AdUrlManager
                                    .getEarnBalanceUrl(adPosition);
                            if (earnBalacneBean != null) {
                                // A null code counts as failure, as does any code other than 0.
                                if (earnBalacneBean.code != null && earnBalacneBean.code == 0) {
                                    //执行成功的动作
                                    earnBalacneBean.position = adPosition;
                                    // Position plus the current milliseconds keeps keys distinct
                                    // per load. For example, position "top" at 12345 ms gives
                                    // "top12345". Receivers of 4306 use this key to read the bean
                                    // from CacheCleaner.
                                    String key = adPosition + System.currentTimeMillis();
                                    CacheCleaner.put(key, earnBalacneBean);
                                    Message message = Message.obtain();
                                    message.what = 4306;
                                    message.obj = key;
                                    MessageCenter.sendMessage(message);
                                } else {
                                    //拉取数据失败，传消息通知
                                    Message message = Message.obtain();
                                    // 4308 is posted first. The toast then shows the server's
                                    // error_msg, or the module's fallback string when that is
                                    // empty.
                                    message.what = 4308;
                                    MessageCenter.sendMessage(message);

                                    //做些提示
                                    String toastString = TextUtils
                                            .isEmpty(earnBalacneBean.error_msg) ?
                                            context.getString(AdResourceIds.StringIds.admodule_txt_get_ad_fail)
                                            : earnBalacneBean.error_msg;
                                    ToastUtil.showToast(toastString);
                                }
                            } else {
                                //拉取数据为空，传消息通知
                                Message message = Message.obtain();
                                // A null bean is treated like a failed code: 4308 plus the
                                // fallback toast.
                                message.what = 4308;
                                MessageCenter.sendMessage(message);

                                //请求成功，但是解析拿得的数据为空
                                String toastString = context.getString(AdResourceIds.StringIds.admodule_txt_get_ad_fail);
                                ToastUtil.showToast(toastString);
                            }
                        } catch (ErrorMsgException e) {
                            // A request exception posts no 4308 message. It shows a toast only
                            // when the exception carries a message.
                            e.printStackTrace();
                            String errorMsg = e.getLocalizedMessage();
                            if (!TextUtils.isEmpty(errorMsg)) {
                                ToastUtil.showToast(errorMsg);
                            }
                        }
                        break;

                }
            }
        }
    }
}
