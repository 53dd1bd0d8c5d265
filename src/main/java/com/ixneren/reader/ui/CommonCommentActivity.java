/*
 * Shows a book's comment web page and controls a button that opens the page for writing a new
 * comment. Launch data travels as intent extras built by createIntent and read back in onCreate.
 * onCreate wires the views before loading the start URL, since loadUrl needs the web view
 * controller that initViews assigns. The two permit flags and their tip texts decide in onClick
 * whether the button shows a toast or opens the compose page. onResume prompts with a hint dialog
 * whenever the user is not logged in.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.reader.ui.widget.ShelfHintDialog;
import com.ixneren.readerapi.account.AccountWorker;
import com.ixneren.readerapi.network.UrlManager;
import com.wuye.singlebook.R;

public class CommonCommentActivity extends BaseWebActivity implements View.OnClickListener {
    private int myScore;
    private boolean isUserPermit;
    private boolean isBookPermit;
    private String bookId;
    private String userTip;
    private String bookTip;
    private boolean fromWeb;
    private ShelfHintDialog hintDialog;

    /**
     * The permit flags are passed as strings, and onCreate treats only the exact value "0" as a
     * denial.
     */
    public static Intent createIntent(Context context,String bookId,int myScore,String startUrl,String isUserPermit,
                                      String userTip,String isBookPermit,String bookTip,boolean fromWeb) {
        Intent intent = new Intent(context, CommonCommentActivity.class);
        Log.d("URL","" + startUrl);
        intent.putExtra("start_url", startUrl);
        intent.putExtra("bookId",bookId);
        intent.putExtra("my_score",myScore);
        intent.putExtra("user_tip",userTip);
        intent.putExtra("book_tip",bookTip);
        intent.putExtra("is_user_permit",isUserPermit);
        intent.putExtra("is_book_permit",isBookPermit);
        intent.putExtra("from_web",fromWeb);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rv3_common_comment_layout);

        url = getIntent().getStringExtra("start_url");
        // A missing extra yields -1.
        myScore = getIntent().getIntExtra("my_score",-1);
        bookId = getIntent().getStringExtra("bookId");
        userTip = getIntent().getStringExtra("user_tip");
        bookTip = getIntent().getStringExtra("book_tip");
        String userPermit = getIntent().getStringExtra("is_user_permit");
        // Null or any value other than "0" permits: "1" or "" both give true, and only "0" gives
        // false.
        isUserPermit = userPermit == null || !userPermit.equals("0");
        String bookPermit = getIntent().getStringExtra("is_book_permit");
        isBookPermit = bookPermit == null || !bookPermit.equals("0");
        fromWeb = getIntent().getBooleanExtra("from_web",false);
        initViews();
        AccountWorker.getInstance().requestSync();
        webViewController.loadUrl(url);
    }

    @Override
    protected void handleMessage(Message msg) {
        // Only these two message codes are handled here, and both clear the web view's history.
        // super.handleMessage is not called, so every other message is dropped by this activity.
        if (msg.what == 4207 ||
                msg.what == 4208) {
            webViewController.postClearHistory();
        }
    }

    private void initViews(){
        titleView = (TextView)findViewById(R.id.txt_title);
        this.webViewController = (WebViewController) findViewById(R.id.web_view);
        initWebView();

        findViewById(R.id.title_back_imagebutton).setOnClickListener(this);
        View sendCommentBtn =  findViewById(R.id.btn_new_comment);
        sendCommentBtn.setOnClickListener(this);
        // The button stays disabled while the user lacks permission.
        sendCommentBtn.setEnabled(isUserPermit);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!GlobalApp.getApp().isLoggedIn()){
           // The dialog is built once and reused across resumes, and the isShowing check keeps it
           // from being shown again when it is already up.
           if(hintDialog == null){
                hintDialog = new ShelfHintDialog(this);
            }
            if(!hintDialog.isShowing()) hintDialog.showHint();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_back_imagebutton:
                onBackPressed();
                break;
            case R.id.btn_new_comment:
                // The user check runs first, so when both flags are false the user tip is shown,
                // not the book tip.
                if(!isUserPermit){
                    ToastUtil.show(this,userTip);
                }else if(!isBookPermit){
                    ToastUtil.show(this,bookTip);
                }else {
                    // fromWeb is passed negated as the launcher's third argument.
                    WebPageLauncher.openWebPage(this, UrlManager.getBookToSendCommentUrl(bookId),!fromWeb,null);
                }
                break;
        }
    }
}
