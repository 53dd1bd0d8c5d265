/*
 * Full-page inset shown between chapters with the book name, author, current and next chapter, an
 * ad area and two buttons. initView inflates the layout and sizes the ad view from its percent
 * layout data and the screen size. Book and chapter texts and the ad listener are kept in fields
 * so reloadView can rebuild the views and restore them. setVisibility refuses to show the inset
 * unless the ad view reports an ad available.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ixneren.generalize.views.GeneralizeView;
import com.ixneren.generalize.views.ViewCallback;
import com.ixneren.reader.ui.WebPageLauncher;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.report.ReportManager;
import com.wuye.singlebook.R;

public class ReadChapterInsetView extends PercentFrameLayout implements OnClickListener {

    private Context context;
    private TextView bookNameView;
    private TextView authorView;
    private TextView currChapterView;
    private TextView nextChapterView;
    /**
     * These cached strings are what reloadView reapplies after rebuilding the views.
     */
    private String bookName;
    private String bookAuthor;
    private String currChapter;
    private String nextChapter;
    private GeneralizeView adLayout;
    private ViewCallback generalizeListener;

    public ReadChapterInsetView(Context context) {
        super(context);
        initView(context);
    }

    public ReadChapterInsetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadChapterInsetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // This listener is replaced by InsetClickConsumer at the end of initView, so taps on the
        // root go there while the two buttons below still call onClick.
        setOnClickListener(this);
        LayoutInflater.from(context).inflate(R.layout.wgt_read_inset_layout, this);
        bookNameView = (TextView) findViewById(R.id.wgt_read_inset_book_name);
        authorView = (TextView) findViewById(R.id.wgt_read_inset_book_author);
        currChapterView = (TextView) findViewById(R.id.wgt_read_inset_curr_chapter);
        nextChapterView = (TextView) findViewById(R.id.wgt_read_inset_next_chapter);
        //点击事件
        findViewById(R.id.wgt_read_inset_continue).setOnClickListener(this);
        findViewById(R.id.wgt_read_inset_get_rid_of_ad).setOnClickListener(this);

        adLayout = (GeneralizeView) findViewById(R.id.wgt_read_inset_ad_layout);
        // Hidden from the start; setVisibility makes it visible again together with the inset.
        adLayout.setVisibility(GONE);// 不显示，广告数据加载完成后若有数据可显示
        PercentFrameLayout.LayoutParams params=(PercentFrameLayout.LayoutParams) adLayout.getLayoutParams();
        if (params != null) {
            PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();

            if (info!=null){
                // Percent sizes are turned into pixels from the screen size, e.g. 0.8 width on a
                // 1080 px screen gives 864 px.
                adLayout.setSize(Math.round(info.widthPercent* GlobalApp.getInstance().getScreenWidth()),Math.round(info.heightPercent*GlobalApp.getInstance().getScreenHeight()));
            }
        }

        setOnClickListener(new InsetClickConsumer(this));
    }

    public void loadAd() {
        adLayout.loadAd();
    }

    /**
     * Stored as well as applied, because reloadView creates a new ad view that must receive the
     * same listener.
     */
    public void setGeneralizeViewListener(ViewCallback adListener) {
        this.generalizeListener = adListener;
        this.adLayout.setGeneralizeViewListener(adListener);
    }

    /**
     * The order matters: views are removed and re-inflated first, since the setters below write
     * into the new text views and ad view.
     */
    public void reloadView() {
        this.removeAllViews();
        initView(context);
        adLayout.setGeneralizeViewListener(generalizeListener);
        loadAd();
        setBookInfo(bookName, bookAuthor);
        setChapterInfo(currChapter, nextChapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wgt_read_inset_continue:// 直接继续
                setVisibility(GONE);
                break;
            // Reports the tap and opens the VIP index page in a web view.
            case R.id.wgt_read_inset_get_rid_of_ad:// 去除广告
                ReportManager.report("1522", "");
                WebPageLauncher.openWebPage(context, UrlManager.getVipIndexUrl());
                break;
        }
    }

    public void setBookInfo(String bookName, String author) {
        this.bookName = bookName;
        this.bookAuthor = author;
        bookNameView.setText(bookName);
        // A null or empty author is replaced by an empty string before formatting.
        authorView.setText(context.getString(R.string.book_author, TextUtils.isEmpty(author) ? "" : author));
    }

    public void setChapterInfo(String currChapter, String nextChapter) {
        this.currChapter = currChapter;
        this.nextChapter = nextChapter;
        currChapterView.setText(currChapter);
        nextChapterView.setText(nextChapter);
    }

    @Override
    public void setVisibility(int visibility) {
        // A request to show is dropped while no ad is available; hiding always goes through and is
        // mirrored to the ad view.
        if (visibility == VISIBLE && !adLayout.isAdAvailable()) {
            return;
        }
        super.setVisibility(visibility);
        adLayout.setVisibility(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
