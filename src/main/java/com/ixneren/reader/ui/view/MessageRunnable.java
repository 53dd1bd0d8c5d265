package com.ixneren.reader.ui.view;

import com.ixneren.reader.ui.dialog.PromptDialog;
import com.ixneren.reader.ui.util.ToastUtil;
import com.cysanor.common.activity.LoadingActivity;

/**
 * 网页要求的界面操作：加载框、提示、评论输入框
 */
class MessageRunnable implements Runnable {
    final WebViewController controller;
    final String key;
    final String data;

    MessageRunnable(WebViewController controller, String key, String data) {
        this.controller = controller;
        this.key = key;
        this.data = data;
    }

    @Override
    public void run() {
        if (controller.destroyed) {
            return;
        }
        // Unknown keys are ignored. The loading calls act only when the context is a
        // LoadingActivity.
        if ("showLoading".equals(key)) {
            if (controller.context instanceof LoadingActivity) {
                ((LoadingActivity) controller.context).showLoading(data);
            }
        } else if ("dismissLoading".equals(key)) {
            if (controller.context instanceof LoadingActivity) {
                ((LoadingActivity) controller.context).dismissLoading();
            }
        } else if ("toast".equals(key)) {
            ToastUtil.show(controller.context, data);
        } else if ("commentEdit".equals(key)) {
            // Only one dialog is held at a time. An open one is closed before the field is
            // replaced, so none is left showing untracked.
            if (controller.dialog != null && controller.dialog.isShowing()) {
                controller.dialog.dismiss();
            }
            controller.dialog = new PromptDialog(controller.context, data, controller.promptListener);
            controller.dialog.show();
        }
    }
}
