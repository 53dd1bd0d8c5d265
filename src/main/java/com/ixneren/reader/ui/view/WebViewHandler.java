package com.ixneren.reader.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 网页收到的MessageCenter消息：网络恢复时重新打开没打开的页面；
 * 4111（关闭的页面要求刷新）时，全局刷新或标记与本网页相同的刷新本网页
 */
class WebViewHandler extends Handler {
    final WebViewController controller;

    WebViewHandler(WebViewController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        if (controller.destroyed) {
            return;
        }
        switch (msg.what) {
            case 4104:
                // Only acts while the no-network page is showing and a failed address is kept.
                // Otherwise there is nothing to retry.
                if (controller.pendingUrl != null && controller.isNoNetworkPage(controller.webView.getUrl())) {
                    controller.postRefresh();
                }
                break;
            case 4111:
                // An obj of TRUE refreshes every page. Any other non-null obj refreshes only pages
                // whose passiveRefreshTag equals it. A null obj does nothing.
                if (Boolean.TRUE.equals(msg.obj)
                        || (msg.obj != null && msg.obj.equals(controller.passiveRefreshTag))) {
                    controller.postRefresh();
                }
                break;
            default:
                break;
        }
    }
}
