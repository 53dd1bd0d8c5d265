package com.ixneren.reader.ui.view;

import android.webkit.URLUtil;

import com.cysanor.common.dialog.BaseAlertDialog;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.download.DownloadingConstants;

/**
 * 确认后交给下载管理下载网页里的文件
 */
class DownloadConfirmCallback implements BaseAlertDialog.AlertListener {
    final String url;
    final String contentDisposition;

    DownloadConfirmCallback(WebViewController controller, String url, String contentDisposition, long fileSize) {
        this.url = url;
        this.contentDisposition = contentDisposition;
    }

    /**
     * Runs only when the user confirms. Cancel does nothing, so no download starts.
     */
    @Override
    public void onConfirm() {
        // With a null MIME type, the name comes from Content-Disposition when present, otherwise
        // from the URL.
        String name = URLUtil.guessFileName(url, contentDisposition, null);
        DownloadManager.getInstance().download(url, null, null, null, name, 0L, DownloadingConstants.DownloadTag.AD_APP);
    }

    @Override
    public void onCancel() {
    }
}
