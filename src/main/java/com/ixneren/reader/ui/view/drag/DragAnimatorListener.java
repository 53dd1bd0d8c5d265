package com.ixneren.reader.ui.view.drag;

import android.animation.Animator;

/**
 * 取消拖拽的回位动画结束后清理拖拽状态
 */
class DragAnimatorListener implements Animator.AnimatorListener {
    final BookshelfLayout layout;

    DragAnimatorListener(BookshelfLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after a cancel as well, so cleanup runs either way.
        layout.finishDrag();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
