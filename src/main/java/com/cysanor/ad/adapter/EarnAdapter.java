package com.cysanor.ad.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.cysanor.ad.AdResourceIds;
import com.cysanor.ad.EarnBalanceActivity;
import com.cysanor.ad.bean.EarnBalanceData;
import com.cysanor.ad.manager.AdImageOptions;
import com.cysanor.ad.manager.AdManager;
import com.cysanor.common.adapter.BaseListAdapter;
import com.cysanor.common.download.DownloadInfo;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.download.DownloadingConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * “一键领奖”页的列表：每行是一个下载应用的任务（EarnBalanceData）或一条下载类的百度广告（NativeResponse），
 * 点击后下载应用并记录点击，应用安装后由AdIntentServer领取奖励（任务类型2，广告类型4）
 */
public class EarnAdapter extends BaseListAdapter {
	/**
	 * Task rows and ad rows share one row layout and one ViewHolder type, so every bind must reset
	 * every field a recycled row may still hold.
	 */
	private EarnBalanceActivity activity;
	private DownloadManager downloadManager;
	private ListView listView;
	/**
	 * 已领过奖励的广告应用包名
	 */
	private List<String> clickedPackages;
	/**
	 * 百度广告共用的奖励设置
	 */
	private EarnBalanceData balanceData;

	public EarnAdapter(EarnBalanceActivity activity, DownloadManager downloadManager, ListView listView) {
		super(activity);
		this.activity = activity;
		this.downloadManager = downloadManager;
		this.listView = listView;
	}

	public void setClickedPackages(List<String> clickedPackages) {
		this.clickedPackages = clickedPackages;
	}

	public void setBalanceData(EarnBalanceData balanceData) {
		this.balanceData = balanceData;
	}

	/**
	 * 只刷新显示着的、下载地址相同的任务行
	 */
	public void updateDownloadState(DownloadInfo info) {
		// Only rows on screen are visited. Rows scrolled away pick up the new state from getView
		// on their next bind.
		for (int i = 0; i < listView.getChildCount(); i++) {
			Object tag = listView.getChildAt(i).getTag();
			// Ad rows keep data null, so download-state updates never reach them.
			if (tag instanceof ViewHolder && ((ViewHolder) tag).data != null
					&& info.getUrl().equals(((ViewHolder) tag).data.url)) {
				bindDownloadState((ViewHolder) tag, info);
			}
		}
	}

	/**
	 * Clears the rows as well as the reward settings. After this, ad rows show no reward text and
	 * no rewarded mark.
	 */
	public void release() {
		updateItems(null);
		clickedPackages = null;
		balanceData = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(AdResourceIds.LayoutIds.admodule_earnapp_adlist_item, null);
			vh = new ViewHolder();
			vh.iconView = (ImageView) convertView.findViewById(AdResourceIds.ViewIds.iv_icon);
			vh.nameView = (TextView) convertView.findViewById(AdResourceIds.ViewIds.tv_appname);
			vh.promotionView = (TextView) convertView.findViewById(AdResourceIds.ViewIds.promotion_text);
			vh.installedView = (TextView) convertView.findViewById(AdResourceIds.ViewIds.tv_already_installed);
			vh.buttonView = (TextView) convertView.findViewById(AdResourceIds.ViewIds.wgt_download_button);
			vh.progressBar = (ProgressBar) convertView.findViewById(AdResourceIds.ViewIds.wgt_download_progress);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Object item = getItem(position);
		if (item instanceof EarnBalanceData) {
			bindTask((EarnBalanceData) item, vh, position);
		} else if (item instanceof NativeResponse) {
			bindAd((NativeResponse) item, vh, convertView, position);
		}
		return convertView;
	}

