package com.cysanor.common.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cysanor.common.AppResources;

/**
 * 可显示加载中对话框的Activity
 */
public class LoadingActivity extends Activity {
	/**
	 * One dialog per activity is reused. Later calls only change its text, cancelability and
	 * listener.
	 */
	private Dialog loadingDialog;
	private TextView loadingTextView;

	public void showLoading(String msg) {
		showLoading(msg, false, null);
	}

	/**
	 * 显示加载中对话框
	 *
	 * @param cancelable     是否可按返回键取消
	 * @param cancelListener 取消时的回调
	 */
	public void showLoading(String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, AppResources.StyleRes.dialog_noboder);
			loadingDialog.setContentView(AppResources.LayoutRes.common_loading_layout);
			loadingTextView = (TextView) loadingDialog.findViewById(AppResources.IdRes.txt_tip);
		}
		loadingTextView.setText(msg);
		loadingDialog.setCancelable(cancelable);
		// A null listener clears any listener set by an earlier call.
		loadingDialog.setOnCancelListener(cancelListener);
		// Not shown while finishing, since a dialog shown on a finishing activity can leak its
		// window. The spinner animation restarts only when the dialog is actually shown.
		if (!loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.show();
			loadingDialog.findViewById(AppResources.IdRes.v_loading).startAnimation(
					AnimationUtils.loadAnimation(this, AppResources.AnimRes.rv3_shelf_refresh_anim));
		}
	}

	public void dismissLoading() {
		if (isShowingLoading()) {
			loadingDialog.dismiss();
		}
	}

	public boolean isShowingLoading() {
		return loadingDialog != null && loadingDialog.isShowing();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy() so the dialog's window is not left attached to a
		// destroyed activity.
		dismissLoading();
		super.onDestroy();
	}
}
