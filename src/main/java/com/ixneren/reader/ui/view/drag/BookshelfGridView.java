/*
 * A GridView that works out where a dragged shelf item should land. moveTo takes the dragged item
 * and pointer coordinates in window space and scans the visible cells. It returns one shared
 * BookshelfItemDragModel: Overlap when the pointer sits on another item, or Push when the item
 * should take that item's slot. A Push posts a PushRunnable on the main-thread handler after 200
 * ms. That runnable resolves both positions through the adapter, hooks a pre-draw listener, then
 * calls the listener's onItemMove. On the next draw, animateReorder slides the shifted cells in
 * from where they were. The adapter must be a BookshelfAdapter, since it is cast everywhere.
 */
package com.ixneren.reader.ui.view.drag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;

import com.ixneren.generalize.model.GeneralizeItem;
import com.ixneren.readerapi.beans.ListItem;
import com.ixneren.readerapi.beans.NameOnlyItem;
import com.cysanor.common.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

public class BookshelfGridView extends GridView {
    static final String TAG = BookshelfGridView.class.getSimpleName();

    /**
     * Holds delayed PushRunnables; each moveTo clears it, so only the newest target can still be
     * applied.
     */
    private Handler mHandler;

    /**
     * Cell size is measured from the first child on the first moveTo. It is measured again only
     * while one of the two is zero.
     */
    private int mItemWidth = 0;
    private int mItemHeight = 0;

    private BookshelfItemDragListener mListener;

    /**
     * One instance is reused and returned by every successful moveTo, so a reference kept by a
     * caller changes on the next call.
     */
    private BookshelfItemDragModel mModel;

    public BookshelfGridView(Context context) {
        super(context);
        init();
    }

    public BookshelfGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookshelfGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setBookshelfItemDragListener(BookshelfItemDragListener listener) {
        mListener = listener;
    }

    public void removeCallbacksAndMessages() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /*
	 * 根据坐标移动至合适的位置
	 */
    public BookshelfItemDragModel moveTo(ListItem fromItem, int x, int y) {
        // Cancels a push still waiting from an earlier call, so fast pointer movement never
        // applies a stale target.
        removeCallbacksAndMessages();
        Point fromPoint = getColumnAndRowForItem(fromItem);

        if (mItemHeight == 0 || mItemWidth == 0) {
            // Needs at least one visible child when the size is still unknown.
            View child = getChildAt(0);
            mItemWidth = child.getWidth();
            mItemHeight = child.getHeight();
        }

        ListItem toItem = null;

        boolean bOverlap = false;
        // Example: a 180x300 cell gives a row band of ±100 and an overlap band of ±37 around the
        // cell's top edge in the window, and a column tolerance of ±30 around its left edge.
        int thresholdRow = mItemHeight / 3;
        int thresholdOverlapRow = mItemHeight / 8;
        int thresholdColumn = mItemWidth / 6;
        int first = getFirstVisiblePosition();
        // Visible positions are tried in order, and the first one that qualifies wins through the
        // break below.
        for (int i = first; i <= getLastVisiblePosition(); i++) {
            ListItem item = (ListItem) getItemAtPosition(i);

            //去掉正在拖动的
            if (fromItem == item) {
                continue;
            }
            // Entries of these two types are never chosen as drop targets.
            if (item instanceof NameOnlyItem) {
                continue;
            }
            if (item instanceof GeneralizeItem) {
                continue;
            }
            // Child index is position minus first visible position, because the grid only holds
            // views for visible cells.
            View view = getChildAt(i - getFirstVisiblePosition());
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int itemY = location[1];
            int itemX = location[0];

            // Comparing this cell's column and row with the dragged item's decides whether the
            // candidate comes after or before it in grid order.
            Point point = getColumnAndRowForItem(item);
            if (y <= itemY + thresholdRow && y >= itemY - thresholdRow) {//在书所在行
                if (y <= itemY + thresholdOverlapRow &&
                        y >= itemY - thresholdOverlapRow && x <= itemX + thresholdColumn && x >= itemX - thresholdColumn) {//重叠区域
                    toItem = item;
                    bOverlap = true;
                } else {
                    // The candidate comes later in grid order. The pointer must be past its left
                    // edge plus the tolerance and, unless it is in the last column, before its
                    // right edge. Example: itemX 400 and width 180 accept x in (430, 580).
                    if (right(point, fromPoint) || below(point, fromPoint)
                            || belowLeft(point, fromPoint) || belowRight(point,
                            fromPoint)) {
                        if (x > itemX + thresholdColumn) {//右边
                            // i % numColumns is the column; in the last column any x beyond the
                            // tolerance counts.
                            if (i % getNumColumns() == getNumColumns() - 1) {//处于行最后一个
                                toItem = item;
                            } else if (x < itemX + mItemWidth) {
                                toItem = item;
                            }
                        }
                    } else if (left(point, fromPoint) || aboveLeft(point, fromPoint)
                            || aboveRight(point, fromPoint) || above(point, fromPoint)) {
                        if (x + mItemWidth < itemX + mItemWidth - thresholdColumn) {//左边

                            if (i % getNumColumns() == 0) {//处于列首
                                toItem = item;
                            } else if (x + mItemWidth >= itemX) {
                                toItem = item;
                            }
                        }
                    }
                }
            }

            if (toItem != null) {
                break;
            }
        }
        // With no target the method returns null and leaves the shared model's fields as they
        // were.
        if (toItem != null) {
            if (mModel == null) {
                mModel = new BookshelfItemDragModel();
            }
            if (!bOverlap) {
                // The model reports Push at once, though the move happens 200 ms later and is
                // dropped if moveTo runs again before then.
                mHandler.postDelayed(new PushRunnable(fromItem, toItem), 200);
                mModel.setStatus(BookshelfItemDragModel.BookshelfItemDragStatus.Push);
                mModel.setShelfItem(toItem);
            } else {
                mModel.setStatus(BookshelfItemDragModel.BookshelfItemDragStatus.Overlap);
                mModel.setShelfItem(toItem);
            }
            return mModel;
        }
        return null;
    }

