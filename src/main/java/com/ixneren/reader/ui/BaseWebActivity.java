package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixneren.reader.ui.view.WebViewController;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.MessageCenter;

/**
 * 网页界面的基类：url和标题从Intent中取，收MessageCenter的消息，返回键先在网页里后退
 */
public abstract class BaseWebActivity extends AnalyticsSupportedActivity implements WebViewController.Callback {

    static final String EXTRA_URL = "web_url";
    static final String EXTRA_TITLE = "web_title";
    static final String EXTRA_REFRESH_TAG = "refresh_tag";

    protected WebViewController webViewController;
    protected TextView titleView;
    protected String url;
    private String title;
    private String refreshTag;

    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseWebActivity.this.handleMessage(msg);
        }
    };

    /**
     * A null or empty title lets the page's own title show through onTitleChanged.
     */
    public static Intent createIntent(Context context, Class<?> cls, String url, String title) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    /**
     * @param refreshTag 这个页面关闭时，打开它的页面中带同一个标记的网页刷新
     */
    public static Intent createIntentWithRefresh(Context context, Class<?> cls, String url, String title, String refreshTag) {
        Intent intent = createIntent(context, cls, url, title);
        intent.putExtra(EXTRA_REFRESH_TAG, refreshTag);
        return intent;
    }

    /**
     * webViewController取到后调用
     */
    protected void initWebView() {
        // Registered here and removed in onDestroy; this must run only after webViewController is
        // set.
        MessageCenter.addHandler(messageHandler);
        webViewController.setWebViewCallback(this);
        webViewController.getWebView().attachLayoutListener();
    }

    /**
     * webViewController must already exist, because loadUrl is called on it. titleView may still
     * be null.
     */
    protected void handleIntent(Intent intent) {
        url = intent.getStringExtra(EXTRA_URL);
        title = intent.getStringExtra(EXTRA_TITLE);
        refreshTag = intent.getStringExtra(EXTRA_REFRESH_TAG);
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        webViewController.loadUrl(url);
    }

    protected void reportPageView() {
        ReportManager.report("2008", "2-11", url);
    }

    /**
     * MessageCenter的消息
     */
    protected void handleMessage(Message msg) {
    }

    @Override
    public void onTitleChanged(String pageTitle) {
        // A title given by the opener stays; otherwise the page's own title is shown.
        if (titleView != null && TextUtils.isEmpty(title)) {
            titleView.setText(pageTitle);
        }
    }

    @Override
    public void onBackRequested() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first goes back in the page history. The activity closes only when handleBack
        // returns false or there is no controller.
        if (webViewController != null && webViewController.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // This page's handler is removed before the refresh message is sent.
        MessageCenter.removeHandler(messageHandler);
        // Sent only when the opener used createIntentWithRefresh; the tag travels as the message's
        // obj.
        if (refreshTag != null) {
            MessageCenter.sendMessage(Message.obtain(null, 4111, refreshTag));
        }
        super.onDestroy();
    }
}
