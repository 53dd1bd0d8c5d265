package com.ixneren.reader.ui.util;

import com.ixneren.reader.ui.widget.ShelfHintDialog;
import com.ixneren.readerapi.account.AccountManager;

/**
 * 回复评论前要登录：未登录时提示登录
 */
class ReplyCommentTask implements Runnable {
    final JsAndJava js;

    ReplyCommentTask(JsAndJava js) {
        this.js = js;
    }

    @Override
    public void run() {
        // Logged-in users see nothing. Others get the hint, except after the page is destroyed.
        if (!js.mIsDetoryed && !AccountManager.getInstance().isLoggedIn()) {
            new ShelfHintDialog(js.mContext).showHint();
        }
    }
}