    /**
     * Positions are kept in fields so the pre-draw listener can read the values computed in run.
     */
    class PushRunnable implements Runnable {
        int fromPosition;
        int toPosition;

        private ListItem from;
        private ListItem to;
        ViewTreeObserver observer;

        public PushRunnable(ListItem from, ListItem to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public void run() {

            fromPosition = ((BookshelfAdapter) getAdapter()).indexOfItem(from);
            toPosition = ((BookshelfAdapter) getAdapter()).indexOfItem(to);
            // fromPosition is not checked and can be -1 if the dragged item is no longer in the
            // adapter.
            if (toPosition == -1) {// 位置关系有误
                return;
            }

            // The listener is registered before onItemMove, so it fires on the first draw after
            // the listener has changed the data. Below API 11 the move still happens, without
            // animation.
            observer = getViewTreeObserver();
            if (isPostHoneycomb() && observer != null) {
                observer.addOnPreDrawListener(new PushPreDrawListener(this));
            }

            mListener.onItemMove(fromPosition, toPosition);
        }
    }

    /**
     * 换位后的第一次绘制前播放换位动画
     */
    class PushPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        final PushRunnable runnable;

        PushPreDrawListener(PushRunnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public boolean onPreDraw() {
            // Removing itself makes the animation run only once; returning true lets that draw go
            // ahead.
            runnable.observer.removeOnPreDrawListener(this);
            animateReorder(runnable.fromPosition, runnable.toPosition);
            return true;
        }
    }

    private boolean isPostHoneycomb() {
        return (Build.VERSION.SDK_INT >= 11);
    }

    /**
     * Resolves a view to its position by the item it shows rather than by child index, so it still
     * works after a reorder; other views give -1.
     */
    @Override
    public int getPositionForView(View view) {

        if (view != null && view instanceof BookshelfItemView) {

            BookshelfItemView shelfItemView = (BookshelfItemView) view;
            ListItem shelfItem = shelfItemView.getShelfItem();
            if (shelfItem != null) {
                BookshelfAdapter adapter = (BookshelfAdapter) getAdapter();
                return adapter.indexOfItem(shelfItem);
            }
        }

        return -1;
    }

    /**
     * 计算Item所在的行和列
     */
    private Point getColumnAndRowForItem(ListItem shelfItem) {

        if (shelfItem != null) {

            BookshelfAdapter adapter = (BookshelfAdapter) getAdapter();
            int pos = adapter.indexOfItem(shelfItem);
            int numColumns = getNumColumns();
            int column = pos % numColumns;
            int row = pos / numColumns;
            return new Point(column, row);
        } else {
            return new Point();
        }
    }

    /**
     * x is the column and y is the row. The comparisons are strict, so a point in the same cell
     * matches none of these helpers.
     */
    private boolean belowLeft(Point point1, Point fromPoint) {
        return (point1.y > fromPoint.y) && (point1.x < fromPoint.x);
    }

    private boolean belowRight(Point point1, Point fromPoint) {
        return (point1.y > fromPoint.y) && (point1.x > fromPoint.x);
    }

    private boolean aboveLeft(Point point1, Point fromPoint) {
        return (point1.y < fromPoint.y) && (point1.x < fromPoint.x);
    }

    private boolean aboveRight(Point point1, Point fromPoint) {
        return (point1.y < fromPoint.y) && (point1.x > fromPoint.x);
    }

    private boolean above(Point point1, Point fromPoint) {
        return (point1.y < fromPoint.y) && (point1.x == fromPoint.x);
    }

