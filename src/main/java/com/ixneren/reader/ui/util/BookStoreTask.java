package com.ixneren.reader.ui.util;

import com.ixneren.reader.ui.IndexActivity;

/**
 * 去书城：回到书架并打开右侧的书城
 */
class BookStoreTask implements Runnable {
    final JsAndJava js;

    BookStoreTask(JsAndJava js) {
        this.js = js;
    }

    @Override
    public void run() {
        // Does nothing once the page is destroyed; otherwise it opens IndexActivity with "right".
        if (!js.mIsDetoryed) {
            js.mContext.startActivity(IndexActivity.createIntentWithExtras(js.mContext, "right", null));
        }
    }
}
