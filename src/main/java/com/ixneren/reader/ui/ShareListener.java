package com.ixneren.reader.ui;

import com.ixneren.reader.ui.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.wuye.singlebook.R;

/**
 * 书架分享结果
 */
class ShareListener implements SocializeListeners.SnsPostListener {
    final IndexActivity activity;

    ShareListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SHARE_MEDIA media, int code, SocializeEntity entity) {
        // Only code 200 shows the success toast; any other code shows nothing.
        if (code == 200) {
            ToastUtil.show(activity.getString(R.string.shelf_share_succ));
        }
    }
}
