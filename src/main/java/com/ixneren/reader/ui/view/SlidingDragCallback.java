package com.ixneren.reader.ui.view;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

/**
 * 右滑返回：内容只能向右拖，松手时拖过1/3宽度则滑出并结束，否则回弹
 */
class SlidingDragCallback extends ViewDragHelper.Callback {
    final SlidingBackLayout layout;

    SlidingDragCallback(SlidingBackLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // Any child can be grabbed; whatever view is under the touch gets dragged.
        return true;
    }

    @Override
    public void onViewCaptured(View capturedChild, int activePointerId) {
        if (layout.slidingListener != null) {
            layout.slidingListener.onSlideStart();
        }
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return layout.contentWidth;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // Keeps left between 0 and the content width, so the view only moves right and never past
        // its own width.
        return Math.max(0, Math.min(left, layout.contentWidth));
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        // Returning the current top locks out vertical movement.
        return child.getTop();
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        // This is an integer third. With contentWidth 1080 the view must be past 360; at exactly
        // 360 it springs back.
        boolean finish = releasedChild.getLeft() > layout.contentWidth / 3;
        // Set before settling, so the end of the slide knows whether to finish.
        layout.pendingFinish = finish;
        layout.dragHelper.settleCapturedViewAt(finish ? layout.contentWidth : 0, releasedChild.getTop());
        layout.invalidate();
    }
}