	/**
	 * The position is passed to recordClick with the item's id and package name.
	 */
	private void bindTask(final EarnBalanceData data, final ViewHolder holder, final int position) {
		holder.data = data;
		displayIcon(data.img, holder.iconView);
		holder.nameView.setText(data.appName);
		holder.promotionView.setText(getRewardText(data.repayType, data.money));
		// The rewarded mark shows only when clickFlag is exactly 1.
		showInstalled(holder, data.clickFlag == 1);
		DownloadInfo info = null;
		// With more than one download for the same URL, the last match in the list is the one
		// shown.
		for (DownloadInfo item : downloadManager.getDownloadList()) {
			if (item.getUrl().equals(data.url)) {
				info = item;
			}
		}
		bindDownloadState(holder, info);
		holder.buttonView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadManager.download(data.url, data.img, null, data.packname, data.appName, data.id,
						DownloadingConstants.DownloadTag.AD_APP);
				// Type 2 marks a task click. The ad path below uses 4.
				AdManager.getInstance(activity).recordClick(data.id, data.packname, 2, data.sdkInfo, position, false);
			}
		});
	}

	private void bindAd(final NativeResponse ad, ViewHolder holder, final View view, final int position) {
		// Clearing data keeps updateDownloadState from treating this recycled row as a task row.
		holder.data = null;
		// The impression is recorded again on every bind of the row, including rebinding after a
		// scroll.
		ad.recordImpression(view);
		displayIcon(ad.getImageUrl(), holder.iconView);
		// Clears any app name left from a task row that used this view before.
		holder.nameView.setText(null);
		holder.promotionView.setText(balanceData == null ? null
				: getRewardText(balanceData.repayType, balanceData.money));
		showInstalled(holder, clickedPackages != null && clickedPackages.contains(ad.getAppPackage()));
		// Ad downloads go through handleClick, not downloadManager, so the button always shows the
		// not-yet-downloaded state.
		bindDownloadState(holder, null);
		holder.buttonView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.handleClick(view);
				// Without reward settings the click still reaches the ad, but nothing is recorded
				// for a reward.
				if (balanceData != null) {
					AdManager.getInstance(activity).recordClick(balanceData.id, ad.getAppPackage(), 4,
							balanceData.sdkInfo, position, false);
				}
			}
		});
	}

	/**
	 * An empty or null URL shows the default icon, so no load request goes out for it.
	 */
	private void displayIcon(String url, ImageView iconView) {
		if (TextUtils.isEmpty(url)) {
			iconView.setImageResource(AdResourceIds.DrawableIds.ad_app_default);
		} else {
			ImageLoader.getInstance().displayImage(url, iconView, AdImageOptions.getInstance().getDefaultOptions());
		}
	}

	/**
	 * Only repayType 2 uses the voucher text. Any other value, 1 or unknown, falls back to the
	 * tongbi text.
	 */
	private String getRewardText(int repayType, int money) {
		if (repayType == 2) {
			return activity.getString(AdResourceIds.StringIds.admodule_txt_app_make_daijingjuan, String.valueOf(money));
		}
		return activity.getString(AdResourceIds.StringIds.admodule_txt_app_make_tongbi, String.valueOf(money));
	}

	/**
	 * The text is set on every bind, so whatever the view held before is replaced.
	 */
	private void showInstalled(ViewHolder holder, boolean rewarded) {
		holder.installedView.setVisibility(rewarded ? View.VISIBLE : View.GONE);
		holder.installedView.setText(AdResourceIds.StringIds.admodule_txt_get_all_already_tongbi);
	}

	/**
	 * 按下载状态显示按钮文字与进度，info为null表示还未下载
	 */
	private void bindDownloadState(ViewHolder holder, DownloadInfo info) {
		int text = AdResourceIds.StringIds.cmmn_download;
		int progress = 0;
		if (info != null) {
			// A total of 0 or less leaves progress at 0 and avoids dividing by zero. Example: 512
			// of 2048 bytes gives 25.
			if (info.getTotalSize() > 0) {
				progress = (int) (info.getDownloadedSize() * 100 / info.getTotalSize());
			}
			switch (info.getStatus()) {
				case WAITING:
					text = AdResourceIds.StringIds.cmmn_waiting;
					break;
				case DOWNLOADING:
					text = AdResourceIds.StringIds.cmmn_downloading;
					break;
				case PAUSED:
					text = AdResourceIds.StringIds.cmmn_continue;
					break;
				case FINISH:
					text = AdResourceIds.StringIds.comm_install;
					break;
				// Any other status keeps the plain download text.
				default:
					break;
			}
		}
		holder.buttonView.setText(text);
		holder.progressBar.setProgress(progress);
	}

	static class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView promotionView;
		TextView installedView;
		TextView buttonView;
		ProgressBar progressBar;
		/**
		 * 任务行的数据，广告行为null
		 */
		EarnBalanceData data;
	}
}
