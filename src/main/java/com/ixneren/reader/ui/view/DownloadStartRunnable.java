package com.ixneren.reader.ui.view;

/**
 * 网页里的下载链接：先确认再下载
 */
class DownloadStartRunnable implements Runnable {
    final WebViewController controller;
    final String url;
    final String contentDisposition;
    final long contentLength;

    DownloadStartRunnable(WebViewController controller, String url, String contentDisposition, long contentLength) {
        this.controller = controller;
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.contentLength = contentLength;
    }

    /**
     * Only hands the request to the controller's confirm step. Nothing is downloaded here.
     */
    @Override
    public void run() {
        controller.showDownloadConfirm(url, contentDisposition, contentLength);
    }
}
