package com.ixneren.reader.ui.widget;

import android.view.View;

/**
 * 吞掉章节插页空白处的点击，不让它落到下面的阅读页上
 */
class InsetClickConsumer implements View.OnClickListener {
    final ReadChapterInsetView insetView;

    InsetClickConsumer(ReadChapterInsetView insetView) {
        this.insetView = insetView;
    }

    /**
     * Empty: taking the click is what keeps it from the reading page below.
     */
    @Override
    public void onClick(View view) {
    }
}
