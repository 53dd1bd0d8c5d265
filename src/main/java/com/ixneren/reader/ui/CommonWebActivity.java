/*
 * Displays a general web page whose URL and title come from the intent, which the base class
 * handles through handleIntent on create and again in onNewIntent. The top-bar buttons go back,
 * open the home screen or open search. When launched from a push, the push id is read from the
 * URL's "pushid" query parameter and reported. handleMessage consumes three message codes and
 * passes every other message to the base class.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.report.ReportManager;
import com.wuye.singlebook.R;

/**
 * 描述：一般网页
 */
public class CommonWebActivity extends BaseWebActivity implements View.OnClickListener {

    public static Intent createIntent(Context context, String url, String title) {
        return createIntent(context, CommonWebActivity.class, url, title);
    }

    public static Intent createIntent(Context context, String url, String title, String refreshTag) {
        return createIntentWithRefresh(context, CommonWebActivity.class, url, title, refreshTag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rv3_common_webview_act);
        // The controller is assigned before initWebView, which works on it.
        this.webViewController = (WebViewController) findViewById(R.id.web_view);

        findViewById(R.id.title_left_imagebutton).setOnClickListener(this);
        findViewById(R.id.topbar_home).setOnClickListener(this);
        findViewById(R.id.topbar_search).setOnClickListener(this);

        initWebView();

        titleView = (TextView)findViewById(R.id.txt_title);

        handleIntent(getIntent());

        boolean isPush = getIntent().getBooleanExtra("extra_is_push", false);
        if (isPush) {
            try {
                // Any exception from parsing the URL or from reporting is caught, so a bad push
                // URL cannot stop the page from opening.
                Uri uri = Uri.parse(url);
                String pushId = uri.getQueryParameter("pushid");
                ReportManager.report("2008", "2-10", pushId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_imagebutton:
                onBackPressed();
                break;
            case R.id.topbar_home:
                reportPageView();
                startActivity(IndexActivity.createIntent(this));
                break;
            case R.id.topbar_search:
                WebPageLauncher.openSearch(this);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent calls in step with the intent just
        // handled.
        setIntent(intent);

        handleIntent(intent);
    }


    @Override
    protected void handleMessage(Message msg) {
        // Starts true, and each branch that leaves a message unconsumed sets it false so the base
        // class still receives that message.
        boolean isHandle = true;
        switch (msg.what) {
            case 4107:
                // The account page is reloaded with the flag set only when the last loaded URL is
                // the account info page. Otherwise the message goes to the base class.
                if (UrlManager.isAccountInfoUrl(webViewController.getLastUrl())) {
                    webViewController.postLoadUrlWithFlag(UrlManager.getAccountInfoUrl(), true);
                } else {
                    isHandle = false;
                }
                break;
            case 4221:
                // equals is called on the constant, so a null obj is passed on to the base class
                // rather than throwing.
                if ("login".equals(msg.obj)) {
                    finish();
                } else {
                    isHandle = false;
                }
                break;
            case 4224:
                // jsClosePay: the pay page closes.
                finish();
                break;
            default:
                isHandle = false;
                break;
        }
        if (!isHandle) {
            super.handleMessage(msg);
        }

    }


}
