/*
 * Runs the bookshelf home screen: a pull-to-refresh grid of shelf items, a group overlay, an
 * option menu, an edit-mode bottom menu, left and right sliding menus, a notice bar and popup ads.
 * onCreate clears ready and posts initRunnable on MainHandler after delayMs. Most UI paths return
 * early until ready is true, because the views they touch exist only once the init methods have
 * run. Events arrive as numbered messages on MainHandler, and ad results come back through
 * onAdsLoaded and onImageLoaded. A static instance lets the static download and add-to-shelf
 * helpers reach the downloadService field, and each helper returns a fixed fallback value when no
 * activity or no service is present.
 */
package com.ixneren.reader.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.DownloadTask;
import com.ixneren.content.aidl.IDownloadService;
import com.ixneren.generalize.GeneralizeActivityManager;
import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.model.GeneralizeAd;
import com.ixneren.generalize.model.GeneralizeItem;
import com.ixneren.reader.ui.dialog.BookDetailDialog;
import com.ixneren.reader.ui.dialog.BookOptionDialog;
import com.ixneren.reader.ui.dialog.ExitAlertDialog;
import com.ixneren.reader.ui.dialog.GroupOptionDialog;
import com.ixneren.reader.ui.dialog.TxtBookDialog;
import com.ixneren.reader.ui.menu.LeftMenuFragment;
import com.ixneren.reader.ui.menu.RightMenuFragment;
import com.ixneren.reader.ui.util.AppDataSync;
import com.ixneren.reader.ui.util.AppSettings;
import com.ixneren.reader.ui.util.SharePanel;
import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.util.ShelfRefresher;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.view.ShelfGroupLayout;
import com.ixneren.reader.ui.view.ShelfOptionMenuView;
import com.ixneren.reader.ui.view.drag.BookshelfAdapter;
import com.ixneren.reader.ui.view.drag.BookshelfGridView;
import com.ixneren.reader.ui.view.drag.BookshelfItemDragListener;
import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.reader.ui.view.drag.BookshelfLayout;
import com.ixneren.reader.ui.view.drag.CoverHelper;
import com.ixneren.reader.ui.view.drag.PullToRefreshBookshelfView;
import com.ixneren.reader.ui.widget.AutoTextView;
import com.ixneren.reader.ui.widget.ShelfBottomMenu;
import com.ixneren.reader.ui.widget.ShelfHintDialog;
import com.ixneren.reader.ui.widget.ShelfPopupWindow;
import com.ixneren.readerapi.account.AccountWorker;
import com.ixneren.readerapi.account.ExitAlertThread;
import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ListItem;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.file.BookFileUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cysanor.common.config.ConfigManager;
import com.cysanor.common.dialog.BaseAlertDialog;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.wuye.singlebook.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends SlidingFragmentActivity, so the shelf content has a left behind-view and a secondary
 * right menu. It is the OnClickListener for the two top-bar texts and the GeneralizeListener that
 * receives ad callbacks.
 */
