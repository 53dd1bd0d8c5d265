package com.cysanor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，持有数据列表，子类实现getView
 */
public abstract class BaseListAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	/**
	 * Items are copied into this list, so later changes to the caller's list don't show until
	 * updateItems is called again.
	 */
	private final List<Object> items = new ArrayList<Object>();

	public BaseListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 替换数据并刷新
	 */
	public void updateItems(List<?> newItems) {
		items.clear();
		// Null clears the list, and observers are notified in both cases.
		if (newItems != null) {
			items.addAll(newItems);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable when items change.
		return position;
	}
}
