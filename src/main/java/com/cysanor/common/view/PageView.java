package com.cysanor.common.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * TabIndicateViewPage中的一页，标题显示在标签上
 */
public class PageView extends FrameLayout {
	private final String title;

	public PageView(Context context, String title) {
		super(context);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 处理返回键
	 *
	 * @return true表示已处理
	 */
	public boolean handleBackPressed() {
		// By default back is not consumed and the caller handles it; subclasses override this to
		// intercept it.
		return false;
	}

	/**
	 * 页面关闭时释放资源
	 */
	public void destroy() {
	}
}
