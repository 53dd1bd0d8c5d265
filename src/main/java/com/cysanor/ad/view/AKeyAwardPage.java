/*
 * Builds one tab of the earn-balance screen as a list that mixes server balance entries with
 * native ads that offer app downloads. loadFirstPage starts the server load once. onBeanLoaded
 * then takes out the first entry whose sdkInfo is "BAIDU" and requests native ads with source 2.
 * onAdLoaded keeps only download-type ads, and refreshList merges them into items at the removed
 * entry's position before handing items to EarnAdapter. Download progress from the shared
 * DownloadManager reaches the adapter through onDownloadChanged and is replayed when scrolling
 * stops, and release unregisters this page from that manager.
 */
package com.cysanor.ad.view;

import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.baidu.mobad.feeds.NativeResponse;
import com.cysanor.ad.AdResourceIds;
import com.cysanor.ad.EarnBalanceActivity;
import com.cysanor.ad.adapter.EarnAdapter;
import com.cysanor.ad.bean.AdClickItem;
import com.cysanor.ad.bean.EarnBalacneBean;
import com.cysanor.ad.bean.EarnBalanceData;
import com.cysanor.ad.manager.AdManager;
import com.cysanor.common.download.DownloadInfo;
import com.cysanor.common.download.DownloadListener;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.NetworkUtils;
import com.cysanor.common.utils.ToastUtil;
import com.cysanor.common.view.PageView;

import java.util.ArrayList;
import java.util.List;

public class AKeyAwardPage extends EarnPage implements AbsListView.OnScrollListener, DownloadListener {
	private static final String TAG = AKeyAwardPage.class.getSimpleName();
	private EarnBalanceActivity activity;
    /**
     * Rows handed to the adapter: balance entries plus native ads, rebuilt from scratch by each
     * refreshList.
     */
    private List<Object> items;
    private EarnAdapter adapter;
    /**
     * Download-type ads from the last source-2 load; null until then, and kept across later empty
     * or failed loads.
     */
    private List<NativeResponse> nativeAds;
    private DownloadManager downloadManager;
    /**
     * Loop variable of onBeanLoaded's scan; afterwards it holds the BAIDU entry if one was found,
     * else the last entry scanned.
     */
    private EarnBalanceData currentData;
    /**
     * Position the BAIDU entry had in balanceList, where refreshList inserts the ads; stays 0
     * until such an entry is found.
     */
    private int index = 0;
    /**
     * Latest download change, reapplied to the adapter and cleared once the list goes idle.
     */
    private DownloadInfo downloadState;
    /**
     * Written by the scroll listener, but nothing reads it. Deferral while scrolling relies on
     * downloadState being cached until the list goes idle.
     */
    private boolean scrolling = false;

    /*钱数组*/
    private List<EarnBalanceData> balanceList;
    /**
     * Package names the adapter treats as clicked, seeded from the BAIDU entry's sdkFlags and
     * extended by message 4302 with type 4.
     */
    public List<String> flags = null;
    /**
     * Guards loadFirstPage so its report and load request run once per page instance.
     */
    private boolean loaded = false;

	public AKeyAwardPage(EarnBalanceActivity activity) {
		super(activity.getString(AdResourceIds.StringIds.admodule_txt_a_key_award), activity);
		this.activity = activity;
		items = new ArrayList<>();
		balanceList = new ArrayList<>();
		flags = new ArrayList<>();
		// The manager is a shared instance, and this page stays registered with it until release
		// is called.
		downloadManager = DownloadManager.getInstance();
        downloadManager.addListener(this);
        listView.setOnScrollListener(this);
        listView.addHeaderView(headerView, "", false);
        listView.addFooterView(footerView, "", false);
        adapter = new EarnAdapter(this.activity, downloadManager, listView);
        listView.setAdapter(adapter);
        // Draws once with no data, so the empty view shows until a bean arrives.
        refreshList();
	}

	@Override
	protected String getReportId() {
		// Sent as the report id the first time loadFirstPage runs.
		return "2011";
	}

	@Override
	protected String getPageId() {
		LogUtils.debug(this, "getPageId>>>1111");
		// Compared with getCurrentPageId() in onBeanLoaded so beans for another page are ignored,
		// and passed to startLoading.
		return "1";
	}

	@Override
	protected void setupHeaderFooter() {
		
	}

	@Override
	public void onBeanLoaded(EarnBalacneBean bean) {
		super.onBeanLoaded(bean);
        // The bean is applied only while this page is the current one.
        if (bean != null && adapter != null && getCurrentPageId().equals(getPageId())) {
            List<EarnBalanceData> list = bean.data;
            if (list != null && !list.isEmpty()) {
                // balanceList now is bean.data itself, so the removal below also shrinks the
                // bean's list.
                balanceList = list;
                for (int i = 0; i < list.size(); i++) {
                    currentData = list.get(i);
                    if (currentData.sdkInfo != null
                            && !TextUtils.isEmpty(currentData.sdkInfo)
                            && currentData.sdkInfo.equals("BAIDU")) {
                        flags.clear();
                        flags.addAll(currentData.sdkFlags);
                        adapter.setClickedPackages(flags);
                        // Example: for entries [A, B, C] with B as the BAIDU entry, index becomes
                        // 1 and balanceList becomes [A, C]; ads are later inserted between A and
                        // C.
                        index = balanceList.indexOf(currentData);
                        balanceList.remove(index);
                        adapter.setBalanceData(currentData);
                        // Source 2 ties the result to this page. onAdLoaded ignores any other source.
                        AdManager.getInstance(activity).loadNativeAd(this, 2);
                        activity.showLoading(activity.getString(AdResourceIds.StringIds.txt_loading));
                        // Only the first BAIDU entry is taken out; any later one stays as a normal
                        // row.
                        break;
                    }
                }
                // Shows the server entries at once; the ads join when onAdLoaded or onAdFailed
                // calls refreshList again.
                refreshList();
            }
        }
	}

