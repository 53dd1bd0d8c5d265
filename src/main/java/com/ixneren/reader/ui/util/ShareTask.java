package com.ixneren.reader.ui.util;

import android.app.Activity;

/**
 * 网页发起的分享（各平台的内容）：打开分享面板
 */
class ShareTask implements Runnable {
    final JsAndJava js;
    final String sinaWeiboContent;
    final String weixinMessageTitle;
    final String weixinMessageContent;
    final String weixinImageUrl;
    final String qqTitle;
    final String qqContent;
    final String smsContent;
    final String qqImageUrl;
    final String smsImageUrl;
    final String defaultImageUrl;
    final String sinaWeiboImageUrl;

    ShareTask(JsAndJava js, String sinaWeiboContent, String weixinMessageTitle, String weixinMessageContent, String weixinImageUrl, String qqTitle, String qqContent, String smsContent, String qqImageUrl, String smsImageUrl, String defaultImageUrl, String sinaWeiboImageUrl) {
        this.js = js;
        this.sinaWeiboContent = sinaWeiboContent;
        this.weixinMessageTitle = weixinMessageTitle;
        this.weixinMessageContent = weixinMessageContent;
        this.weixinImageUrl = weixinImageUrl;
        this.qqTitle = qqTitle;
        this.qqContent = qqContent;
        this.smsContent = smsContent;
        this.qqImageUrl = qqImageUrl;
        this.smsImageUrl = smsImageUrl;
        this.defaultImageUrl = defaultImageUrl;
        this.sinaWeiboImageUrl = sinaWeiboImageUrl;
    }

    @Override
    public void run() {
        // The panel needs an Activity context. The share is skipped otherwise, and also once the
        // page is destroyed.
        if (js.mIsDetoryed || !(js.mContext instanceof Activity)) {
            return;
        }
        // The panel is created once per page and reused for later shares.
        if (js.mShareUtil == null) {
            js.mShareUtil = new SharePanel((Activity) js.mContext);
        }
        // Only sinaWeiboContent is passed as the text. No book is passed, so no score is added for
        // this share.
        js.mShareUtil.open(null, sinaWeiboContent, null);
    }
}
