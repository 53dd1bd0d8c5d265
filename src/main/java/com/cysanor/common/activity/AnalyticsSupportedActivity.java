package com.cysanor.common.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cysanor.common.AppResources;
import com.cysanor.common.CommonApp;

/**
 * Activity基类：登记到应用的Activity栈，通知应用进入前台、后台，夜间模式下覆盖遮罩
 */
public class AnalyticsSupportedActivity extends LoadingActivity {
	/** 夜间模式遮罩 */
	private View nightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CommonApp) getApplication()).pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonApp app = (CommonApp) getApplication();
		app.onEnterForeground();
		// The overlay is created once, added above the content view, and only toggled afterwards.
		// Subclasses that return false from allowNightMode never get it.
		if (allowNightMode() && app.isNightMode()) {
			if (nightView == null) {
				nightView = new View(this);
				nightView.setBackgroundColor(getResources().getColor(AppResources.ColorRes.read_night_mode_color));
				addContentView(nightView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			nightView.setVisibility(View.VISIBLE);
		} else if (nightView != null) {
			nightView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		// Background is reported on every stop, so moving between two of these activities gives
		// onEnterBackground then onEnterForeground.
		super.onStop();
		((CommonApp) getApplication()).onEnterBackground();
	}

	@Override
	protected void onDestroy() {
		((CommonApp) getApplication()).popActivity(this);
		// The activity is popped from the app's stack before super.onDestroy().
		super.onDestroy();
	}

	/**
	 * 是否在夜间模式下显示遮罩，子类可关闭
	 */
	protected boolean allowNightMode() {
		return true;
	}
}
