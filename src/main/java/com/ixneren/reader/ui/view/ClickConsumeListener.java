package com.ixneren.reader.ui.view;

import android.view.View;

/**
 * 分组遮罩上的点击不传给下面的书架
 */
class ClickConsumeListener implements View.OnClickListener {
    final ShelfGroupLayout layout;

    ClickConsumeListener(ShelfGroupLayout layout) {
        this.layout = layout;
    }

    /**
     * Left empty on purpose: having a listener makes the overlay take the click.
     */
    @Override
    public void onClick(View v) {
    }
}
