package com.ixneren.reader.ui.view.drag;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

/**
 * 拖拽view的ViewDragHelper回调：跟随手指移动，查询位置关系，松手后回到书所在的位置
 */
class DragCallback extends ViewDragHelper.Callback {
    final BookshelfLayout layout;

    DragCallback(BookshelfLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // Only the floating drag view can be captured, never the shelf items under it.
        return child == layout.dragView;
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return layout.getWidth();
    }

    @Override
    public int getViewVerticalDragRange(View child) {
        return layout.getHeight();
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // No clamping here: the drag view may move anywhere, even past the layout's edges.
        return left;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        return top;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        // After release, positions come from the settle animation rather than the finger, so they
        // must not change the target.
        if (layout.dragReleased || layout.dragItem == null) {
            return;
        }
        layout.dragPosition.set(left, top);
        // 拖拽view左上角的窗口坐标
        layout.dragModel = layout.dragListener.getDragModel(layout.dragItem, left, top + layout.statusBarHeight);
        // The scale follows whether the current model is Overlap, and resets when it is not.
        layout.scaleDragView(layout.dragModel != null
                && BookshelfItemDragModel.BookshelfItemDragStatus.Overlap.equals(layout.dragModel.getStatus()));
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        layout.dragReleased = true;
        // When dropped on another item, there is no return animation; finishDrag handles the
        // result at once.
        if (layout.dragModel != null
                && BookshelfItemDragModel.BookshelfItemDragStatus.Overlap.equals(layout.dragModel.getStatus())) {
            layout.finishDrag();
            return;
        }
        // 回到书当前所在的格子
        layout.setDragView(layout.dragListener.getItemView(layout.dragItem));
        // false means the view is already at the cell. There is nothing to animate, so the drag
        // ends here.
        if (layout.dragHelper.settleCapturedViewAt(layout.originPoint.x, layout.originPoint.y)) {
            layout.invalidate();
        } else {
            layout.finishDrag();
        }
    }

    @Override
    public void onViewDragStateChanged(int state) {
        // After a release, reaching idle means the return animation has ended.
        if (state == ViewDragHelper.STATE_IDLE && layout.dragReleased && layout.dragView != null) {
            layout.finishDrag();
        }
    }
}
