package com.ixneren.reader.ui;

import android.view.View;

import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.model.GeneralizeAd;

/**
 * 点击弹窗广告图片：执行广告动作并关闭弹窗
 */
class PopupImageClickListener implements View.OnClickListener {
    final IndexActivity activity;

    PopupImageClickListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The ad is read before dismiss, because dismissing can clear pendingAd through the
        // dismiss listener.
        GeneralizeAd ad = activity.pendingAd;
        activity.currentDialog.dismiss();
        if (ad != null) {
            GeneralizeManager.getInstance().handleItemClick(activity, ad);
        }
    }
}
