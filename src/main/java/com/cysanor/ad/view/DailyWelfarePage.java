/*
 * Builds the daily-welfare tab of the earn-balance screen, which mixes server balance entries with
 * native ads that do not download apps. loadFirstPage starts the server load once. onBeanLoaded
 * then takes out the first entry whose sdkInfo is "BAIDU" and requests native ads with source 1.
 * onAdLoaded filters the ads, sends a report and caps them at five, and refreshList inserts them
 * where the removed entry was before passing items to EarnNormalAdsAdapter. Clicks arrive as
 * message 4301 and mark either an entry or a position as clicked.
 */
package com.cysanor.ad.view;

import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.cysanor.ad.AdResourceIds;
import com.cysanor.ad.EarnBalanceActivity;
import com.cysanor.ad.adapter.EarnNormalAdsAdapter;
import com.cysanor.ad.bean.EarnBalacneBean;
import com.cysanor.ad.bean.EarnBalanceData;
import com.cysanor.ad.bean.EarnLogBean;
import com.cysanor.ad.manager.AdManager;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.NetworkUtils;
import com.cysanor.common.utils.ToastUtil;
import com.cysanor.common.view.PageView;

import java.util.ArrayList;
import java.util.List;

public class DailyWelfarePage extends EarnPage {
	private static final String TAG = DailyWelfarePage.class.getSimpleName();
	private EarnBalanceActivity activity;
	private EarnNormalAdsAdapter adapter;
    /**
     * Rows given to the adapter, rebuilt by each refreshList.
     */
    private List<Object> items;
    /**
     * Non-download ads from the last source-1 load, at most five; null until then.
     */
    private List<NativeResponse> nativeAds;

    /*钱数组*/
    private List<EarnBalanceData> balanceList;
    /**
     * The BAIDU entry if onBeanLoaded found one, else the last entry scanned; its id goes into the
     * report in onAdLoaded.
     */
    private EarnBalanceData currentData;
    /**
     * Position the BAIDU entry had in balanceList, where refreshList inserts the ads.
     */
    private int index = 0;
    /**
     * Clicked positions stored as strings, seeded from the BAIDU entry's sdkFlags.
     */
    public List<String> flags = null;
    private boolean loaded = false;

	public DailyWelfarePage(EarnBalanceActivity activity) {
		super(activity.getString(AdResourceIds.StringIds.admodule_txt_daily_welfare), activity);
		this.activity = activity;
		items = new ArrayList<>();
		flags = new ArrayList<>();
		adapter = new EarnNormalAdsAdapter(activity);
		// balanceList is still null here, so this draw shows the empty view.
		refreshList();
	}
	
