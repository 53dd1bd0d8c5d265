package com.cysanor.ad.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.ad.AdResourceIds;
import com.cysanor.ad.EarnBalanceActivity;
import com.cysanor.ad.bean.EarnBalacneBean;
import com.cysanor.ad.manager.AdManager;
import com.cysanor.ad.manager.NativeAdCallback;
import com.cysanor.common.utils.CacheCleaner;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtil;
import com.cysanor.common.view.PageView;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 积分墙的一页：任务列表，列表头显示说明，列表尾显示提示；数据由AdManager加载后以消息送达
 */
public abstract class EarnPage extends PageView implements NativeAdCallback {

    /**
     * Header and footer are inflated with listView as parent but not attached, so their layout
     * params fit the list. setupHeaderFooter adds them.
     */
    protected ListView listView;
    protected View headerView;
    protected View footerView;
    protected View titleLayout;
    protected View contentLayout;
    protected View emptyView;
    protected TextView titleView;
    protected TextView contentView;
    protected String titleText;
    protected String contentHtml;
    /**
     * 最近加载到的数据所属的页
     */
    private String currentPageId = "";
    private PageHandler handler;

    /**
     * Posts to the main looper, so page views are always touched on the UI thread.
     */
    static class PageHandler extends Handler {
        /**
         * The soft reference does not keep the page alive by itself. Messages that arrive after it
         * is cleared are dropped.
         */
        private SoftReference<EarnPage> pageRef;

        PageHandler(EarnPage page) {
            super(Looper.getMainLooper());
            pageRef = new SoftReference<EarnPage>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            EarnPage page = pageRef.get();
            if (page != null) {
                page.handleMessage(msg);
            }
        }
    }

    public EarnPage(String title, EarnBalanceActivity activity) {
        super(activity, title);
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(AdResourceIds.LayoutIds.admodule_earn_balance_layout, this);
        listView = (ListView) findViewById(AdResourceIds.ViewIds.earn_base_listview);
        emptyView = findViewById(AdResourceIds.ViewIds.ll_no_adv);
        headerView = inflater.inflate(AdResourceIds.LayoutIds.admodule_earn_balance_header, listView, false);
        footerView = inflater.inflate(AdResourceIds.LayoutIds.admodule_earn_balance_footer, listView, false);
        titleLayout = headerView.findViewById(AdResourceIds.ViewIds.rl_head);
        titleView = (TextView) headerView.findViewById(AdResourceIds.ViewIds.tv_title);
        contentLayout = footerView.findViewById(AdResourceIds.ViewIds.ll_foot);
        contentView = (TextView) footerView.findViewById(AdResourceIds.ViewIds.tv_footer);
        handler = new PageHandler(this);
        // Registered in the constructor and removed only in destroy(), so every constructed page
        // must be destroyed.
        MessageCenter.addHandler(handler);
    }

    protected abstract String getReportId();

    protected abstract String getPageId();

    /**
     * 加入列表头、列表尾并设置适配器，在第一次加载前调用
     */
    protected abstract void setupHeaderFooter();

    protected abstract void refreshAdapter();

    /**
     * 积分墙当前显示的页
     */
    protected abstract PageView getContentView();

    public String getCurrentPageId() {
        return currentPageId;
    }

    /**
     * 数据加载完成；页面只采用属于自己（getCurrentPageId()与getPageId()相同）的数据
     */
    public void onBeanLoaded(EarnBalacneBean bean) {
        // A null bean changes nothing. currentPageId follows every bean, even another page's, but
        // header and footer text change only for this page's own bean.
        if (bean != null) {
            currentPageId = bean.position;
            if (getPageId().equals(currentPageId)) {
                titleText = bean.Head_content;
                contentHtml = bean.Foot_content;
            }
        }
    }

    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // 数据加载完成，obj为数据在CacheCleaner中的key
            case 4306:
                // The bean is looked up in CacheCleaner by the key carried in msg.obj. A missing
                // entry or another type is ignored.
                Object bean = CacheCleaner.get((String) msg.obj);
                if (bean instanceof EarnBalacneBean) {
                    onBeanLoaded((EarnBalacneBean) bean);
                }
                break;
            // 领取奖励后的提示，只在当前页显示一次
            case 4307:
                if (getContentView() == this) {
                    ToastUtil.showToast((String) msg.obj);
                }
                break;
            // 数据加载失败
            case 4308:
                refreshList();
                break;
            default:
                break;
        }
    }

    public void refreshList() {
    }

    public void updateEmptyView(List list) {
    }

    /**
     * 页面显示时加载数据
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadFirstPage();
    }

    /**
     * An adapter already being set means setup has run, so later attaches don't add the header and
     * footer twice.
     */
    protected void loadFirstPage() {
        if (listView.getAdapter() == null) {
            setupHeaderFooter();
        }
    }

    @Override
    public void destroy() {
        // Loading stops first. Then the handler is unregistered and its queue emptied, so no
        // pending message reaches a destroyed page.
        AdManager.getInstance(getContext()).stopLoading(getPageId());
        MessageCenter.removeHandler(handler);
        handler.removeCallbacksAndMessages(null);
    }
}