    private boolean below(Point point1, Point fromPoint) {
        return (point1.y > fromPoint.y) && (point1.x == fromPoint.x);
    }

    private boolean right(Point point1, Point fromPoint) {
        return (point1.y == fromPoint.y) && (point1.x > fromPoint.x);
    }

    private boolean left(Point point1, Point fromPoint) {
        return (point1.y == fromPoint.y) && (point1.x < fromPoint.x);
    }

    private static final int MOVE_DURATION = 300;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final AnimatorSet createTranslationAnimations(View view, float startX,
                                                  float endX, float startY, float endY) {
        LogUtils.debug(TAG, "createTranslationAnimations startX:" + startX + ", endX:" + endX + ", startY:" + startY + ", endY:" + endY);
        ObjectAnimator animX =
                ObjectAnimator.ofFloat(view, "translationX", startX, endX);
        ObjectAnimator animY =
                ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        return animSetXY;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void animateReorder(int oldPos, int newPos) {
        LogUtils.info(TAG, "animateReorder o:" + oldPos + ", t:" + newPos + ", f:" + getFirstVisiblePosition());
        boolean isForward = newPos > oldPos;
        List<Animator> resultList = new LinkedList<Animator>();
        if (isForward) {

            // The range is clipped to visible positions, and missing children are skipped.
            int pos = Math.max(oldPos, getFirstVisiblePosition());
            int last = Math.min(newPos, getLastVisiblePosition());
            for (; pos <= last; pos++) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                if (view == null) {
                    continue;
                }


                if ((pos + 1) % getNumColumns() == 0) {
                    resultList.add(createTranslationAnimations(view, -view.getWidth()
                                    * (getNumColumns() - 1), 0, view.getHeight(),
                            0));
                } else {
                    resultList.add(createTranslationAnimations(view, view.getWidth(),
                            0, 0, 0));
                }
            }

        } else {
            int pos = Math.max(newPos, getFirstVisiblePosition());
            int last = Math.min(getLastVisiblePosition(), oldPos);
            for (; last >= pos; last--) {
                View view = getChildAt(last - getFirstVisiblePosition());
                if (view == null) {
                    continue;
                }
                // For a non-negative position this equals last % numColumns, so it is true in the
                // first column.
                if ((last + getNumColumns()) % getNumColumns() == 0) {
                    resultList.add(createTranslationAnimations(view, view.getWidth()
                                    * (getNumColumns() - 1), 0, -view.getHeight(),
                            0));
                } else {
                    resultList.add(createTranslationAnimations(view, -view.getWidth(),
                            0, 0, 0));
                }
            }
        }

        AnimatorSet resultSet = new AnimatorSet();
        // All slides start together and share the 300 ms duration and easing.
        resultSet.playTogether(resultList);
        resultSet.setDuration(MOVE_DURATION);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.start();
    }

    /**
     * Returns null when the item is off screen or not in the adapter.
     */
    public BookshelfItemView getChildView(ListItem shelfItem) {

        BookshelfAdapter adapter = (BookshelfAdapter) getAdapter();
        int pos = adapter.indexOfItem(shelfItem);
        if (pos >= getFirstVisiblePosition() && pos <= getLastVisiblePosition()) {
            return (BookshelfItemView) getChildAt(pos - getFirstVisiblePosition());
        } else {
            return null;
        }
    }


    /**
     * Matches adapter ids of the visible positions; with BookshelfAdapter the id is the position
     * itself.
     */
    public BookshelfItemView getViewForId(long id) {
        int first = getFirstVisiblePosition();
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            BookshelfItemView v = (BookshelfItemView) getChildAt(i);
            if (getAdapter().getItemId(first + i) == id) {
                return v;
            }
        }
        return null;
    }

    /**
     * Registers a listener for the next draw; nothing happens below API 11.
     */
    public void moveToFarword(int pos) {
        final ViewTreeObserver observer = getViewTreeObserver();
        if (isPostHoneycomb() && observer != null) {
            observer.addOnPreDrawListener(new ForwardPreDrawListener(this, observer, pos));
        }
    }

    public void moveToRetreat(int pos) {
        final ViewTreeObserver observer = getViewTreeObserver();
        if (isPostHoneycomb() && observer != null) {
            observer.addOnPreDrawListener(new RetreatPreDrawListener(this, observer, pos));
        }
    }

    /**
     * Window coordinates, the same space moveTo compares pointer positions in.
     */
    public int[] getLocationInWindow() {

        int[] location = new int[2];
        getLocationInWindow(location);
        return location;
    }


    /**
     * Cancels pending pushes and drops the handler, listener and model; the drag methods use the
     * handler, so this belongs at the end of the view's life.
     */
    public void onDestroy() {

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        mListener = null;
        mModel = null;
    }
}
