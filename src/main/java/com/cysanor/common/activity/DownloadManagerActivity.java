package com.cysanor.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanor.common.AppResources;
import com.cysanor.common.dialog.BaseAlertDialog;
import com.cysanor.common.download.DownloadInfo;
import com.cysanor.common.download.DownloadListener;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 下载管理：正在下载和已下载两组任务，可暂停、继续、安装，长按删除
 */
public class DownloadManagerActivity extends AnalyticsSupportedActivity implements DownloadListener {
	private DownloadManager downloadManager;
	private ExpandableListView listView;
	private DownloadAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.act_download_manager_layout);
		findViewById(AppResources.IdRes.title_left_imagebutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		downloadManager = DownloadManager.getInstance();
		adapter = new DownloadAdapter();
		listView = (ExpandableListView) findViewById(AppResources.IdRes.act_download_listview);
		listView.setAdapter(adapter);
		// 两组始终展开
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The flat list position includes group header rows, so it must be converted
				// before looking up a child.
				long packed = listView.getExpandableListPosition(position);
				if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					// Returning false on a group header lets the long press pass through with no
					// dialog.
					return false;
				}
				showDeleteDialog(adapter.getChild(ExpandableListView.getPackedPositionGroup(packed),
						ExpandableListView.getPackedPositionChild(packed)));
				return true;
			}
		});
		// The listener is added in onCreate and removed in onDestroy, so updates arrive even while
		// the activity is stopped.
		downloadManager.addListener(this);
		refresh();
	}

	@Override
	protected void onDestroy() {
		downloadManager.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onDownloadChanged(DownloadInfo downloadInfo) {
		refresh();
	}

	/**
	 * Groups are expanded again after each update, so both stay open whatever the data.
	 */
	private void refresh() {
		adapter.update(downloadManager.getDownloadList());
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	private void showDeleteDialog(final DownloadInfo info) {
		BaseAlertDialog dialog = new BaseAlertDialog(this, new BaseAlertDialog.AlertListener() {
			@Override
			public void onConfirm() {
				// Deletes the DownloadInfo captured when the dialog opened, even if the list has
				// been refreshed since.
				downloadManager.delete(info);
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.setMessage(AppResources.StringRes.cmmn_download_delete);
		dialog.show();
	}

	/**
	 * WAITING and DOWNLOADING pause, FINISH installs, and every other status resumes.
	 */
	private void onButtonClick(DownloadInfo info) {
		switch (info.getStatus()) {
			case WAITING:
			case DOWNLOADING:
				downloadManager.pause(info);
				break;
			case FINISH:
				downloadManager.install(info);
				break;
			default:
				downloadManager.resume(info);
				break;
		}
	}

	private class DownloadAdapter extends BaseExpandableListAdapter {
		/** 0：未完成，1：已完成 */
		private final List<List<DownloadInfo>> groups = new ArrayList<List<DownloadInfo>>();

		DownloadAdapter() {
			groups.add(new ArrayList<DownloadInfo>());
			groups.add(new ArrayList<DownloadInfo>());
		}

		void update(List<DownloadInfo> infos) {
			groups.get(0).clear();
			groups.get(1).clear();
			for (DownloadInfo info : infos) {
				// Each download goes to exactly one group, decided by isFinished().
				groups.get(info.isFinished() ? 1 : 0).add(info);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public DownloadInfo getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions only and hasStableIds is false, so ids don't follow an item when
			// the list changes.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DownloadManagerActivity.this).inflate(
						AppResources.LayoutRes.item_group_download_manager_layout, parent, false);
			}
			((TextView) convertView.findViewById(AppResources.IdRes.item_group_download_title_view)).setText(
					groupPosition == 0 ? AppResources.StringRes.cmmn_downloading : AppResources.StringRes.cmmn_downloaded);
			convertView.findViewById(AppResources.IdRes.item_group_download_empty_view).setVisibility(
					getChildrenCount(groupPosition) == 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DownloadManagerActivity.this).inflate(
						AppResources.LayoutRes.item_child_download_manager_layout, parent, false);
			}
			final DownloadInfo info = getChild(groupPosition, childPosition);
			ImageView iconView = (ImageView) convertView.findViewById(AppResources.IdRes.item_download_icon_view);
			if (TextUtils.isEmpty(info.getIconUrl())) {
				iconView.setImageResource(AppResources.DrawableRes.ad_app_default);
			} else {
				ImageLoader.getInstance().displayImage(info.getIconUrl(), iconView);
			}
			// Name falls back to the file name, then to the unknown-name string when both are
			// empty.
			String name = TextUtils.isEmpty(info.getName()) ? info.getFileName() : info.getName();
			((TextView) convertView.findViewById(AppResources.IdRes.item_download_name_view)).setText(
					TextUtils.isEmpty(name) ? getString(AppResources.StringRes.cmmn_unknown) : name);
			TextView sizeView = (TextView) convertView.findViewById(AppResources.IdRes.item_download_size_view);
			TextView dateView = (TextView) convertView.findViewById(AppResources.IdRes.item_download_date_view);
			TextView button = (TextView) convertView.findViewById(AppResources.IdRes.item_download_btn);
			// Finished rows show total size and finish date. Other rows show downloaded/total and
			// clear the date, because the view may be reused.
			if (info.isFinished()) {
				sizeView.setText(NetworkUtils.formatFileSize(info.getTotalSize()));
				dateView.setText(DateFormat.getDateFormat(DownloadManagerActivity.this).format(new Date(info.getFinishTime())));
			} else {
				sizeView.setText(getString(AppResources.StringRes.cmmn_download_file_size,
						NetworkUtils.formatFileSize(info.getDownloadedSize()), NetworkUtils.formatFileSize(info.getTotalSize())));
				dateView.setText("");
			}
			switch (info.getStatus()) {
				case WAITING:
					button.setText(AppResources.StringRes.cmmn_waiting);
					break;
				case DOWNLOADING:
					button.setText(AppResources.StringRes.cmmn_pause);
					break;
				case FINISH:
					button.setText(AppResources.StringRes.comm_install);
					break;
				default:
					button.setText(AppResources.StringRes.cmmn_continue);
					break;
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonClick(info);
				}
			});
			// The divider is hidden under the last child of each group.
			convertView.findViewById(AppResources.IdRes.item_download_divider).setVisibility(
					isLastChild ? View.GONE : View.VISIBLE);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
