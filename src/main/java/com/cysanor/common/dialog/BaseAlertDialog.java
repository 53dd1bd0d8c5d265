package com.cysanor.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.AppResources;

/**
 * 通用提示框：标题、内容，左边取消、右边确定两个按钮
 */
public class BaseAlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * 希望用户点击的按钮，以突出颜色显示
	 */
	public enum HopeBtn {
		/**
		 * NONE leaves both buttons in the layout's own text color.
		 */
		NONE,
		/** 确定按钮 */
		POSITIVE
	}

	/**
	 * 按钮点击回调，回调前对话框已关闭
	 */
	public interface AlertListener {
		void onConfirm();

		void onCancel();
	}

	private final AlertListener listener;
	private final TextView titleView;
	private final TextView msgView;
	private final TextView negativeButton;
	private final TextView positiveButton;

	public BaseAlertDialog(Context context, AlertListener listener) {
		// By default the confirm button is highlighted.
		this(context, listener, HopeBtn.POSITIVE);
	}

	public BaseAlertDialog(Context context, AlertListener listener, HopeBtn hopeBtn) {
		super(context, AppResources.StyleRes.rv3_common_dialog_style);
		this.listener = listener;
		setContentView(AppResources.LayoutRes.dlg_alert_dialog_layout);
		// The layout must contain all four ids. A missing one gives null, and the click setup
		// below then throws.
		titleView = (TextView) findViewById(AppResources.IdRes.alert_title_view);
		msgView = (TextView) findViewById(AppResources.IdRes.alert_msg_view);
		negativeButton = (TextView) findViewById(AppResources.IdRes.alert_left_btn);
		positiveButton = (TextView) findViewById(AppResources.IdRes.alert_right_btn);
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
		if (hopeBtn == HopeBtn.POSITIVE) {
			// Only the right-hand confirm button is ever recolored. The left button keeps its
			// layout color.
			positiveButton.setTextColor(context.getResources().getColor(AppResources.ColorRes.rv3_hope_dialog_button_color));
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setMessage(int resId) {
		msgView.setText(resId);
	}

	public void setMessage(CharSequence message) {
		msgView.setText(message);
	}

	public void setPositiveButton(int resId) {
		positiveButton.setText(resId);
	}

	public void setPositiveButton(CharSequence text) {
		positiveButton.setText(text);
	}

	public void setNegativeButton(int resId) {
		negativeButton.setText(resId);
	}

	public void setNegativeButton(CharSequence text) {
		negativeButton.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Dismiss runs before the callback, so a callback that opens another dialog finds this one
		// already closed.
		dismiss();
		// With a null listener, a click only closes the dialog.
		if (listener == null) {
			return;
		}
		// Any view other than the confirm button counts as cancel, including the left button.
		if (v == positiveButton) {
			listener.onConfirm();
		} else {
			listener.onCancel();
		}
	}
}
