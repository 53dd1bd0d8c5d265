package com.cysanor.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysanor.ad.view.AKeyAwardPage;
import com.cysanor.ad.view.DailyWelfarePage;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.activity.DownloadManagerActivity;
import com.cysanor.common.view.PageView;
import com.cysanor.common.view.TabIndicateViewPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分墙：“一键领奖”（下载应用领奖励）与“每日福利”（点击领奖励）两页；extra index为先显示的页
 */
public class EarnBalanceActivity extends AnalyticsSupportedActivity implements View.OnClickListener {
    /**
     * Holds the two pages; index 0 of the list is the key-award page and index 1 is daily welfare.
     */
    private TabIndicateViewPage viewPage;
    private AKeyAwardPage keyAwardPage;
    private List<PageView> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AdResourceIds.LayoutIds.admodule_act_earn_balance_layout);
        findViewById(AdResourceIds.ViewIds.title_left_imagebutton).setOnClickListener(this);
        findViewById(AdResourceIds.ViewIds.ib_down).setOnClickListener(this);
        viewPage = (TabIndicateViewPage) findViewById(AdResourceIds.ViewIds.act_book_category_viewpage);
        keyAwardPage = new AKeyAwardPage(this);
        pages = new ArrayList<PageView>();
        pages.add(keyAwardPage);
        pages.add(new DailyWelfarePage(this));
        viewPage.setViews(pages);
        // A missing "index" extra gives 0, so the key-award page shows first.
        viewPage.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    /**
     * 当前显示的页
     */
    public PageView getPageView() {
        return viewPage.getCurrView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AdResourceIds.ViewIds.title_left_imagebutton) {
            finish();
        } else if (v.getId() == AdResourceIds.ViewIds.ib_down) {
            startActivity(new Intent(this, DownloadManagerActivity.class));
        }
    }

    /**
     * Pages are torn down before super.onDestroy(), while the activity is still registered with
     * the app.
     */
    @Override
    protected void onDestroy() {
        // The key-award page is released first, then every page, including it, gets destroy().
        keyAwardPage.release();
        for (PageView page : pages) {
            page.destroy();
        }
        super.onDestroy();
    }
}
