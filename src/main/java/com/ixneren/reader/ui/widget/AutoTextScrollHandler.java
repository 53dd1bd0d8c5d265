package com.ixneren.reader.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixneren.generalize.model.GeneralizeAd;

/**
 * 消息1：公告栏换到下一条，多于一条时3.5秒后再换
 */
class AutoTextScrollHandler extends Handler {
    final AutoTextView view;

    AutoTextScrollHandler(AutoTextView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && !view.dataList.isEmpty()) {
            // Wraps an index that may have run past a shorter list; index 5 with 3 ads shows ad 2.
            view.index %= view.dataList.size();
            GeneralizeAd ad = view.dataList.get(view.index);
            view.setText(ad.getActionUrl());
            view.setTag(ad);
            view.index++;
            // A single ad stays put and sends no further messages.
            if (view.dataList.size() > 1) {
                sendEmptyMessageDelayed(1, 3500);
            }
        }
    }
}
