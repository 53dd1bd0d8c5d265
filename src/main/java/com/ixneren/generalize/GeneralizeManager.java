/*
 * Loads ad lists for integer positions on a worker HandlerThread and delivers them to listeners on
 * the main thread. requestGeneralize stores the positions in CacheCleaner under a new key and
 * queues that key. ManagerHandler then runs loadAds, which serves each position from its saved
 * JSON while that is still active and fetches the rest in one network call. Each parsed list is
 * put in CacheCleaner, and a pooled DispatchTask is posted that calls onAdsLoaded. Images of DM
 * ads are preloaded to disk, and ImageLoadCallback posts each loaded bitmap through the same pool.
 */
package com.ixneren.generalize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.generalize.model.GeneralizeAd;
import com.ixneren.generalize.model.GeneralizeInfo;
import com.ixneren.generalize.model.GeneralizeItem;
import com.ixneren.reader.ui.WebPageLauncher;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.dialog.ActionDialog;
import com.cysanor.common.network.HttpUtil;
import com.cysanor.common.network.NetErrorException;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.CacheCleaner;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.NetworkUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralizeManager {

    /**
     * Both methods are called on the main thread by DispatchTask. onAdsLoaded gets the key from
     * requestGeneralize, the position and its list, which may be empty or null; onImageLoaded gets
     * a preloaded image's url and bitmap.
     */
    public interface GeneralizeListener {
        void onAdsLoaded(String requestKey, int position, List<GeneralizeAd> ads);

        void onImageLoaded(String url, Bitmap bitmap);
    }

    /**
     * The started flag keeps ensureStarted and stopThread from acting twice. A Java thread can be
     * started only once, so this object must not be started again after stopThread.
     */
    static class GeneralizeThread extends HandlerThread {

        private boolean started;

        public GeneralizeThread() {
            super("generalize thread");
        }

        public void ensureStarted() {
            if (!started) {
                started = true;
                start();
            }
        }

        public void stopThread() {
            if (started) {
                try {
                    quit();
                    started = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs loadAds on the worker looper. The manager is held through a SoftReference, so a message
     * handled after it was collected is dropped.
     */
    static class ManagerHandler extends Handler {

        private SoftReference<GeneralizeManager> managerRef;

        public ManagerHandler(GeneralizeManager manager, Looper looper) {
            super(looper);
            managerRef = new SoftReference<GeneralizeManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            GeneralizeManager manager = null;
            if (managerRef != null)
                manager = managerRef.get();
            if (manager == null)
                return;
            switch (msg.what) {
                case MESSAGE_LOAD_ADS:
                    String key = null;
                    if (msg.obj != null && msg.obj instanceof String) {
                        key = msg.obj.toString();
                        // The message carries only the key, and requestGeneralize stored the
                        // positions under it. If CacheCleaner no longer has them, loadAds gets
                        // null and posts nothing.
                        int positions[] = (int[]) CacheCleaner.get(key);
                        manager.loadAds(key, positions);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * One runnable type serves two jobs: position != -1 means an ads result under the cache key,
     * otherwise a bitmap result under its url. Instances are pooled in recycledTasks and reused.
     */
    class DispatchTask implements Runnable {
        public String key;

        public int position;

        /**
         * Key returned by requestGeneralize, handed back to listeners so they can tell which
         * request a result belongs to.
         */
        public String requestKey;

        public DispatchTask(String key, String requestKey, int position) {
            this.key = key;
            this.requestKey = requestKey;
            this.position = position;
            this.bitmap = null;
        }

        public DispatchTask(String url, Bitmap bitmap) {
            this.key = url;
            this.bitmap = bitmap;
            this.requestKey = null;
            this.position = -1;
        }

        public Bitmap bitmap;

        @Override
        public void run() {
            if (position != -1) {
                synchronized (listeners) {
                    List<GeneralizeAd> caches = null;
                    if (CacheCleaner.contains(key)) {
                        caches = (List<GeneralizeAd>) CacheCleaner.get(key);
                    }
                    for (GeneralizeListener listener : listeners) {
                        // Listeners receive the key from requestGeneralize. caches is null when the
                        // list was not stored, which signals no ads for that position.
                        listener.onAdsLoaded(requestKey, position, caches);
                    }
                }
            } else if (bitmap != null) {
                for (GeneralizeListener listener : listeners) {
                    listener.onImageLoaded(key, bitmap);
                }
            }
            // The fields are cleared before the task returns to the pool, under the pool's lock,
            // so the worker thread never gets a task that is still being cleared.
            bitmap = null;
            key = null;
            requestKey = null;
            synchronized (recycledTasks) {
                recycledTasks.add(this);
            }
        }
    }

    private static final String TAG = GeneralizeManager.class.getSimpleName();

    private static final int MESSAGE_LOAD_ADS = 0;

    private GeneralizeThread thread;

    private Handler mainHandler;

    /**
     * Null when the worker looper was not available in the constructor; requestGeneralize then
     * returns null and cancelRequest does nothing.
     */
    private ManagerHandler threadHandler;

    private static GeneralizeManager instance;

    private final List<GeneralizeListener> listeners;

    private ImageLoadingListener imageLoadListener = new ImageLoadCallback(this);

    /**
     * Key of the loadAds call now running on the worker thread, null between loads; cancelRequest
     * compares against it.
     */
    private String loadingKey;

    /**
     * Set by cancelRequest for the running load; loadAds checks it between steps and clears it
     * when it stops early.
     */
    private String cancelledKey;

    /**
     * Pool of finished DispatchTasks, which is also the lock for taking tasks out and putting them
     * back.
     */
    private final List<DispatchTask> recycledTasks;

    /**
     * Urls with a preload under way, so preloadImage does not start a second load for one url;
     * ImageLoadCallback removes them.
     */
    final Set<String> loadingUrls;

    public static synchronized GeneralizeManager getInstance() {
        if (instance == null)
            instance = new GeneralizeManager();
        return instance;
    }

    private GeneralizeManager() {
        thread = new GeneralizeThread();
        // getLooper waits until the started thread has made its looper; it returns null only if
        // the thread is no longer alive.
        thread.ensureStarted();
        if (thread.getLooper() != null)
            threadHandler = new ManagerHandler(this, thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<GeneralizeManager.GeneralizeListener>(4);
        recycledTasks = new ArrayList<GeneralizeManager.DispatchTask>(8);
        loadingUrls = new HashSet<String>(8);
    }

    public void addListener(GeneralizeListener listener) {
        synchronized (listeners) {
            if (listener == null) {
                return;
            }
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
        }
    }

    public void removeListener(GeneralizeListener listener) {
        synchronized (listeners) {
            if (listener == null) {
                return;
            }
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Quits the worker looper, drops queued loads and posted results, and empties every
     * collection. Clearing instance matters because this thread cannot be started again.
     */
    public void release() {
        if (thread != null)
            thread.stopThread();
        if (threadHandler != null)
            threadHandler.removeCallbacksAndMessages(null);
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
        synchronized (listeners) {
            listeners.clear();
        }
        synchronized (recycledTasks) {
            recycledTasks.clear();
        }
        synchronized (loadingUrls) {
            loadingUrls.clear();
        }
        instance = null;
    }

    /**
     * Returns null with no network, no worker handler or no positions. Otherwise the key joins the
     * current millis, "g" and the positions: with time 123 and positions 1 and 3 it is "123.g.[1,
     * 3]".
     */
    public String requestGeneralize(int... positions) {
        String key = null;
        if (NetworkUtils.isNetworkAvailable(GlobalApp.getApp())&& threadHandler != null) {
            if (positions != null && positions.length > 0) {
                key = new StringBuffer(System.currentTimeMillis() + "").append(".").append("g")
                        .append(".").append(Arrays.toString(positions)).toString();
                CacheCleaner.put(key, positions);
                Message message = Message.obtain();
                message.what = MESSAGE_LOAD_ADS;
                message.obj = key;
                // The key is the message obj, so cancelRequest can remove the message while it is
                // still queued. That match is by identity, so callers must pass the exact string
                // returned here.
                threadHandler.sendMessage(message);
            }
        }
        return key;
    }

    /**
     * A queued request is removed from the worker queue, and a running load gets its key stored in
     * cancelledKey for loadAds to see at its next check. A finished or unknown key changes
     * nothing.
     */
    public void cancelRequest(String key) {
        if (threadHandler != null && !TextUtils.isEmpty(key)) {
            threadHandler.removeCallbacksAndMessages(key);
            if (!TextUtils.isEmpty(loadingKey) && loadingKey.equals(key)) {
                cancelledKey = key;
            }
        }
    }

    private boolean isCancelled(String key) {
        return !TextUtils.isEmpty(cancelledKey) && cancelledKey.equals(key);
    }

    /**
     * Runs on the worker thread. Positions left without a list get a no-ads task, and cancellation
     * is checked before and after the network call.
     */
    private void loadAds(String key, int... positions) {
        if (positions != null && positions.length > 0) {
            if (isCancelled(key)) {
                cancelledKey = null;
                return;
            }
            // With no network, every position gets a no-ads task at once, and the saved JSON is
            // never read.
            if (!NetworkUtils.isNetworkAvailable(GlobalApp.getApp())) {
                for (int position : positions) {
                    postUrlTask(null, key, position);
                }
                return;
            }
            List<Integer> unloaded = new ArrayList<Integer>();
            try {
                // Set before the first step so cancelRequest can flag this load from here on;
                // finally clears it.
                loadingKey = key;
                for (int position : positions) {
                    // Saved JSON is passed with time -1, so it is not saved again. If it is
                    // non-empty but is not a non-empty array, the position is neither answered nor
                    // added to unloaded.
                    String json = loadCachedJson(position);
                    if (!TextUtils.isEmpty(json)) {
                        parseAndSaveAds(key, json, position, -1);
                    } else {
                        unloaded.add(position);
                    }
                }
                int unloadedPositions[] = null;
                String json = null;
                if (unloaded.size() > 0) {
                    unloadedPositions = new int[unloaded.size()];
                    for (int index = 0; index < unloaded.size(); index++) {
                        unloadedPositions[index] = unloaded.get(index);
                    }
                    // A cancel seen here or after the network call returns through finally, which
                    // still posts no-ads tasks for every position in unloaded.
                    if (isCancelled(key)) {
                        cancelledKey = null;
                        return;
                    }
                    // A NetErrorException leaves json null, so every unloaded position falls
                    // through to the no-ads tasks in finally.
                    String url = UrlManager.getGeneralizeUrl(unloadedPositions);
                    try {
                        json = HttpUtil.postForm(url, null, false, true, true);
                        LogUtils.info(TAG, Arrays.toString(unloadedPositions) + " from net result:" + json);
                    } catch (NetErrorException e) {
                        e.printStackTrace();
                    }
                    if (isCancelled(key)) {
                        cancelledKey = null;
                        return;
                    }
                }
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only error_code 0 is accepted. A missing code reads as -1, and any other
                    // code leaves every position in unloaded.
                    int code = jsonObject.optInt("error_code", -1);
                    if (code == 0) {
                        // Minutes a saved copy stays valid in loadCachedJson. It is 0 when absent,
                        // and a value of 0 or less means nothing is saved.
                        int activeTime = jsonObject.optInt("active_time");
                        JSONArray array = jsonObject.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            String ads = null;
                            for (int index = 0, length = array.length(); index < length; index++) {
                                JSONObject entry = array.optJSONObject(index);
                                int position = entry.optInt("position", -1);
                                // Entries without a position are skipped, so a requested position
                                // missing from data stays in unloaded and is answered in finally.
                                if (position == -1) {
                                    continue;
                                }
                                // This is read with optString, so the value may be a JSON array or
                                // a string holding one; either way parseAndSaveAds gets array
                                // text.
                                ads = entry.optString("ads");
                                boolean parsed = parseAndSaveAds(key, ads, position, activeTime);
                                if (parsed) {
                                    // Removed by value; a position listed twice, or not asked
                                    // for, is no longer there and leaves unloaded as it is.
                                    unloaded.remove(Integer.valueOf(position));
                                } else {
                                    // An empty or unparseable ads value gets a no-ads task here.
                                    // Since a requested position also stays in unloaded, finally
                                    // posts a second one for it.
                                    postUrlTask(null, key, position);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                loadingKey = null;
                if (!unloaded.isEmpty()) {
                    for (Integer position : unloaded) {
                        postUrlTask(null, key, position);
                    }
                }
                unloaded.clear();
            }
        }
    }

    /**
     * Returns true for any non-empty JSON array, even one where no entry has an adid; such a list
     * is stored and posted empty, not null. Returns false and posts nothing for empty text, an
     * empty array or non-array text.
     */
    private boolean parseAndSaveAds(String key, String json, int position, int time) {
        boolean parsed = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                if (length > 0) {
                    // Only network responses (time > 0) are saved. Saving comes before the entries
                    // are read, so the raw text is kept even if no entry yields an ad.
                    if (time > 0)
                        saveCache(json, position, time);
                    List<GeneralizeAd> list = new ArrayList<GeneralizeAd>();
                    for (int index = 0; index < length; index++) {
                        JSONObject jsonObject = array.optJSONObject(index);
                        // Fields are copied as mapped here: adid to title, action to priority,
                        // adname to imageUrl, adtype to source, content to packageName, img to
                        // appName, title to actionUrl, url to extraData. handleItemClick later
                        // reads priority and extraData.
                        String adId = jsonObject.optString("adid");
                        if (!TextUtils.isEmpty(adId)) {
                            GeneralizeAd ad = new GeneralizeAd();
                            ad.setTitle(adId);
                            ad.setPriority(jsonObject.optInt("action"));
                            ad.setImageUrl(jsonObject.optString("adname"));
                            ad.setSource(jsonObject.optString("adtype"));
                            ad.setPackageName(jsonObject.optString("content"));
                            ad.setAppName(jsonObject.optString("img"));
                            ad.setPosition(position);
                            ad.setActionUrl(jsonObject.optString("title"));
                            ad.setExtraData(jsonObject.optString("url"));
                            list.add(ad);
                            reportLog(position, adId, ad.getImageUrl());
                            if ("DM".equals(ad.getSource()))
                                preloadImage(ad.getAppName());
                        }
                    }
                    // The key ends in the current millis, "generalize_3_" plus the time for
                    // position 3, so each load adds a new entry rather than overwriting an earlier
                    // list.
                    String cacheKey = buildCacheKey(position);
                    CacheCleaner.put(cacheKey, list);
                    postUrlTask(cacheKey, key, position);
                    parsed = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return parsed;
    }

    private String buildCacheKey(int position) {
        return new StringBuffer("generalize_").append(position).append("_")
                .append(System.currentTimeMillis()).toString();
    }

    /**
     * Uses the newest row for the position (highest id) and returns its data only while it is
     * still active. Position -1, no DAO, no row or an SQL error give null.
     */
    private String loadCachedJson(int position) {
        String json = null;
        if (position != -1) {
            Dao<GeneralizeInfo, Integer> infoDao = GlobalApp.getApp().getDataHelper().getGeneralizeDao();
            if (infoDao != null) {
                try {
                    GeneralizeInfo info = infoDao.queryForFirst(infoDao.queryBuilder()
                            .orderBy("id", false).where().eq("position", position).prepare());
                    if (info != null) {
                        // A row saved at time T with active 30 is used until T + 1,800,000 ms,
                        // which is 30 minutes.
                        if ((info.getUpdTime() + (60 * 1000 * info.getActive())) > System
                                .currentTimeMillis()) {
                            json = info.getData();
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Deletes the position's existing rows before inserting, so loadCachedJson finds the latest
     * copy; updTime is when active starts counting.
     */
    private void saveCache(String json, int position, int activeTime) {
        if (!TextUtils.isEmpty(json) && position != -1) {
            Dao<GeneralizeInfo, Integer> infoDao = GlobalApp.getApp().getDataHelper().getGeneralizeDao();
            if (infoDao != null) {
                try {
                    DeleteBuilder<GeneralizeInfo, Integer> builder = infoDao.deleteBuilder();
                    builder.where().eq("position", position);
                    infoDao.delete(builder.prepare());
                    GeneralizeInfo info = new GeneralizeInfo();
                    info.setActive(activeTime);
                    info.setPosition(position);
                    info.setData(json);
                    info.setUpdTime(System.currentTimeMillis());
                    infoDao.create(info);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for an empty request key or position -1. A null cache key is posted as the
     * no-ads answer for the position.
     */
    private DispatchTask obtainUrlTask(String cacheKey, String requestKey, int position) {
        synchronized (recycledTasks) {
            if (TextUtils.isEmpty(requestKey) || position == -1) {
                return null;
            }
            DispatchTask task = null;
            if (!recycledTasks.isEmpty()) {
                // Takes the oldest pooled task and sets every field, because run leaves position
                // from the previous job.
                task = recycledTasks.remove(0);
                task.position = position;
                task.requestKey = requestKey;
                task.key = cacheKey;
                task.bitmap = null;
            } else {
                task = new DispatchTask(cacheKey, requestKey, position);
            }
            return task;
        }
    }

    /**
     * Returns null for an empty url or a null bitmap, so postBitmapTask posts nothing. A reused
     * task gets position -1, which sends run to the bitmap branch.
     */
    private DispatchTask obtainBitmapTask(String url, Bitmap bitmap) {
        synchronized (recycledTasks) {
            if (TextUtils.isEmpty(url) || bitmap == null) {
                return null;
            }
            DispatchTask task = null;
            if (!recycledTasks.isEmpty()) {
                task = recycledTasks.remove(0);
                task.position = -1;
                task.requestKey = null;
                task.bitmap = bitmap;
                task.key = url;
            } else {
                task = new DispatchTask(url, bitmap);
            }
            return task;
        }
    }

    private void postUrlTask(String cacheKey, String requestKey, int position) {
        DispatchTask task = obtainUrlTask(cacheKey, requestKey, position);
        if (task != null) {
            mainHandler.post(task);
        }
    }

    void postBitmapTask(String url, Bitmap bitmap) {
        DispatchTask task = obtainBitmapTask(url, bitmap);
        if (task != null)
            mainHandler.post(task);
    }

    /**
     * Skips urls already in the image loader's disk cache or already loading, so a url is fetched
     * again only after it leaves both.
     */
    private void preloadImage(final String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            boolean cached = DiskCacheUtils.findInCache(imgUrl, ImageLoader.getInstance().getDiskCache()) != null;
            if (!cached && !loadingUrls.contains(imgUrl)) {
                ImageLoader.getInstance().loadImage(imgUrl, imageLoadListener);
                loadingUrls.add(imgUrl);
            }
        }
    }

    /**
     * Decodes bounds, then pixels at a sample size, then scales the result up or down to fit
     * within the requested box, keeping its aspect ratio. A size of 0 or less sets no limit.
     * Returns null for an empty url, an image not on disk or a failed decode.
     */
    public Bitmap decodeDiskBitmap(String url, int reqWidth, int reqHeight) {
        if (!TextUtils.isEmpty(url)) {
            File target = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
            if (target != null && target.exists() && target.isFile()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(target.getAbsolutePath(), options);
                // The sample is the larger of the rounded width and height ratios. For a 1000x500
                // file with 200x200 asked, that is max(5, 3) = 5; BitmapFactory rounds it down to
                // a power of two, 4, and decodes 250x125.
                int scale = 1;
                if (reqWidth > 0) {
                    if (options.outWidth > reqWidth) {
                        scale = Math
                                .round((float) options.outWidth / (float) reqWidth);
                    }
                }
                if (reqHeight > 0) {
                    if (options.outHeight > reqHeight) {
                        scale = Math.max(scale, Math.round((float) options.outHeight
                                / (float) reqHeight));
                    }
                }
                options.inSampleSize = scale;
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(target.getAbsolutePath(), options);
                if (bitmap != null) {
                    // The exact scale is the smaller of the given ratios. For the 250x125 decode
                    // that is min(0.8, 1.6) = 0.8, which gives 200x100. -1 means no limit was set.
                    float percent = -1;
                    if (reqWidth > 0) {
                        percent = (float) reqWidth / (float) bitmap.getWidth();
                    }
                    if (reqHeight > 0) {
                        float h = (float) reqHeight / (float) bitmap.getHeight();
                        if (percent == -1) {
                            percent = h;
                        } else {
                            percent = Math.min(percent, h);
                        }
                    }
                    if (percent != 1 && percent != -1) {
                        int width = (int) Math.ceil((float) bitmap.getWidth() * percent);
                        int height = (int) Math.ceil((float) bitmap.getHeight() * percent);
                        return Bitmap.createScaledBitmap(bitmap, width, height,
                                false);
                    } else {
                        return bitmap;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 上传
     */
    public void reportLog(int position, String key, String did) {
        String year = YearCodes.yearFromCode(position);
        LogItem item = new LogItem();
        item.setPft("1109");
        item.setDid(did == null ? "" : did);
        item.setMsg(year);
        ReportManager.report(item);
    }

    /**
     * Reports with "2" as the second argument, while reportShow passes "1"; both use the YearCodes
     * value for the position.
     */
    public void reportClick(int position, String content) {
        String year = YearCodes.yearFromCode(position);
        ReportManager.report(year, "2", content);
    }

    public void reportShow(int position, String content) {
        String year = YearCodes.yearFromCode(position);
        ReportManager.report(year, "1", content);
    }

    /**
     * 处理广告行为
     */
    public void handleItemClick(Context context, final GeneralizeAd item) {
        if (item != null) {
            if (item.isDmSource()) {
                switch (item.getPriority()) {
                    // 打开Webview
                    case 0:
                        WebPageLauncher
                                .openUrl(context, item.getExtraData());
                        break;

                    // 下载链接
                    case 1:
                        ActionDialog actionDialog = new ActionDialog(context, new AdItemDownloadAction(this, item), null);
                        actionDialog.show();
                        break;

                    default:
                        break;
                }
            } else {
                LogUtils.debug(TAG, "clicked generalize, but not DM.....");
            }
            reportClick(item.getPosition(), item.getTitle());
        }
    }


    /**
     * Same flow for a GeneralizeItem, except that its icon is what is checked for DM and its type
     * picks the action. The page opened is its actionUrl, and the click is reported under its
     * index.
     */
    public void handleBeanClick(Context context, final GeneralizeItem adInfo) {
        if (adInfo != null) {
            if ("DM".equals(adInfo.getIcon())) {
                switch (adInfo.getType()) {
                    // 打开Webview
                    case 0:
                        WebPageLauncher
                                .openUrl(context, adInfo.getActionUrl());
                        break;
                    // 下载链接
                    case 1:
                        ActionDialog actionDialog = new ActionDialog(context, new AdInfoDownloadAction(this, adInfo), null);
                        actionDialog.show();
                        break;
                    default:
                        break;
                }
            } else {
                LogUtils.debug(TAG, "clicked generalize, but not DM.....");
            }
            reportClick(adInfo.getIndex(), adInfo.getTitle());
        }
    }

}
