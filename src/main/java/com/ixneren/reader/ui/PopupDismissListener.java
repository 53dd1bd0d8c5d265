package com.ixneren.reader.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;

/**
 * 弹窗广告关闭后回收图片
 */
class PopupDismissListener implements DialogInterface.OnDismissListener {
    final IndexActivity activity;
    final Bitmap bitmap;

    PopupDismissListener(IndexActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    /**
     * This runs on every dismissal, whether from a button, the back key or a cancel. The pending
     * ad is cleared and the bitmap is recycled at most once.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.pendingAd = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
