package com.ixneren.reader.ui.view;

import android.net.Uri;
import android.text.TextUtils;

import com.ixneren.reader.ui.dialog.PromptDialog;
import com.ixneren.readerapi.network.UrlManager;

/**
 * 评论输入框发送：把回复内容提交到该反馈的回复页
 */
class WebPromptListener implements PromptDialog.OnPromptListener {
    final WebViewController controller;

    WebPromptListener(WebViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onPrompt(String tag, String text) {
        if (!TextUtils.isEmpty(text)) {
            // The text is URL-encoded before it goes into the address. An empty reply sends
            // nothing, and tag is passed through unchanged.
            controller.loadUrl(UrlManager.getSendComment(Uri.encode(text), tag));
        }
    }
}
