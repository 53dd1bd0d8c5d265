package com.ixneren.reader.ui.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * 分组关闭动画结束后隐藏整个分组层
 */
class GroupAnimationListener implements Animation.AnimationListener {
    final ShelfGroupLayout layout;

    GroupAnimationListener(ShelfGroupLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Focus is cleared before hiding, so the name field does not keep focus while the layer is
        // gone.
        layout.nameView.clearFocus();
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
