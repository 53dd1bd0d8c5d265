package com.ixneren.reader.ui.widget;

import android.view.View;

import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.model.GeneralizeAd;

/**
 * 点击公告栏：按当前显示的一条推广打开网页或下载应用
 */
class AutoTextClickListener implements View.OnClickListener {
    final AutoTextView view;

    AutoTextClickListener(AutoTextView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The scroll handler tags the view with the ad shown; before the first one, a click does
        // nothing.
        if (view.getTag() instanceof GeneralizeAd) {
            GeneralizeManager.getInstance().handleItemClick(view.context, (GeneralizeAd) view.getTag());
        }
    }
}
