package com.ixneren.reader.ui;

import com.cysanor.common.dialog.BaseAlertDialog;

/**
 * 移动网络下载提示：确认后下载选中的书
 */
class DownloadWarningListener implements BaseAlertDialog.AlertListener {
    final IndexActivity activity;

    DownloadWarningListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // Uses the same path as a WiFi download. Cancelling keeps the selection.
        BottomMenuListener.downloadSelectedBooks(activity);
    }

    @Override
    public void onCancel() {
    }
}
