/*
 * A PopupWindow base for the reading-menu panels that wraps whatever content view a subclass sets
 * in a FrameLayout with a night-mode mask view stacked above it. The constructor makes the window
 * full width, content height, focusable and outside-touchable, with a transparent background and
 * an animation style unless shouldAnimate returns false. A subclass must call setContentView
 * before findContentView or updateNightMask can do anything. Each show method calls the platform
 * show and then resizes and shows or hides the mask for the current style.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ixneren.reader.ui.util.ReadSettings;
import com.cysanor.common.report.ReportManager;
import com.wuye.singlebook.R;

public class ReadMenuBasePopupWindow extends PopupWindow {
	private FrameLayout contentLayout;
	protected Context context;
	private View nightMask;

	public ReadMenuBasePopupWindow(Context context) {
		super(context);
		// shouldAnimate is called from this constructor, so an override runs before the subclass's
		// own field initialisers.
		if (shouldAnimate()) {
			setAnimationStyle(R.style.bottom_popwin_ani_style);
		}
		this.context = context;

		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
				R.color.transparent));
		setBackgroundDrawable(dw);
	}

	protected boolean shouldAnimate() {
		return true;
	}

	protected View findContentView(int id) {
		if (contentLayout == null) {
			throw new NullPointerException(
					"please set content view use setContentView(View contentView)");
		}
		return contentLayout.findViewById(id);
	}
	
	protected void reportEvent(String locale, String area, String param) {
		ReportManager.report(locale, area, param);
	}

	@Override
	public void setContentView(View contentView) {
		contentLayout = new FrameLayout(context);
		ViewGroup.LayoutParams framparent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(framparent);
		FrameLayout.LayoutParams frameparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The content is added before the mask, and a FrameLayout draws later children on top, so
		// the mask covers the content.
		contentLayout.addView(contentView, contentLayout.getChildCount(),
				frameparams);

		// 夜间模式下覆盖在内容上方的遮罩
		nightMask = new View(context);
		nightMask.setBackgroundColor(context.getResources().getColor(
				R.color.read_night_mode_color));
		contentLayout.addView(nightMask, contentLayout.getChildCount());

		super.setContentView(contentLayout);
	}

	/**
	 * Does nothing until setContentView has built the wrapper. The mask's height is set explicitly
	 * because the empty mask view has no content of its own to size it.
	 */
	protected void updateNightMask() {
		if (contentLayout == null) {
			return;
		}
		if (ReadStyle.isNight(ReadSettings.getCurrentStyle())) {
			nightMask.setVisibility(View.VISIBLE);
			// 修改背景高度
			FrameLayout.LayoutParams blur_param = (FrameLayout.LayoutParams) nightMask.getLayoutParams();
			if (blur_param == null)
				blur_param = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
			// measure(0, 0) passes unspecified size specs, giving the wrapper's natural height;
			// the mask is then given exactly that height so it covers the whole panel.
			contentLayout.measure(0, 0);
			blur_param.width = FrameLayout.LayoutParams.MATCH_PARENT;
			blur_param.height = contentLayout.getMeasuredHeight();
			nightMask.setLayoutParams(blur_param);
		} else {
			nightMask.setVisibility(View.GONE);
		}
	}

	@Override
	public void showAsDropDown(View anchor) {
		// Any exception from showing is printed and dropped, and the mask update after it is then
		// skipped; the same pattern is used by every show method below.
		try {
			super.showAsDropDown(anchor);
			// Runs after the show so the mask matches the style at the moment the panel appears.
			updateNightMask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		try {
			super.showAsDropDown(anchor, xoff, yoff);
			updateNightMask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		try {
			super.showAsDropDown(anchor, xoff, yoff, gravity);
			updateNightMask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		try {
			super.showAtLocation(parent, gravity, x, y);
			updateNightMask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