public class IndexActivity extends SlidingFragmentActivity implements View.OnClickListener,
        GeneralizeManager.GeneralizeListener {

    static final String TAG = IndexActivity.class.getSimpleName();

    /**
     * Built on the main looper, so every case runs on the UI thread. It holds the activity through
     * a SoftReference and drops a message when that reference is cleared or the activity is not
     * ready, so messages sent before initialization are lost rather than kept for later.
     */
    static class MainHandler extends Handler {

        private SoftReference<IndexActivity> activityRef;

        public MainHandler(IndexActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new SoftReference<IndexActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // activityRef is always set in the constructor, so the real guard here is get()
            // returning null once the referent is gone.
            IndexActivity activity = activityRef == null ? null : activityRef.get();
            if (activity == null || !activity.ready) {
                return;
            }
            // Message codes are plain ints agreed with the senders. Several codes share one branch
            // or repeat the same refresh steps.
            switch (msg.what) {

                case 4097:
                    LogUtils.debug("devtester", "\u63a5\u6536\u5230\u66f4\u65b0\u6d88\u606f");
                    // The tips are refreshed only when no update is pending and no custom dialog
                    // is on screen. Otherwise the message is dropped, not deferred.
                    if (!AppSettings.getInstance().isUpdatePending()
                            && (activity.currentDialog == null || !activity.currentDialog.isShowing())) {
                        activity.refreshTopBarTips();
                    }
                    break;

                case 4098:
                    GlobalApp.getInstance().refreshResources();
                    activity.refreshTopBarTips();
                    break;

                case 4100:
                    // Adapter and group refreshes are skipped while shelfLayout reports a drag,
                    // and a skipped refresh is not replayed afterwards.
                    if (!activity.shelfLayout.isDragging()) {
                        activity.adapter.notifyDataSetChanged();
                        if (activity.groupLayout.isShowing()) {
                            activity.groupLayout.refresh();
                        }
                    }
                    break;

                case 4101:
                    if (!activity.shelfLayout.isDragging()) {
                        activity.adapter.notifyDataSetChanged();
                        if (activity.groupLayout.isShowing()) {
                            activity.groupLayout.refresh();
                        }
                    }
                    break;

                case 4102:
                    // Removes further queued 4102 messages that carry this same obj. Handler
                    // compares obj by identity, so only repeats of this exact array are dropped.
                    removeMessages(4102, msg.obj);
                    if (msg.obj != null) {
                        String[] data = (String[]) msg.obj;
                        // 两个参数：书籍ID和书名
                        if (data.length == 2) {
                            // An array of any other length is ignored without a toast.
                            activity.onDownloadFinished(data[0], data[1]);
                        }
                    }
                    break;

                case 4103:
                    // Element 1 of the array is the text shown; element 0 is not read here.
                    String errorMesg = ((String[]) msg.obj)[1];
                    ToastUtil.show(errorMesg);

                    if (!activity.shelfLayout.isDragging()) {
                        activity.adapter.notifyDataSetChanged();
                        if (activity.groupLayout.isShowing()) {
                            activity.groupLayout.refresh();
                        }
                    }
                    break;

                case 4104:
                case 4105:
                    // Both codes run the same three steps: an account sync request, an exit-alert
                    // fetch and posting the push client id through GlobalApp.
                    AccountWorker.getInstance().requestSync();
                    ExitAlertThread.getInstance().requestAlertFetch();
                    GlobalApp.getInstance().postPushClientId(activity);
                    break;

                // 加入书架消息：刷新书架图标
                case 4197: {
                    ShelfItemBook book = (ShelfItemBook) msg.obj;
                    // The success toast is skipped for Type_Gift books and whenever arg1 is
                    // non-zero. The shelf data is refreshed in every case, even when obj is null.
                    if (book != null && book.getBookType() != IBookbase.BookType.Type_Gift && msg.arg1 == 0) {
                        ToastUtil.show(activity.getString(R.string.add_to_shelf_succ, book.getName()));
                    }
                    activity.refreshShelfData();
                    break;
                }

                case 4199:
                    activity.reloadShelf();
                    break;

                case 4202:
                case 4210:
                    activity.dismissLoading();
                    // The completion toast appears only when a pull-to-refresh is in progress. The
                    // loading dialog is dismissed either way.
                    if (activity.refreshGrid.isRefreshing()) {
                        ToastUtil.show(activity.getResources().getString(R.string.txt_update_complete));
                        activity.refreshGrid.onRefreshComplete();
                    }
                    // Codes 4202 and 4210 also redraw the grid and any open group, while 4203 and
                    // 4204 below only end the loading and refresh states.
                    activity.adapter.notifyDataSetChanged();

                    if (activity.groupLayout.isShowing()) {
                        activity.groupLayout.refresh();
                    }
                    break;

                case 4203:
                case 4204:
                    activity.dismissLoading();
                    if (activity.refreshGrid.isRefreshing()) {
                        ToastUtil.show(activity.getResources().getString(R.string.txt_update_complete));
                        activity.refreshGrid.onRefreshComplete();
                    }
                    break;

                case 4206:
                    // obj must be a Boolean: true goes to the register-success callback and false
                    // to the login-success callback.
                    boolean flag = (Boolean) msg.obj;
                    if (flag) {
                        GlobalApp.getInstance().onRegisterSucceed(activity);
                    } else {
                        GlobalApp.getInstance().onLoginSucceed(activity);
                    }
                    break;

                case 4209:
                    // Only the stored update check time is reset to 0 here; nothing else runs for
                    // this code.
                    AppSettings.getInstance().setUpdateCheckTime(0L);
                    break;

                case 4217:
                    activity.refreshShelfData();
                    break;

                // 刷新顶部menu的小红点等提示信息
                case 4222:
                    activity.refreshTopBarTips();
                    break;

                case 4223:
                    activity.refreshTopBarTips();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Set in onCreate and cleared at the start of onDestroy. The static helpers below read it to
     * reach the live activity.
     */
    private static IndexActivity instance;

    private SharePanel sharePanel;

    BookOptionDialog bookOptionDialog;

    ShelfHintDialog alertView;

    ShelfPopupWindow popupWindow;

    ShelfOptionMenuView optionMenu; // 底部更多菜单

    /**
     * 下载服务
     */
    IDownloadService downloadService;

    BroadcastReceiver broadcastReceiver;

    NetStateBroadcastReceiver netStateReceiver;

    private long lastBackPressTime;

    /**
     * onBookItemClick calls openBook on it; onDestroy releases it and sets it to null.
     */
    BookOpenAnimator shelfHelper;

    /**
     * 广告投放管理识别标记
     */
    private String generalizeTag;

    /**
     * 弹出的广告（等待显示的）
     */
    GeneralizeAd pendingAd;

    /**
     * 书架数据源管理
     */
    BookshelfManager bookRepository;

    /**
     * 异步消息
     */
    MainHandler handler;

    /**
     * 当前的自定义对话框
     */
    Dialog currentDialog;

    /**
     * 顶部左右menu小红点提示信息
     */
    private View leftTip, rightTip;

    private TextView leftMenuText, rightMenuText;

    private LeftMenuFragment leftMenuFragment;

    RightMenuFragment rightMenuFragment;

    /**
     * 侧边栏抽屉菜单
     */
    SlidingMenu slidingMenu;

    private ImageView titleRightButton;

    /**
     * 公告栏
     */
    private View noticeView;

    /**
     * 公告文字
     */
    AutoTextView noticeText;

    /**
     * 书架主布局
     */
    BookshelfLayout shelfLayout;

    /**
     * 下拉刷新书架
     */
    PullToRefreshBookshelfView refreshGrid;

    /**
     * 书架网格列表
     */
    BookshelfGridView gridView;

    /**
     * 书架网格列表数据源适配器
     */
    BookshelfAdapter adapter;

    /**
     * 书架分类视图
     */
    ShelfGroupLayout groupLayout;

    /**
     * 底部的操作栏
     */
    private ShelfBottomMenu bottomMenu;

    /**
     * 书籍的描述信息
     */
    BookDetailDialog detailDialog;

    /**
     * The one list object given to the adapter. It is cleared and refilled in place, so the
     * adapter and the group lookups always see the same list. The selection helpers and
     * handleAdEvent lock on it while they walk or change it.
     */
    final List<ListItem> shelfItems = new ArrayList<ListItem>();

    /**
     * Nothing reads or changes this count.
     */
    int pendingCount = 0;

    /**
     * 书架左右padding
     */
    int gridPadding = 0;

    /**
     * 当前是否处于编辑模式
     */
    boolean editMode = false;

    boolean initialized = false;

    /**
     * Lets refreshShelfData start ShelfRefresher once, on the first load that passes the ready
     * check.
     */
    private boolean firstLoad = true;

    /**
     * Cleared in onCreate. Handler messages, clicks, key and touch handling and most view helpers
     * check it before they touch views that exist only after initialization.
     */
    boolean ready = false;

    /**
     * Defaults to 1000 ms, and onCreate sets it to 0 unless the launching intent has
     * key_init_delay true. onResume posts resumeRunnable 300 ms after this delay, for example 1300
     * ms with the delay and 300 ms without it.
     */
    private long delayMs = 1000L;

    /**
     * Posted once from onCreate after delayMs; onDestroy removes it if it has not run yet.
     */
    private Runnable initRunnable = new InitRunnable(this);

    /**
     * 绑定下载服务连接
     */
    private ServiceConnection serviceConnection = new ShelfServiceConnection(this);
    /**
     * Set to true as soon as bindService is called, before any connection exists.
     * unbindDownloadService reads it.
     */
    private boolean serviceBound;

    /**
     * Each listener object is built with this activity during field initialization, so all of them
     * exist before onCreate runs.
     */
    BookOptionDialog.OnOptionListener bookOptionListener = new BookOptionListener(this);

    private AdapterView.OnItemLongClickListener itemLongClickListener = new ShelfItemLongClickListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new ShelfItemClickListener(this);

    private BookshelfItemDragListener dragListener = new ShelfDragListener(this);

    GroupOptionDialog.OnGroupListener groupListener = new GroupOptionListener(this);

    private SocializeListeners.SnsPostListener snsPostListener = new ShareListener(this);

    /**
     * Same as createIntentWithExtras with no sub menu and no url, so neither extra is added.
     */
    public static Intent createIntent(Context context) {
        return createIntentWithExtras(context, null, null);
    }

    /**
     * 给Activity传递参数
     * @param context IndexActivity所在的上下文{@link Context}
     * @param subMenu 要显示的子菜单标记
     * @param bundleStr 要显示的地址
     * @return IndexActivitiy的Intent
     */
    public static Intent createIntentWithExtras(Context context, String subMenu, String bundleStr) {
        Intent intent = new Intent(context, IndexActivity.class);
        // CLEAR_TOP removes activities stacked above an existing IndexActivity. Whether that
        // instance then gets onNewIntent or is recreated depends on its launch mode.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Null or empty strings are not stored, so the receiver sees a missing extra, never an
        // empty one.
        if (!TextUtils.isEmpty(subMenu)) {
            intent.putExtra("show_sub_menu", subMenu);
        }
        if (!TextUtils.isEmpty(bundleStr)) {
            intent.putExtra("show_url", bundleStr);
        }
        return intent;
    }

    /**
     * 查询书籍的下载状态
     * @param itemCode 书籍ID
     */
    public static int queryDownloadState(String itemCode) {
        // Returns -1 when no activity exists. Otherwise it returns the service status, which is
        // also -1 when the service is not set or the remote call fails.
        if (instance != null) {
            return instance.queryDownloadStateInternal(itemCode);
        }
        return -1;
    }

    /**
     * 将某本书加入书架
     * @param itemCode 书籍ID
     * @param bookName 书籍名
     * @param type 书籍类型
     * @return 加入结果，0为加入成功
     */
    public static int addBookToShelf(String itemCode, String bookName, String type) {
        if (instance != null) {
            // Called without an author, so the new shelf item's author is set to null.
            return instance.addBookToShelfInternal(itemCode, bookName, type, null);
        }
        return -1;
    }

    /**
     * 将某本书加入书架
     * @param itemCode 书籍ID
     * @param bookName 书籍名
     * @param type 书籍类型
     * @param authorName 作者名
     * @return 加入结果，0为加入成功
     */
    public static int addBookToShelfWithAuthor(String itemCode, String bookName, String type, String authorName) {
        if (instance != null) {
            return instance.addBookToShelfInternal(itemCode, bookName, type, authorName);
        }
        return -1;
    }

    /**
     * 下载整本书
     * @param task 需要下载的书籍任务
     * @return 加入结果，0为加入成功
     */
    public static int submitDownloadTask(DownloadTask task) {
        // Returns 0 on every path: with or without an activity, with or without a service, and
        // when the remote call fails.
        if (instance != null) {
            return instance.submitTaskInternal(task);
        }
        return 0;
    }

    /**
     * 暂停下载
     * @param key 关键字
     */
    public static int pauseDownload(String key) {
        LogUtils.info("DownloadSerivce", "jsPauseDownload:" + key);
        if (instance != null) {
            return instance.pauseDownloadInternal(key);
        }
        return -1;
    }

    /**
     * 开始下载
     * @param key 关键字
     */
    public static int resumeDownload(String key) {
        LogUtils.info("DownloadSerivce", "jsResumeDownload:" + key);
        if (instance != null) {
            return instance.resumeDownloadInternal(key);
        }
        return -1;
    }

    /**
     * 获取当前下载的状态信息
     * @param key 关键字
     * @return 下载状态数据
     */
    public static DownloadState getDownloadState(String key) {
        // Returns null both when no activity exists and when the service is absent or the call
        // fails.
        if (instance != null) {
            return instance.getDownloadStateInternal(key);
        }
        return null;
    }

    /**
     * 取消下载
     * @param key 关键字
     */
    public static int cancelDownload(String key) {
        // Returns -1 only when no activity exists, because cancelDownloadInternal always reports
        // 0.
        if (instance != null) {
            return instance.cancelDownloadInternal(key);
        }
        return -1;
    }

    /**
     * 广告初始化
     */
    final void initAdSystem() {
        // Registers this activity as a listener before the request, so results that come back at
        // once are not missed.
        ConfigManager.getInstance().setReleaseMode(true);
        GeneralizeManager.getInstance().addListener(this);
        // Requests ad positions 4, 6 and 9, the three types onAdsLoaded handles as notice bar,
        // shelf item and popup. The returned tag lets onAdsLoaded ignore other requests and lets
        // onDestroy cancel this one.
        generalizeTag = GeneralizeManager.getInstance().requestGeneralize(new int[]{4, 6, 9});
    }

    /**
     * 绑定下载服务连接
     */
    final void bindDownloadService() {
        // Binds with BIND_AUTO_CREATE, so the service is created if needed. Until downloadService
        // is set, every download helper takes its no-service fallback.
        Intent intent = new Intent(this.getApplicationContext(), ChapterDownloadManager.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * 解除下载服务连接
     */
    private void unbindDownloadService() {
        // Unbinds once bindDownloadService has run, connected or not. The service is then
        // stopped whether or not it was bound.
        if (serviceBound && null != serviceConnection) {
            //解除服务
            unbindService(serviceConnection);
        }
        // 停止下载服务
        try {
            // A failing stopService is logged and swallowed, so the rest of onDestroy still runs.
            stopService(new Intent(getApplicationContext(), ChapterDownloadManager.class));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询下载状态
     * @param itemCode 书籍ID
     */
    private int queryDownloadStateInternal(String itemCode) {
        if (downloadService != null) {
            try {
                return downloadService.getDownloadStatus(itemCode);
            }
            catch (RemoteException e) {
                // A RemoteException is printed and falls through to -1, the same value as having
                // no service.
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 将书籍添加到书架页
     * @param bookId 书籍ID
     * @param bookName 书籍名
     * @param type 书籍类型
     * @param author 作者名
     * @return 添加结果
     */
    final int addBookToShelfInternal(String bookId, String bookName, String type, String author) {
        // The probe item carries only the id and Type_IxneRen, which is what hasBook is given to
        // match against.
        ShelfItemBook item = new ShelfItemBook();
        item.setBookId(bookId);
        item.setBookType(IBookbase.BookType.Type_IxneRen);

        if (!bookRepository.hasBook(item)) {
            // Name, author, read time and a zero new-chapter count are filled in only for a book
            // not already on the shelf. An existing entry is left unchanged.
            item.setBookType(IBookbase.BookType.Type_IxneRen);
            item.setLastReadDate(System.currentTimeMillis());
            item.setName(bookName);
            item.setAuthorName(author);
            item.setNewChapterCount(0);
            bookRepository.addBook(item);
        }
        // 向服务请求下载
        if (downloadService != null) {
            try {
                downloadService.startDownload(bookId, bookName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 提交下载任务
     */
    private int submitTaskInternal(DownloadTask task) {
        //提交下载任务到下载service
        if (downloadService != null) {
            try {
                // Any RemoteException is printed, and the caller still receives 0.
                downloadService.addTask(task);
            }
            catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 暂停下载
     * @param key 关键字
     * @return 暂停结果
     */
    private int pauseDownloadInternal(String key) {
        if (downloadService != null) {
            try
            {
                // The pause result comes straight from the service; -1 means no service or a
                // failed call.
                return downloadService.pauseTask(key);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 继续下载
     * @param key 关键字
     * @return 继续下载结果
     */
    private int resumeDownloadInternal(String key) {
        if (downloadService != null) {
            try
            {
                // Mirrors pauseDownloadInternal: the service value on success, -1 otherwise.
                return downloadService.resumeTask(key);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 获取下载状态
     */
    private DownloadState getDownloadStateInternal(String key) {
        if (downloadService != null) {
            try
            {
                return downloadService.getDownloadState(key);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 取消下载
     * @param key 关键字
     * @return 取消下载结果
     */
    private int cancelDownloadInternal(String key) {
        if (downloadService != null) {
            try
            {
                // Any result of removeTask is not passed on; this method reports 0.
                downloadService.removeTask(key);
            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // instance is published before any view or service exists, so a static helper called now
        // runs against an activity whose downloadService is still null.
        instance = this;
        setContentView(R.layout.act_index_layout);
        slidingMenu = getSlidingMenu();
        // The right menu is the secondary menu and the left menu is the behind view, which is why
        // onKeyUp and onClick check isSecondaryMenuShowing for the right side.
        slidingMenu.setSecondaryMenu(R.layout.right_menu_layout);
        setBehindContentView(R.layout.left_menu_layout);

        ready = false;
        // Without key_init_delay set to true, the init runnable is posted with 0 ms. It still runs
        // only after onCreate returns, because the post goes through the queue.
        if (!getIntent().getBooleanExtra("key_init_delay", false)) {
            delayMs = 0L; // 不延迟初始化
        }
        // The handler is created here; onResume and handleNewIntent use it and rely on onCreate
        // having run first.
        handler = new MainHandler(this);
        handler.postDelayed(initRunnable, delayMs);
    }

    /**
     * 初始化书架页面主视图
     */
    final void initShelfViews() {
        shelfLayout = (BookshelfLayout) findViewById(R.id.index_main);
        shelfLayout.setBookshelfItemDragListener(this.dragListener);

        View actionBarView = findViewById(R.id.index_topbar);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so getLayoutParams is normally null and the fallback params
        // below get built.
        View mainView = inflater.inflate(R.layout.act_index_main_layout, null);
        FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) mainView.getLayoutParams();
        if (fparams == null) {
            fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }

        // measure(0, 0) asks for an unspecified size, which gives the top bar's wanted height
        // before layout. The main view is pushed down by that height so it sits under the bar.
        actionBarView.measure(0, 0);
        fparams.topMargin = actionBarView.getMeasuredHeight();
        fparams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        fparams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        fparams.gravity = Gravity.TOP;
        // Added as the last child, so it draws above the children that are already in shelfLayout.
        shelfLayout.addView(mainView, shelfLayout.getChildCount(), fparams);
        refreshGrid = (PullToRefreshBookshelfView) findViewById(R.id.index_pull_gridview);
        refreshGrid.setShowIndicator(false);
        refreshGrid.setOnRefreshListener(new ShelfRefreshListener(this));

        gridView = (BookshelfGridView) refreshGrid.getRefreshableView();
        // Only the left and right padding change, and both are gridPadding, which is 0 unless it
        // was set before this runs.
        gridView.setPadding(gridPadding, gridView.getPaddingTop(), gridPadding, gridView.getPaddingBottom());
        gridView.setOnItemLongClickListener(itemLongClickListener);
        // initShelfGroupView gives groupLayout the same click, long-click and drag listeners, so
        // both views route events to the same handlers.
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setBookshelfItemDragListener(dragListener);
        adapter = new BookshelfAdapter(this);
        gridView.setAdapter(adapter);

        // 下面是主界面的顶部图标
        leftMenuText = (TextView) findViewById(R.id.index_topbar_menu_left_tv);
        leftMenuText.setOnClickListener(this);
        leftMenuText.measure(0, 0);
        rightMenuText = (TextView) findViewById(R.id.index_topbar_menu_right_tv);
        rightMenuText.setOnClickListener(this);
        rightMenuText.measure(0, 0);

        titleRightButton = (ImageView) findViewById(R.id.title_right_imagebutton);

        // The tips are centred on the shorter text. For example, with a 48 px bar and texts of 30
        // and 34 px, (48 - 30) / 2 gives a 9 px top margin.
        int textHeight = Math.min(leftMenuText.getMeasuredHeight(), rightMenuText.getMeasuredHeight());
        int marginTop = (actionBarView.getMeasuredHeight() - textHeight) / 2;
        leftTip = findViewById(R.id.index_iv_left_tip);
        // The cast requires both tips to sit inside a RelativeLayout. Moving them under another
        // parent in the layout would throw a ClassCastException here.
        RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams) leftTip.getLayoutParams();
        tipParams.topMargin = marginTop;
        leftTip.setLayoutParams(tipParams);

        rightTip = findViewById(R.id.index_iv_right_tip);
        tipParams = (RelativeLayout.LayoutParams) rightTip.getLayoutParams();
        tipParams.topMargin = marginTop;
        rightTip.setLayoutParams(tipParams);
        findViewById(R.id.index_topbar_title).setOnClickListener(new AppInfoTapListener(this));
    }

    /**
     * 初始化公告栏
     */
    final void initNoticeView() {
        ImageView anim = (ImageView) findViewById(R.id.index_iv_notice);
        anim.setImageResource(R.drawable.anim_bookshelf_noti);
        // The cast requires the anim_bookshelf_noti resource to be an AnimationDrawable. The
        // animation starts at once and keeps running while the bar is hidden.
        AnimationDrawable drawable = (AnimationDrawable) anim.getDrawable();
        drawable.start();

        noticeView = findViewById(R.id.index_v_notice);
        noticeText = (AutoTextView) findViewById(R.id.at_notice);
        // The notice bar starts hidden; showNoticeAds shows it when notice ads arrive.
        noticeView.setVisibility(View.GONE);
    }

    /**
     * 初始化侧边栏抽屉菜单
     */
    final void initSlidingMenu() {
        slidingMenu.setMode(2);
        slidingMenu.setBehindOffset(getResources().getDimensionPixelOffset(R.dimen.rv4_left_slide_frame_offset));
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setShadowWidth(20);

        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setTouchModeBehind(1);
        slidingMenu.setRightMenuOffset(0);
        slidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);

        slidingMenu.setSecondaryOnOpenListner(new MenuOpenListener(this));
        slidingMenu.setOnClosedListener(new MenuClosedListener(this));
        slidingMenu.setStartScrollListener(new ShelfPageScrollListener(this));
        leftMenuFragment = new LeftMenuFragment();
        rightMenuFragment = new RightMenuFragment();
        // commitAllowingStateLoss lets these commits run even after onSaveInstanceState without
        // throwing. The change can then be lost if the state is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.leftMenu, leftMenuFragment)
                .commitAllowingStateLoss();

        getSupportFragmentManager().beginTransaction().replace(R.id.rightMenu, rightMenuFragment)
                .commitAllowingStateLoss();
    }

    /**
     * 刷新顶部菜单的提示图标
     */
    final void refreshTopBarTips() {
        // Does nothing in edit mode, where enterEditMode hides both tips. They show again only
        // when this runs after edit mode has ended.
        if (ready && !editMode) {
            leftTip.setVisibility(BookOpenAnimator.hasMsgRedDot() ? View.VISIBLE : View.GONE);
            rightTip.setVisibility(BookOpenAnimator.hasFreeChannelRedDot() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 初始化书架底部更多菜单的处理逻辑
     */
    final void initOptionMenu() {
        optionMenu = new ShelfOptionMenuView(this);

        // The option menu is added as the last child, pinned to the bottom, with its height
        // wrapped to its content.
        FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fparams.gravity = Gravity.BOTTOM;
        shelfLayout.addView(optionMenu, shelfLayout.getChildCount(), fparams);
        optionMenu.setOptionMenuListener(new ShelfOptionMenuCallback(this));
    }

    /**
     * 初始化书架分类布局视图
     */
    final void initShelfGroupView() {
        // The group overlay starts hidden and is added full size as the last child, so when shown
        // it covers the grid.
        groupLayout = new ShelfGroupLayout(this);
        groupLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        shelfLayout.addView(groupLayout, shelfLayout.getChildCount(), fparams);
        groupLayout.setOnItemLongClickListener(itemLongClickListener);
        groupLayout.setOnItemClickListener(itemClickListener);
        groupLayout.setBookshelfItemDragListener(dragListener);
        groupLayout.setShelfGroupLayoutListener(new ShelfGroupCallback(this));
    }

    /**
     * 底部菜单显示时刷新它
     */
    final void refreshBottomMenu() {
        if (bottomMenu != null && bottomMenu.isShowing()) {
            bottomMenu.refresh();
        }
    }

    /**
     * 刷新书架页数据
     */
    final void refreshShelfData() {
        // Copies the repository list into shelfItems and hands it to the adapter. A null or empty
        // result gives an empty shelf.
        if (!ready) {
            return;
        }
        dismissLoading();
        List<ListItem> results = bookRepository.getShelfItems();
        shelfItems.clear();
        if (results != null && !results.isEmpty()) {
            shelfItems.addAll(results);
        }
        adapter.setShelfItems(shelfItems, editMode);

        if (groupLayout.isShowing()) {
            // contains and indexOf use equals. A group that has left the shelf closes the overlay;
            // otherwise the matching object now in the list is reopened, so the overlay shows its
            // current contents.
            if (!shelfItems.contains(groupLayout.getShelfGroup())) {
                groupLayout.hide();
            } else {
                ShelfGroup group = (ShelfGroup) shelfItems.get(shelfItems.indexOf(groupLayout.getShelfGroup()));
                openShelfGroup(group);
            }
        }

        // ShelfRefresher is started once, after the first data load that passes the ready check.
        if (firstLoad) {
            ShelfRefresher.start();
            firstLoad = false;
        }
    }

    void handleNewIntent(Intent intent) {
        // Intents that arrive before ready are dropped. Otherwise IntentRunnable handles them 260
        // ms later on the handler.
        if (ready) {
            handler.postDelayed(new IntentRunnable(this, intent), 260L);
        }
    }

    /**
     * 广告弹窗
     * @param generalizeAd 广告数据
     */
    public void showPopupAd(GeneralizeAd generalizeAd) {
        // pendingAd is stored before the bitmap check, so when the image is not on disk yet,
        // onImageLoaded can call back here with the same ad once its bitmap arrives.
        pendingAd = generalizeAd;
        // Only ads whose source is DM become a popup; others are stored in pendingAd and nothing
        // is shown.
        if ("DM".equals(generalizeAd.getSource())) { // 直接图片处理
            Bitmap bitmap = null;
            bitmap = GeneralizeManager.getInstance().decodeDiskBitmap(generalizeAd.getAppName(), GlobalApp.getInstance().getScreenWidth(), -1);
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            // An open custom dialog is dismissed and replaced by the popup, so only one dialog is
            // tracked in currentDialog.
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = new PopupDialog(this, this);
            currentDialog.setOnDismissListener(new PopupDismissListener(this, bitmap));
            ImageView alertImage = (ImageView) currentDialog.findViewById(R.id.alert_image_view);
            // The image view's height is set to the decoded bitmap's height, and the bitmap is
            // decoded at screen width.
            alertImage.getLayoutParams().height = bitmap.getHeight();
            alertImage.setImageBitmap(bitmap);
            currentDialog.findViewById(R.id.alert_right_btn).setOnClickListener(new PopupRightButtonListener(this));
            alertImage.setOnClickListener(new PopupImageClickListener(this));
            currentDialog.findViewById(R.id.alert_left_btn).setOnClickListener(new PopupLeftButtonListener(this));
            // The show is reported under position 9, the same position that onAdsLoaded sends to
            // this method.
            GeneralizeManager.getInstance().reportShow(9, generalizeAd.getTitle());
            currentDialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeRunnable is posted 300 ms after delayMs, later than initRunnable's own delay. So
        // on first launch it is queued to run after initialization.
        handler.postDelayed(resumeRunnable, delayMs + 300L);

        // 统一启动某些消息的处理
        MessageCenter.sendDelayed(Message.obtain(null, 4215), 200L);
    }

    private Runnable resumeRunnable = new ResumeRunnable(this);

    /**
     * 获取书架中某个书籍在视图中的ItemView
     * @param item 书籍
     * @return BookshelfItemView
     */
    public BookshelfItemView findShelfItemView(ListItem item) {
        if (!ready) {
            return null;
        }
        // Looks in the grid first and falls back to the group overlay. Returns null when neither
        // shows the item or the activity is not ready.
        BookshelfItemView view = gridView.getChildView(item);
        if (view == null) {
            view = groupLayout.getItemView(item);
        }
        return view;
    }

    /**
     * 滚动到书架页顶部
     */
    public void scrollToTop() {
        // Scrolls whichever view the user sees: the open group overlay, or else the grid.
        if (groupLayout != null && groupLayout.isShowing()) {
            groupLayout.scrollToTop();
        } else if (gridView != null){
            gridView.setSelection(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {

        // Cleared first, so static helpers called during teardown get their fallback values
        // instead of reaching this activity.
        instance = null;

        // Removes every pending runnable and message on this handler, including initRunnable and
        // resumeRunnable if they have not run yet.
        handler.removeCallbacksAndMessages(null);
        MessageCenter.removeHandler(handler);
        GeneralizeManager.getInstance().cancelRequest(generalizeTag);
        GeneralizeManager.getInstance().removeListener(this);

        unbindDownloadService();
        AppDataSync.release();

        // The receivers are null-checked because this method does not register them.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        if (netStateReceiver != null)
            unregisterReceiver(netStateReceiver);

        ExitAlertThread.getInstance().release();

        if (shelfHelper != null) {
            shelfHelper.release();
            shelfHelper = null;
        }
        if (bottomMenu != null) {
            bottomMenu.destroy();
            bottomMenu = null;
        }

        // Each view is released and then set to null.
        if (shelfLayout != null) {
            shelfLayout.release();
            shelfLayout = null;
        }
        if (gridView != null) {
            gridView.onDestroy();
            gridView = null;
        }
        if (groupLayout != null) {
            groupLayout.release();
            groupLayout = null;
        }

        CoverHelper.clear();
        // Clears the ad item held by the shared BookshelfManager, so a later shelf does not see
        // this screen's ad.
        BookshelfManager.getInstance().setGeneralizeItem((GeneralizeItem) null);
        GeneralizeActivityManager.getInstance().unregister(this);

        super.onDestroy();
        GlobalApp.getInstance().exitApp();
        System.gc();
        System.gc();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key goes to the right menu first, then the left menu. When neither is open and
        // edit mode is off, it toggles the option menu, and in that branch the event still goes to
        // super.
        if (ready && keyCode == KeyEvent.KEYCODE_MENU) {
            if (slidingMenu.isSecondaryMenuShowing()) {
                return rightMenuFragment.handleKeyUp(keyCode, event);
            } else if (slidingMenu.isMenuShowing()) {
                return leftMenuFragment.handleKeyUp(keyCode, event);
            } else if (ready && !editMode) {
                optionMenu.toggleMenu();
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A down touch outside an open option or order menu closes both menus. It returns false
        // without calling super, so the tap never reaches the view hierarchy.
        if (ready && event.getAction() == MotionEvent.ACTION_DOWN &&
                optionMenu.getVisibility() == View.VISIBLE &&
                (optionMenu.isMenuVisible() || optionMenu.isOrderMenuVisible()) && !optionMenu.isTouchInside(event)) {
            optionMenu.closeAll();
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (!ready) {
            return;
        }

        switch (v.getId()) {
            case R.id.index_topbar_menu_left_tv:
                // In edit mode the left text toggles between selecting every book and selecting
                // none. Otherwise it opens or closes the left menu.
                if (editMode) {
                    if (isAllSelected()) {
                        deselectAllBooks();
                    } else {
                        selectAllBooks();
                    }
                } else {
                    if (!slidingMenu.isMenuShowing()) {
                        slidingMenu.showMenu();
                    } else {
                        slidingMenu.showContent();
                    }
                }
                break;
            case R.id.index_topbar_menu_right_tv:
                // In edit mode the right text acts as Finish and leaves edit mode. Otherwise it
                // opens or closes the right menu.
                if (!editMode) {
                    if (!slidingMenu.isSecondaryMenuShowing()) {
                        slidingMenu.showSecondaryMenu();
                    } else {
                        slidingMenu.showContent();
                    }
                } else {
                    exitEditMode();
                }
                break;
        }
    }

    /**
     * 2G网络下载提示
     */
    final void showDownloadWarning() {
        // Any open custom dialog is dismissed before the warning takes its place in currentDialog.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;

        // DownloadWarningListener receives the choice between the check-download button and
        // cancel.
        BaseAlertDialog warningDialog = new BaseAlertDialog(this, new DownloadWarningListener(this));
        currentDialog = warningDialog;
        warningDialog.setMessage(R.string.download_in_2g_tips);
        warningDialog.setPositiveButton(R.string.txt_check_download);
        warningDialog.setNegativeButton(R.string.cancel);
        currentDialog.show();
    }

    public void toggleMenu() {
        slidingMenu.toggle();
    }

    private ProgressDialog loadingDialog;

    final void showLoading(String message) {
        // Only one progress dialog at a time: while one shows, a new message is ignored and the
        // old text stays. It is indeterminate and cannot be cancelled, so only dismissLoading
        // closes it.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(this, null, message, true, false);
        }
    }

    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The reference is set to null even when no dialog was showing, so the next showLoading
        // always creates a new one.
        loadingDialog = null;
    }

    /**
     * 关闭夜间模式
     */
    final void toLight() {
        ReadSettings.clearStyleSwitch();
    }

    /**
     * 对中文在线的书籍上报并交给SharePanel处理
     * @param book 书籍
     */
    void shareBook(ShelfItemBook book) {
        // Only Type_IxneRen books are reported and opened. Other types do nothing. The
        // SharePanel is created lazily on first use.
        if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
            ReportManager.report("2008", "2-8", null);
            if (sharePanel == null) {
                sharePanel = new SharePanel(this);
            }
            sharePanel.open(book, null, snsPostListener);
        }
    }

    /**
     * 启动编辑模式
     */
    public void enterEditMode() {
        // Locks sliding, hides the option menu, the tips and the title button, switches the
        // adapter and the group to select mode, and disables pull-to-refresh. exitEditMode undoes
        // each of these except the two tips.
        if (!ready) {
            return;
        }
        editMode = true;
        slidingMenu.setSlidingEnabled(false);
        optionMenu.setVisibility(View.GONE);
        adapter.setSelectMode(editMode);
        groupLayout.setSelectMode(editMode);
        updateSelectButton();
        leftMenuText.setCompoundDrawables(null, null, null, null);
        leftTip.setVisibility(View.GONE);
        // The right text becomes Finish, and onClick then routes it to exitEditMode.
        rightMenuText.setText(R.string.finish);
        titleRightButton.setVisibility(View.GONE);
        rightTip.setVisibility(View.GONE);
        refreshGrid.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void updateSelectButton() {
        if (ready) {
            // The label is Cancel when everything is already selected and Select all otherwise,
            // matching what the left text's click will do.
            if (isAllSelected()) {
                leftMenuText.setText(R.string.cancel);
            } else {
                leftMenuText.setText(R.string.select_all);
            }
        }
    }

    /**
     * True when every ShelfItemBook in shelfItems is in the BookOpenAnimator set. Other item types
     * are skipped, so a shelf with no books counts as all selected.
     */
    private boolean isAllSelected() {
        boolean isAllSelected = true;
        synchronized (shelfItems) {
            for (ListItem item : shelfItems) {
                if (item instanceof ShelfItemBook && !BookOpenAnimator.containsBook((ShelfItemBook) item)) {
                    isAllSelected = false;
                    break;
                }
            }
            return isAllSelected;
        }
    }

    private void selectAllBooks() {
        if (!ready) {
            return;
        }
        synchronized (shelfItems) {
            for (ListItem item : shelfItems) {
                // Adds each top-level book that is not yet selected, so books already in the set
                // are not added twice.
                if (item instanceof ShelfItemBook && !BookOpenAnimator.containsBook((ShelfItemBook) item)) {
                    BookOpenAnimator.addBook((ShelfItemBook) item);
                }
            }
            // The label, grid and bottom menu are refreshed once, after the loop rather than for
            // each book.
            updateSelectButton();
            adapter.notifyDataSetChanged();
            refreshBottomMenu();
        }
    }

    private void deselectAllBooks() {
        if (!ready) {
            return;
        }
        synchronized (shelfItems) {
            for (ListItem item : shelfItems) {
                // Removes only books that are in the set, leaving any selected entry not in
                // shelfItems untouched.
                if (item instanceof ShelfItemBook && BookOpenAnimator.containsBook((ShelfItemBook) item)) {
                    BookOpenAnimator.removeBook((ShelfItemBook) item);
                }
            }
            updateSelectButton();
            adapter.notifyDataSetChanged();
            refreshBottomMenu();
        }
    }

    /**
     * 书籍点击操作
     * @param book 书籍
     * @param itemView ItemView
     */
    void onBookItemClick(ShelfItemBook book, BookshelfItemView itemView) {
        if (editMode) {// 进入编辑模式里面，点击不同操作
            // In edit mode a tap toggles the book's selection. added records the new state for the
            // group overlay.
            boolean added = true;
            if (BookOpenAnimator.containsBook(book)) {
                BookOpenAnimator.removeBook(book);
                added = false;
            } else {
                BookOpenAnimator.addBook(book);
            }

            itemView.refresh();
            // While the group overlay shows, the overlay is told of the change and the grid is
            // redrawn. The select-all label is updated only when the overlay is closed.
            if (groupLayout.isShowing()) {
                groupLayout.onItemStateChanged(book, added);
                adapter.notifyDataSetChanged();
            } else {
                updateSelectButton();
            }

            refreshBottomMenu();
            return;
        }

        // The checks run in order: repository info first, then a Txt book whose file is missing,
        // else shelfHelper opens the book. A Txt book that has repository info gets the expiry
        // dialog.
        BookInfoMesg bookInfoMesg = bookRepository.getBookInfoMesg(book.getBookId());
        if (bookInfoMesg != null) { // 过期的书
            showExpiredBookDialog(book, bookInfoMesg);
            return;
        } else if (book.getBookType() == IBookbase.BookType.Type_Txt
                && !BookFileUtil.exists(book.getBookId())) {
            showBookDialog(book);
        } else {
            shelfHelper.openBook(book);
        }
    }

    /**
     * 显示书籍对话框
     * @param book 书籍
     */
    private void showBookDialog(ShelfItemBook book) {
        currentDialog = new TxtBookDialog(this, book);
        currentDialog.show();
    }

    /**
     * 过期书处理
     * @param book 书籍
     * @param bookInfoMesg 书籍描述信息
     */
    private void showExpiredBookDialog(ShelfItemBook book, BookInfoMesg bookInfoMesg) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;

        // ExpiredBookListener gets the book and its info, so it can handle both the
        // pay-and-download button and the continue-reading button.
        BaseAlertDialog dialog = new BaseAlertDialog(this, new ExpiredBookListener(this, bookInfoMesg, book));
        currentDialog = dialog;
        dialog.setMessage(getString(R.string.txt_expire_tips, bookInfoMesg.copyRightTime));
        dialog.setPositiveButton(getResources().getString(R.string.txt_payAndDownload));
        dialog.setNegativeButton(getResources().getString(R.string.txt_continue_read));
        currentDialog.show();
    }

    final void showBottomMenu() {
        if (ready && editMode) {
            // Created on first use and added as the last child, pinned to the bottom. Later calls
            // reuse the same view.
            if (bottomMenu == null) {
                bottomMenu = new ShelfBottomMenu(this, new BottomMenuListener(this));

                FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                fparams.gravity = Gravity.BOTTOM;
                shelfLayout.addView(bottomMenu, shelfLayout.getChildCount(), fparams);
            }

            if (!bottomMenu.isShowing()) {
                bottomMenu.show();
            }
            // Refreshed on every call, even when it was already showing.
            bottomMenu.refresh();
        }
    }

    final void closeBottomMenu() {
        if (ready && bottomMenu != null && bottomMenu.isShowing()) {
            bottomMenu.hide();
        }
    }

    void openShelfGroup(ShelfGroup group) {
        if (!ready) {
            return;
        }
        // Passes editMode, so the group opens with its selection state matching the grid.
        groupLayout.showGroup(group, editMode);
    }

    private void exitEditMode() {
        if (!ready) {
            return;
        }
        editMode = false;
        Drawable drawable = getResources().getDrawable(R.drawable.rv4_main_left_slide_selector);
        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds must be set
        // to the intrinsic size or the icon would not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        leftMenuText.setCompoundDrawables(drawable, null, null, null);
        leftMenuText.setText("");
        rightMenuText.setText(R.string.library);
        titleRightButton.setVisibility(View.VISIBLE);
        slidingMenu.setSlidingEnabled(true);
        // The selection is cleared before the adapter is reset, so no book is drawn as selected
        // after edit mode ends.
        BookOpenAnimator.clearBooks();
        adapter.setShelfItems(shelfItems, editMode);
        groupLayout.setSelectMode(editMode);
        closeBottomMenu();
        optionMenu.setVisibility(View.VISIBLE);
        refreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onBackPressed() {
        if (!ready) {
            super.onBackPressed();
            return;
        }

        // Back closes the first open layer in this order: popup window, custom dialog, group
        // overlay, option menus. Only when none is open does it reach edit mode or exit.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        } else if (groupLayout.isShowing()) {
            groupLayout.hide();
        } else if (optionMenu.getVisibility() == View.VISIBLE && (optionMenu.isMenuVisible() || optionMenu.isOrderMenuVisible())) {
            optionMenu.closeAll();
        } else {
            // The selection is cleared on this path even outside edit mode.
            BookOpenAnimator.clearBooks();
            if (editMode) {
                exitEditMode();
            } else {
                ExitAlertItem item = ExitAlertThread.getInstance().getExitAlert();
                // When an exit alert is available, it is shown on every such back press instead of
                // the double-press exit.
                if (item != null) {
                    new ExitAlertDialog(this, item).show();
                } else {
                    long now = System.currentTimeMillis();
                    // 两秒内再次按返回键才退出
                    if (lastBackPressTime + 2000L > now) {
                        lastBackPressTime = 0L;
                        ToastUtil.cancel();
                        super.onBackPressed();
                    } else {
                        lastBackPressTime = now;
                        ToastUtil.show(this, getResources().getString(R.string.txt_agin_exit_app));
                    }
                }
            }
        }
    }

    /**
     * 刷新图书数据
     */
    private void reloadShelf() {
        // Ends loading, clears the selection, leaves edit mode and closes any group before
        // reloading. getShelfItems must not return null here, because addAll would throw.
        dismissLoading();
        BookOpenAnimator.clearBooks();
        exitEditMode();
        if (groupLayout.isShowing()) { // 关闭分组页面
            groupLayout.hide();
        }

        shelfItems.clear();
        shelfItems.addAll(bookRepository.getShelfItems());
        adapter.setShelfItems(shelfItems, editMode);
    }

    /**
     * 广告加载后，处理公告栏的广告
     * @param generalizeAds 广告数据列表
     */
    private void showNoticeAds(List<GeneralizeAd> generalizeAds) {
        if (!ready || generalizeAds == null || generalizeAds.isEmpty()) {
            noticeView.setVisibility(View.GONE);
            return;
        }

        List<GeneralizeAd> noticeAds = new ArrayList<GeneralizeAd>();
        for (GeneralizeAd itemAd : generalizeAds) {
            // Only DM ads go to the notice bar. Each one is reported under its own position.
            if ("DM".equals(itemAd.getSource())) {
                // 直接图片广告处理
                noticeAds.add(itemAd);
                GeneralizeManager.getInstance().reportShow(itemAd.getPosition(), itemAd.getTitle());
            }
        }
        // The list the caller passed in is emptied after the DM ads are copied out.
        generalizeAds.clear();
        noticeText.setData(noticeAds);
        // The bar is shown whenever ready and the input was non-empty, even when no ad was DM and
        // noticeAds is empty.
        noticeView.setVisibility(View.VISIBLE);
    }

    /**
     * 广告事件数据处理
     */
    private void handleAdEvent(GeneralizeAd ad) {
        if (ad == null || !ad.isDmSource()) {
            return;
        }
        // Locks shelfItems, so the removal and insertion below do not interleave with the
        // selection helpers, which also lock it.
        synchronized(shelfItems) {
            GeneralizeItem gitem = GeneralizeItem.fromAdData(ad);
            if (gitem != null) {
                // The repository always receives the new item. While a drag is in progress, the
                // grid list is left as it is and picks up the item on a later refresh.
                bookRepository.setGeneralizeItem(gitem);
                if (!shelfLayout.isDragging()) {
                    for (ListItem item : shelfItems) {
                        // Removes at most one item of type GeneralizeItem before inserting the new
                        // one at index 0. The loop stops right after the remove, so iteration
                        // never continues over the changed list.
                        if (item instanceof GeneralizeItem) {
                            shelfItems.remove(item);
                            break;
                        }
                    }
                    // Inserted at index 0, so the ad item is first in the grid.
                    shelfItems.add(0, gitem);
                    adapter.setShelfItems(shelfItems, editMode);
                }

                // The show is reported under position 6 even while dragging, when the grid has not
                // been updated.
                GeneralizeManager.getInstance().reportShow(6, ad.getTitle());
            }
        }
    }

    /**
     * 下载服务完成了下载任务
     * @param itemCode 书ID
     * @param bookName 书名
     */
    private void onDownloadFinished(String itemCode, String bookName) {
        LogUtils.info("DownloadService", "finish download task ok:" + itemCode + "," + bookName);
        // The toast is shown before the ready check, so it appears even when the shelf cannot be
        // redrawn.
        ToastUtil.show(getString(R.string.txt_book_download_finish, bookName));
        if (!ready) {
            return;
        }
        if (!shelfLayout.isDragging()) {
            adapter.notifyDataSetChanged();
            if (groupLayout.isShowing()) {
                groupLayout.refresh();
            }
        }
    }

    @Override
    public void onImageLoaded(String type, Bitmap bitmap) {
        // Runs for any image the manager loads; only the image named by pendingAd's app name
        // brings up the popup. The bitmap passed in is recycled, and showPopupAd decodes its own
        // copy from disk.
        if (!isFinishing() && !TextUtils.isEmpty(type) && bitmap != null && pendingAd != null && type.equals(pendingAd.getAppName())) {
            bitmap.recycle();
            showPopupAd(pendingAd);
        }
    }

    @Override
    public void onAdsLoaded(String requestTag, int type, List<GeneralizeAd> adItems) {
        // Results are ignored while finishing, when no request tag exists, for another request's
        // tag, or for an empty list.
        if (!isFinishing() && !TextUtils.isEmpty(generalizeTag) && generalizeTag.equals(requestTag) && adItems != null && !adItems.isEmpty()) {
            switch (type) {
                case 4:
                    showNoticeAds(adItems);
                    break;

                case 6:
                    // Types 6 and 9 use only the first ad in the list; type 4 passes the whole
                    // list to the notice bar.
                    handleAdEvent(adItems.get(0));
                    break;

                case 9:
                    showPopupAd(adItems.get(0));
                    break;

                default:
                    break;
            }
        }
    }
}