	@Override
	protected void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadChanged(DownloadInfo downloadInfo) {
		// Cached so onScrollStateChanged can reapply the latest state when scrolling stops, while
		// the adapter is also updated right away.
		this.downloadState = downloadInfo;
        adapter.updateDownloadState(downloadInfo);
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrolling = false;
            // Only the most recent change is replayed, and only once, since it is cleared after
            // use.
            if (downloadState != null) {
                adapter.updateDownloadState(downloadState);
                downloadState = null;
            }
        } else {
            scrolling = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


    }

    @Override
    protected void handleMessage(Message msg) {
		super.handleMessage(msg);
        // Values not listed below are ignored after the superclass has handled the message.
        switch (msg.what) {
            case 4302:
                AdClickItem ad = (AdClickItem) msg.obj;
                if (ad != null) {
                    int pos = ad.getPostion();
                    String pname = ad.getPackname();
                    int type = ad.getType();
                    if (!TextUtils.isEmpty(pname)) {
                        // The toast depends only on the package name being non-empty, whatever the
                        // type.
                        ToastUtil.showToast(activity.getString(AdResourceIds.StringIds.comm_app_install_succees));
                    }
                    switch (type) {
                        case 4:
                            // Type 4 records the package as clicked and hands flags to the adapter
                            // again before redrawing.
                            flags.add(pname);
                            adapter.setClickedPackages(flags);
                            refreshAdapter();
                            break;
                        case 2:
                            try {
                                // Type 2 marks the row at pos in items, ads included, as clicked;
                                // a row that is not an entry is left alone, and an index error is
                                // only printed.
                                Object obj = items.get(pos);
                                if (obj instanceof EarnBalanceData) {
                                    EarnBalanceData data = (EarnBalanceData) obj;
                                    if (data != null) {
                                        data.clickFlag = 1;
                                        refreshAdapter();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            /*点击领取通币失败*/
            case 4303:
                ToastUtil.showToast(activity.getString(AdResourceIds.StringIds.admodule_txt_get_tongbi_fail));
                break;
            case 4304:
				// Messages 4304 and 4305 carry a ready-made tip string, shown only when non-empty.
				String alreadyTip = (String) msg.obj;
				if (!TextUtils.isEmpty(alreadyTip)) {
                    ToastUtil.showToast(alreadyTip);
                }
                break;
            case 4305:
                String successTip = (String) msg.obj;
                if (!TextUtils.isEmpty(successTip)) {
                   ToastUtil.showToast(successTip);
                }
                break;
        }
	}
	
	@Override
	public void refreshList() {
		super.refreshList();
		// Rebuilt each call, so the order is always server entries with the ad block inserted at
		// index.
		items.clear();
        if (balanceList != null && !balanceList.isEmpty()) {
            items.addAll(balanceList);
        }
        if (nativeAds != null && !nativeAds.isEmpty()) {
            // If the server list shrinks on a later load while nativeAds remain, index is past
            // the end, and the ads go last.
            items.addAll(Math.min(index, items.size()), nativeAds);
        }
        updateEmptyView(items);
        adapter.updateItems(items);
		refreshAdapter();
	}
	
	@Override
	public void updateEmptyView(List list) {
		super.updateEmptyView(list);
        // An empty list hides the title, content and list and shows only emptyView.
        if (list == null || list.isEmpty()) {
            titleLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Title and content show only when both titleText and contentHtml are non-empty;
            // contentHtml is rendered as HTML.
            if (TextUtils.isEmpty(contentHtml) || TextUtils.isEmpty(titleText)) {
                titleLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            } else {
                titleView.setText(titleText);
                contentView.setText(Html.fromHtml(contentHtml));
                titleLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
            }
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
	}
	
	public void release() {
        // Undoes the addListener from the constructor, then lets the adapter release what it
        // holds.
        downloadManager.removeListener(this);
		adapter.release();
	}

    @Override
    protected PageView getContentView() {
        return activity.getPageView();
    }
    
    @Override
    protected void loadFirstPage() {
    	super.loadFirstPage();
    	if (!loaded) {
    		// loaded is set before the network check, so with no network the toast shows once and
    		// later calls do not retry.
    		loaded = true;
    		ReportManager.getInstance().report(new LogItem(getReportId(), ""));
            if (!NetworkUtils.isNetworkAvailable(activity)) {
    			ToastUtil.showToast(activity.getString(AdResourceIds.StringIds.comm_net_error));
    		} else {
                LogUtils.debug(TAG, "getPageId>>>" + getPageId());
    			AdManager.getInstance(activity).startLoading(getPageId());
    		}
    	} 
    }
    
    @Override
    public void onAdLoaded(List<NativeResponse> ads, int sourceType) {
    	// Ads with another source, or an empty result, leave nativeAds unchanged, but the list is
    	// still refreshed.
    	if (ads != null && !ads.isEmpty()) {
    		if(2 == sourceType) {
    		    // The loading shown by onBeanLoaded is dismissed only for this page's source.
    		    activity.dismissLoading();
                nativeAds = new ArrayList<>();
                /*增加下载类型广告过滤*/
                for (NativeResponse adRes : ads) {
                    // Only ads that download an app are kept; of 5 ads with 2 download ads,
                    // nativeAds holds those 2.
                    if (adRes.isDownloadApp()) {
                        nativeAds.add(adRes);
                    }
                }
    		}
    	}
    	refreshList();
    }
    
    @Override
    public void onAdFailed() {
        // nativeAds keeps whatever it had, so ads from an earlier load still appear.
        activity.dismissLoading();
        refreshList();
    }

}
