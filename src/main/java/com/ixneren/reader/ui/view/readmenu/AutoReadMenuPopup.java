package com.ixneren.reader.ui.view.readmenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.ixneren.reader.ui.util.ReadSettings;
import com.wuye.singlebook.R;

/**
 * The menu shown instead of the read menu while pages turn by themselves; exit stops auto-read.
 */
public class AutoReadMenuPopup extends ReadMenuBasePopupWindow implements View.OnClickListener {
	private ReadMenuListener listener;

	public AutoReadMenuPopup(Activity activity, ReadMenuListener listener) {
		super(activity);
		this.listener = listener;
		setContentView(LayoutInflater.from(activity).inflate(R.layout.read_menu_auto_read, null));
		findContentView(R.id.read_menu_auto_read_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ReadSettings.setAutoFlip(false);
		dismiss();
		listener.onAutoReadToggled();
	}
}
