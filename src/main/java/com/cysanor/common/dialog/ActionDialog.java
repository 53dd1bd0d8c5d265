package com.cysanor.common.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.cysanor.common.AppResources;

/**
 * 确认对话框，确定后执行一个动作（如下载应用）
 */
public class ActionDialog extends BaseAlertDialog {

	public interface ActionListener {
		void onAction();
	}

	/**
	 * @param content 提示内容，为空时显示默认的下载提示
	 */
	public ActionDialog(Context context, final ActionListener listener, String content) {
		// Cancel does nothing here. With a null listener, confirm only closes the dialog.
		super(context, new AlertListener() {
			@Override
			public void onConfirm() {
				if (listener != null) {
					listener.onAction();
				}
			}

			@Override
			public void onCancel() {
			}
		});
		setContent(content);
	}

	public void setContent(String content) {
		// Null or empty content falls back to the default download tip resource.
		if (TextUtils.isEmpty(content)) {
			setMessage(AppResources.StringRes.cmmn_download_tip1);
		} else {
			setMessage(content);
		}
	}
}
