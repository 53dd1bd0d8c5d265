package com.ixneren.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixneren.readerapi.network.UrlManager;

/**
 * 打开应用内的网页：书城、详情、评论、充值、个人中心等都是CommonWebActivity或CommonCommentActivity
 */
public class WebPageLauncher {

    /**
     * 打开一个地址：http地址在应用内的网页打开，其它地址交给能处理它的界面
     */
    public static void openUrl(Context context, String url) {
        // A context that is not an activity (the application) needs a new task.
        Intent intent = UrlUtils.getStartByUrl(context, url, !(context instanceof Activity));
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * This builds a plain web page intent; no task flag is added here.
     */
    public static Intent createIntent(Context context, String uri, String title) {
        return CommonWebActivity.createIntent(context, uri, title);
    }

    /**
     * This version does not finish the current page and uses no refresh tag.
     */
    public static void openWebPage(Context context, String url) {
        openWebPage(context, url, false, null);
    }

    /**
     * @param finish 打开后关闭当前页面
     * @param refreshTag 不为空时新页面关闭后刷新当前页面
     */
    public static void openWebPage(Context context, String url, boolean finish, String refreshTag) {
        // Only a null tag picks the intent without one.
        Intent intent = refreshTag == null ? CommonWebActivity.createIntent(context, url, null)
                : CommonWebActivity.createIntent(context, url, null, refreshTag);
        start(context, intent, finish);
    }

    /**
     * 新窗口打开页面
     * @param finish 打开后关闭当前页面
     */
    public static void openWindow(Context context, String url, String title, boolean finish) {
        start(context, CommonWebActivity.createIntent(context, url, title), finish);
    }

    /**
     * 新窗口打开页面，新页面关闭后刷新当前页面
     */
    public static void openPassiveRefreshWindow(Context context, String url, String title, String refreshTag) {
        start(context, CommonWebActivity.createIntent(context, url, title, refreshTag), false);
    }

    /**
     * 书的评论列表
     */
    public static void openCommentScreen(Context context, String bookId, int commentNum, String bookName, String coverUrl,
                                         String bookType, String author, String bookNum, boolean fromWeb) {
        // The page is built from the book id alone, with score -1 and no permission flags or tips.
        openCommentPage(context, bookId, -1, UrlManager.getBookCommentUrl(bookId), null, null, null, null, fromWeb);
    }

    /**
     * 评论页：权限为"0"时不能发表评论，提示对应的文字
     */
    public static void openCommentPage(Context context, String bookId, int myScore, String startUrl, String isUserPermit,
                                       String userTip, String isBookPermit, String bookTip, boolean fromWeb) {
        start(context, CommonCommentActivity.createIntent(context, bookId, myScore, startUrl, isUserPermit, userTip,
                isBookPermit, bookTip, fromWeb), false);
    }

    /**
     * 包月专区
     */
    public static void openMonthlyZone(Context context, String data, boolean newWindow) {
        // This always opens the monthly address, the same way as openWebPage.
        openWebPage(context, UrlManager.getMonthlyUrl());
    }

    /**
     * 充值、购买页面
     */
    public static void openPayPage(Context context, String url, String title) {
        start(context, CommonWebActivity.createIntent(context, url, title), false);
    }

    /**
     * 个人中心，url为空时打开默认的个人中心地址
     */
    public static void openAccountCenter(Context context, String url) {
        // A null or empty url falls back to the default address.
        openWebPage(context, TextUtils.isEmpty(url) ? UrlManager.getAccountCenterUrl() : url);
    }

    public static void openSearch(Context context) {
        openWebPage(context, UrlManager.getSearchUrl());
    }

    /**
     * 礼包书的id就是它的页面地址
     */
    public static void openGiftBook(Context context, String bookId) {
        // This goes through openUrl, so an id that is not http is handed to an in-app handler or
        // dropped.
        openUrl(context, bookId);
    }

    /**
     * 购买页面，从Activity打开时以requestCode等待结果
     */
    public static void open(Context context, String url, String title, int requestCode) {
        Intent intent = CommonWebActivity.createIntent(context, url, title);
        // Only an activity can receive a result. From any other context the page starts in a new
        // task and no result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            start(context, intent, false);
        }
    }

    private static void start(Context context, Intent intent, boolean finish) {
        // Starting an activity from a context that is not an activity needs a new task, or Android
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Only an activity is finished, and never IndexActivity, so the shelf stays underneath.
        if (finish && context instanceof Activity && !(context instanceof IndexActivity)) {
            ((Activity) context).finish();
        }
    }
}
