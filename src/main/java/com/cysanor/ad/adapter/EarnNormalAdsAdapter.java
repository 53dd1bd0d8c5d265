/*
 * Fills the rows of an ad list from two kinds of items, SDK NativeResponse ads and EarnBalanceData
 * entries, inflating a two-view row once and reusing it through a ViewHolder. For both kinds it
 * shows an image, or a default drawable when the url is empty, and a reward text chosen by
 * repayType and by whether the entry counts as clicked, then sets a click listener that reports
 * the click through EarnBalanceManager. NativeResponse rows take money, id and repayType from the
 * shared balanceData and their click state from clickedPositions, both set by the caller;
 * EarnBalanceData rows carry their own values.
 */
package com.cysanor.ad.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.cysanor.ad.AdResourceIds;
import com.cysanor.ad.bean.EarnBalanceData;
import com.cysanor.ad.manager.AdImageOptions;
import com.cysanor.ad.manager.EarnBalanceManager;
import com.cysanor.common.adapter.BaseListAdapter;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.OnlineStatInfo;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EarnNormalAdsAdapter extends BaseListAdapter {
	private static final String logTag = EarnNormalAdsAdapter.class.getSimpleName();
	/**
	 * Positions stored as decimal strings and matched against String.valueOf(position); null or
	 * empty means no row counts as clicked.
	 */
	private List<String> clickedPositions;
	/**
	 * When null, NativeResponse rows use money, id and repayType 0, and since repayType 0 matches
	 * neither text branch, setText is not called for them.
	 */
	private EarnBalanceData balanceData;
	Context context;
	/**
	 * EarnBalanceData items already sent in the "2012" report, matched with List.contains and so
	 * with EarnBalanceData.equals; the list only grows for the adapter's lifetime.
	 */
	private List<EarnBalanceData> reportedItems;

	public EarnNormalAdsAdapter(Context context) {
		super(context);
		this.context = context;
		reportedItems = new ArrayList<EarnBalanceData>();
	}
	
	public void setClickedPositions(List<String> clickedPositions){
		this.clickedPositions = clickedPositions;
	}
	
	public void setBalanceData(EarnBalanceData balance){
		this.balanceData = balance;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means a new row: inflate it and cache its two views in the tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(
					AdResourceIds.LayoutIds.admodule_earnnormal_adlist_item,
					null);
			vh.imageView = (ImageView) convertView
					.findViewById(AdResourceIds.ViewIds.iv_binner);
			vh.textView = (TextView) convertView
					.findViewById(AdResourceIds.ViewIds.tv_earn_feeds_desc);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bindItem(getItem(position), vh, convertView, position);
		return convertView;
	}

	/**
	 * 将数据绑定到item视图上
	 * 
	 * @param item
	 * @param holder
	 * @param view
	 */
	private void bindItem(Object item, final ViewHolder holder, final View view, final int position) {
		// An item of any other type, or null, leaves the row's views as an earlier bind set them.
		if (item != null && item instanceof NativeResponse) {
			 NativeResponse nrAd = (NativeResponse) item;
		    if (nrAd != null) {
		    	int money = 0,id = 0,repayType = 0;
		    	if(balanceData != null){
		    		money = balanceData.money;
		    		id = balanceData.id;
		    		repayType = balanceData.repayType;
		    	}
			    	// Records an impression on every bind, including each time a row scrolls back
			    	// into view.
			    	nrAd.recordImpression(view);
					String pic = nrAd.getImageUrl();
					if(pic == null || TextUtils.isEmpty(pic)){
						holder.imageView.setImageResource(AdResourceIds.DrawableIds.admodule_binner_default);
					}else{
						ImageLoader.getInstance().displayImage(pic
								, holder.imageView, AdImageOptions.getInstance().getBinnerOptions());
					}
					
					//判断 position 是否包含在 clickedPositions中
					final String posi = String.valueOf(position);
					boolean isClick = false;
					if(clickedPositions!= null && !clickedPositions.isEmpty()){
						if(clickedPositions.contains(posi)){
							LogUtils.debug(logTag, "已点击");
							isClick = true;
						}else{
							LogUtils.debug(logTag, "没点击");
							isClick = false;
						}
					}else{
						LogUtils.debug(logTag, "没点击");
					}
					
					// Example: repayType 2, money 50, not clicked selects
					// admodule_txt_onclick_earn_normal3 formatted with 50; repayType 1 and clicked
					// selects normal2.
					if(isClick){
						holder.textView.setVisibility(View.VISIBLE);
						if(repayType == 1)
							holder.textView.setText(context.getString(AdResourceIds.StringIds.admodule_txt_onclick_earn_normal2,money));
						else if(repayType == 2){
							holder.textView.setText(context.getString(AdResourceIds.StringIds.admodule_txt_onclick_earn_normal4,money));
						}
					}else{
						holder.textView.setVisibility(View.VISIBLE);
						if(repayType == 1)
							holder.textView.setText(context.getString(AdResourceIds.StringIds.admodule_txt_onclick_earn_normal1,money));
						else if(repayType == 2){
							holder.textView.setText(context.getString(AdResourceIds.StringIds.admodule_txt_onclick_earn_normal3,money));
						}
					}
					// Copied into finals so the listener uses the values as they were at bind
					// time.
					final boolean fclick = isClick;
					final int earnId = id;
				   view.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							nrAd.handleClick(view);
							EarnBalanceManager.getInstance().reportClickEarnAppData(earnId,fclick,position,OnlineStatInfo.DSP_BAIDU);
							
						}});	
		    }
		    
		}else if(item != null && item instanceof EarnBalanceData){
			EarnBalanceData data = (EarnBalanceData)item;
			if(data != null){
				// Sends the report only on the first bind of each distinct item.
				if(!reportedItems.contains(data)){
					reportedItems.add(data);
					ReportManager.getInstance().report(new LogItem("2012", "1", data.id + ""));	
				}
				
				final String  img = data.img;
				final int earnId = data.id;
				final int money = data.money;
				final int repayType = data.repayType;
				
				if(img == null || TextUtils.isEmpty(img)){
					holder.imageView.setImageResource(AdResourceIds.DrawableIds.admodule_binner_default);
				}else{
					ImageLoader.getInstance().displayImage(img
							, holder.imageView, AdImageOptions.getInstance().getBinnerOptions());
				}
				
				// Click state here comes from the item's own clickFlag, not from clickedPositions.
				final boolean fclick = data.clickFlag == 1;
				
				if(fclick){
					holder.textView.setVisibility(View.VISIBLE);
					if(repayType == 1)
						holder.textView.setText(context.getString(AdResourceIds.StringIds.admodule_txt_onclick_earn_normal2,money));
					else if(repayType == 2){
						holder.textView.setText(context.getString(AdResourceIds.StringIds.admodule_txt_onclick_earn_normal4,money));
					}
				}else{
					holder.textView.setVisibility(View.VISIBLE);
					if(repayType == 1)
						holder.textView.setText(context.getString(AdResourceIds.StringIds.admodule_txt_onclick_earn_normal1,money));
					else if(repayType == 2){
						holder.textView.setText(context.getString(AdResourceIds.StringIds.admodule_txt_onclick_earn_normal3,money));
					}
				}
				
			   view.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Reports the click, tagged as the QD source, before opening the item's
						// url in a VIEW intent. FLAG_ACTIVITY_NEW_TASK is added because the
						// context passed to the adapter need not be an Activity. An item without
						// a url, or with one no app opens, opens nothing.
						EarnBalanceManager.getInstance().reportClickEarnAppData(earnId,fclick,position,OnlineStatInfo.DSP_QD);
						if (TextUtils.isEmpty(data.url)) {
							return;
						}
						Uri uri = Uri.parse(data.url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri); 
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							context.startActivity(it);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						
					}});	
			}
		}
	}

	/**
	 * Holds the row's image and text views and is stored as the row view's tag.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