	@Override
    protected void handleMessage(Message msg) {
		super.handleMessage(msg);
        switch (msg.what) {
            case 4301:
                // Message 4301 carries an EarnLogBean whose type picks the action.
                EarnLogBean ad = (EarnLogBean) msg.obj;
                if (ad != null) {
                    int clickType = ad.type;
                    int pos = ad.postion;
                    switch (clickType) {
                        case 1:
                            // Type 1 needs pos to index items, ads included; items.get throws
                            // otherwise.
                            Object obj = items.get(pos);
                            if (obj instanceof EarnBalanceData) {
                                EarnBalanceData data = (EarnBalanceData) obj;
                                if (data != null) {
                                    data.clickFlag = 1;
                                    refreshAdapter();
                                }
                            }
                            break;
                        case 3:
                            // Type 3 records the position as a string, so pos 4 becomes "4".
                            flags.add(pos + "");
                            adapter.setClickedPositions(flags);
                            refreshAdapter();
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
	}
	
	@Override
	protected String getReportId() {
		// Sent as the report id the first time loadFirstPage runs.
		return "2010";
	}

	@Override
	protected String getPageId() {
		LogUtils.debug(this, "getPageId>>>2222");
		// Compared with getCurrentPageId() so beans for another page are ignored, and passed to
		// startLoading.
		return "2";
	}

	@Override
	protected void setupHeaderFooter() {
		// The constructor does not attach the adapter, so the list shows rows only once this runs.
		listView.addHeaderView(headerView, "", false);
        listView.addFooterView(footerView, "", false);
        listView.setAdapter(adapter);
	}

	@Override
	public void onBeanLoaded(EarnBalacneBean bean) {
	    super.onBeanLoaded(bean);
	    if (bean != null) {
	    	if (getCurrentPageId().equals(getPageId())) {
	    		List<EarnBalanceData> list = bean.data;
				if (list != null && !list.isEmpty()) {
					balanceList = list;
					for (int i = 0; i < list.size(); i++) {
						currentData = list.get(i);
						if (currentData.sdkInfo != null 
								&& !TextUtils.isEmpty(currentData.sdkInfo) 
								&& currentData.sdkInfo.equals("BAIDU")) {
							// Example: entries [A, B, C] with B as BAIDU give index 1 and
							// balanceList [A, C]; balanceList is bean.data itself, so the bean's
							// list shrinks too.
							index = balanceList.indexOf(currentData);
			            	balanceList.remove(index);
			            	flags.clear();
			            	flags.addAll(currentData.sdkFlags);
	                    	adapter.setClickedPositions(flags);
							adapter.setBalanceData(currentData);
			            	// Source 1 identifies this page's request in onAdLoaded.
			            	AdManager.getInstance(activity).loadNativeAd(this, 1);
			            	activity.showLoading(activity.getString(AdResourceIds.StringIds.txt_loading));
			            	break;
						}
					}
					refreshList();
				}
	    	}
	    }
	}

	@Override
    public void onAdLoaded(List<NativeResponse> ads, int sourceType) {
    	if (ads != null && !ads.isEmpty()) {
    		if(1 == sourceType) {
    		    // The loading shown by onBeanLoaded is dismissed only for this page's source.
    		    activity.dismissLoading();
    			LogUtils.debug(TAG, "baidu ad   binner  size>>>" + ads.size());
    			nativeAds = new ArrayList<>();
    			 /*过滤掉下载类型广告*/
    			for(NativeResponse adRes : ads) {
    				// Download-type ads are dropped; of 6 ads with 2 download ads, 4 are kept.
    				if(!adRes.isDownloadApp()) {
    					nativeAds.add(adRes);
    					LogUtils.debug(TAG, "mBinnerList  size>>>" + nativeAds.size());
    				}
    			}
    		}
    	}
    	// Reports "2013" only when there are ads to show and the SDK entry has a non-zero id. The
    	// report runs on every callback, including ones with another source, as long as earlier ads
    	// remain.
    	if (nativeAds != null 
    			&& !nativeAds.isEmpty() 
    			&& (currentData != null && currentData.id != 0))  {
    		ReportManager.getInstance().report(new LogItem("2013", 
    				"1", currentData.id + ""));
    	} 
    	// The cap runs after the report; of 8 kept ads only the first 5 stay, copied out of
    	// subList so nativeAds is not a view of the longer list.
    	if (nativeAds != null && !nativeAds.isEmpty() && nativeAds.size() > 5) {
                nativeAds = new ArrayList<>(nativeAds
                        .subList(0, 5));
        }
    	refreshList();
    }

    @Override
    public void onAdFailed() {
    	// nativeAds keeps whatever it had, so ads from an earlier load still appear.
    	activity.dismissLoading();
    	refreshList();
    }
    
	@Override
	protected void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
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
    
    /**
     * Same visibility rules as AKeyAwardPage.updateEmptyView. The title and content show only when
     * both are present.
     */
    private void updateListState(List list) {
        if (list == null || list.isEmpty()) {
            titleLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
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
    
    @Override
	public void refreshList() {
		// Rebuilt each call: entries first, then the ad block inserted at index.
		items.clear();
        if (balanceList != null && !balanceList.isEmpty()) {
            items.addAll(balanceList);
        }
        if (nativeAds != null && !nativeAds.isEmpty()) {
            // index may come from an earlier, longer list; past the end the ads go last.
            items.addAll(Math.min(index, items.size()), nativeAds);
        }
        updateListState(items);
        adapter.updateItems(items);
		refreshAdapter();
	}

}
