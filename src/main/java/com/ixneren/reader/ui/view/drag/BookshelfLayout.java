/*
 * Hosts the bookshelf cells and drags one of them. startDrag snapshots the chosen
 * BookshelfItemView into a floating ImageView, added to this layout and centred on the last
 * ACTION_DOWN point, then hides the source cell. While that image exists, interception and
 * onTouchEvent route events to a ViewDragHelper driven by DragCallback. A lift, a cancel or an
 * extra finger calls cancelDrag unless the drag was already released; cancelDrag animates the
 * image back to the cell and hands completion to animatorListener. finishDrag shows the cell
 * again, asks the listener to merge when the model reports Overlap, removes the image and resets
 * the drag state.
 */
package com.ixneren.reader.ui.view.drag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixneren.reader.ui.BookOpenAnimator;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ListItem;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.NetworkUtils;

public class BookshelfLayout extends FrameLayout {
    private static final String TAG = BookshelfLayout.class.getSimpleName();

    ViewDragHelper dragHelper;
    /**
     * Created during field initialisation, before init runs, so ViewDragHelper.create receives a
     * non-null callback.
     */
    private ViewDragHelper.Callback dragCallback = new DragCallback(this);

    ImageView dragView;
    private Bitmap dragBitmap;
    private int bitmapWidth, bitmapHeight;
    int dragViewWidth, dragViewHeight;
    BookshelfItemDragListener dragListener;
    BookshelfItemDragModel dragModel;

    // 拖拽view在屏幕中的绝对位置
    Point dragPosition;
    // 拖拽view原始位置
    Point originPoint;
    /**
     * When true, the end-of-touch paths skip cancelDrag. finishDrag sets it back to false.
     */
    boolean dragReleased;

    /**
     * Raw screen coordinates of the latest touch event handled while a drag is active.
     */
    float touchRawX;
    float touchRawY;

    private Context context;

    private Animator.AnimatorListener animatorListener = new DragAnimatorListener(this);
    private boolean scaledDown;
    int statusBarHeight;
    int screenHeight, screenWidth;
    /**
     * Raw position of the most recent ACTION_DOWN seen during interception. createDragView centres
     * the image on it.
     */
    private Point touchDownPoint;
    ListItem dragItem;

    public BookshelfLayout(Context context) {
        super(context);
        init(context);
    }

    public BookshelfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookshelfLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        {
            statusBarHeight = NetworkUtils.getStatusBarHeight(context);
            screenHeight = GlobalApp.getInstance().getScreenHeight();
            screenWidth = GlobalApp.getInstance().getScreenWidth();
            dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
            touchDownPoint = new Point(0, 0);
            originPoint = new Point(0, 0);
            dragPosition = new Point(0, 0);
            dragReleased = false;
        }
    }

    public void setBookshelfItemDragListener(BookshelfItemDragListener dragListener){
        this.dragListener = dragListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = true;
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Recorded whether or not a drag is active, so a drag started later in the same
            // gesture knows where the finger went down.
            touchDownPoint.set((int) ev.getRawX(), (int) ev.getRawY());
        }
        if (dragView != null) {
            // 取消
            if (MotionEventCompat.getPointerCount(ev) != 1
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_UP) {
                // Lifting, cancelling or adding a second finger ends the drag and returns control
                // to normal interception.
                if (!dragReleased) {
                    cancelDrag();
                }
                ret = super.onInterceptTouchEvent(ev);
            } else {
                // 以按下事件交给dragHelper处理, 并拦截事件
                ev.setAction(MotionEvent.ACTION_DOWN);
                // ret stays true, so the gesture is intercepted and its remaining events go to
                // onTouchEvent.
                dragHelper.shouldInterceptTouchEvent(ev);
            }
        } else {
            ret = super.onInterceptTouchEvent(ev);
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        // Keeps any settle animation started through the helper moving, frame by frame.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        final int action = event.getAction();
        if (dragView != null) {
            if (MotionEventCompat.getPointerCount(event) != 1) {
                // The rewrite only affects what the helper sees. action keeps the original value,
                // so a second finger does not itself trigger cancelDrag below.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
            touchRawY = event.getRawY();
            touchRawX = event.getRawX();
            try {
                // 避免dragHelper因异常状态而抛出异常
                dragHelper.processTouchEvent(event);
            } catch (Exception e) {
                // Feeds a cancel to reset the helper after it threw.
                event.setAction(MotionEvent.ACTION_CANCEL);
                dragHelper.processTouchEvent(event);
            }
            // 触摸结束, 取消拖拽
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                if (!dragReleased) {
                    cancelDrag();
                }
            }
            ret = true;
        } else {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }


    /**
     * A null cell is ignored. Resetting scaledDown lets the first scale-down request run.
     */
    public void startDrag(BookshelfItemView shelfItem) {
        scaledDown = false;
        if (shelfItem != null) {
            dragItem = shelfItem.getShelfItem();
            // Published for BookOpenAnimator. finishDrag sets it back to null.
            BookOpenAnimator.setFeedInfo(dragItem);
            createDragView(shelfItem);
        }
    }

    private void recycleDragBitmap() {
        if (dragBitmap != null && !dragBitmap.isRecycled()) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    /**
     * 拖拽view缩小/恢复动画
     *
     * @param isSmall true-变小, false-恢复
     */
    void scaleDragView(boolean isSmall) {
        // scaledDown guards against repeats, so each direction runs only on a change and repeated
        // calls while hovering do nothing.
        if (isSmall) {
            if (!scaledDown) {
                scaledDown = true;
            } else {
                return;
            }
        } else {
            if (scaledDown) {
                scaledDown = false;
            } else {
                return;
            }
        }
        // Shrinking goes 1 to 0.9, and restoring goes 0.9 to 1, both over 100 ms.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(dragView, "scaleX", isSmall ? 1f : 0.9f, isSmall ? 0.9f : 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(dragView, "scaleY", isSmall ? 1f : 0.9f, isSmall ? 0.9f : 1f);
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        scaleAnimatorSet.setDuration(100);
        scaleAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimatorSet.start();
    }

    public boolean isDragging() {
        return dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
    }

    public void setDragView(BookshelfItemView itemView) {
        if (itemView != null) {
            int location[] = new int[2];
            itemView.getLocationInWindow(location);
            // Subtracts the status bar to convert window coordinates into this layout's space,
            // matching createDragView.
            originPoint.set(location[0], location[1] - statusBarHeight);
        }
        if (dragView != null) {
            LayoutParams params = (LayoutParams) dragView.getLayoutParams();
            if (params != null) {
                // The image is moved by its layout margins to dragPosition, not by translation.
                params.topMargin = dragPosition.y;
                params.leftMargin = dragPosition.x;
                dragView.setLayoutParams(params);
            }
        }
    }

    private Bitmap captureBitmap(View layout) {
        if (layout != null) {
            layout.setDrawingCacheEnabled(true);
            // Copies the drawing cache into a bitmap before the cache is destroyed.
            Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());
            layout.destroyDrawingCache();
            return bitmap;
        } else {
            return null;
        }
    }

    private void createDragView(BookshelfItemView subject) {
        dragView = null;
        dragView = new ImageView(this.context);
        dragView.setBackgroundColor(Color.TRANSPARENT);
        Bitmap bitmap = captureBitmap(subject);
        dragView.setImageBitmap(bitmap);
        // Recycles the previous drag bitmap, then keeps the new one so release can recycle it.
        recycleDragBitmap();
        dragBitmap = bitmap;
        dragView.setScaleType(ImageView.ScaleType.FIT_XY);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // Enlarges the snapshot by 8%, rounded: 270x400 becomes 292x432.
        float scale = 1.08f;
        dragViewWidth = (int) (bitmapWidth * scale + 0.5);
        dragViewHeight = (int) (bitmapHeight * scale + 0.5);

        int location[] = new int[2];
        subject.getLocationInWindow(location);
        LogUtils.debug(TAG, "createDragView subject left:" + location[0] + ", top:" + location[1]);

        // location cancels out, so the image is centred on the touch point. A touch at (500, 900)
        // with a 60 px status bar and a 292x432 image gives margins (354, 624).
        int orginX = (location[0] + touchDownPoint.x) - (location[0] + dragViewWidth / 2);
        int orginY = (location[1] - statusBarHeight + touchDownPoint.y) - (location[1] + dragViewHeight / 2);

        FrameLayout.LayoutParams params = new LayoutParams(dragViewWidth, dragViewHeight);
        params.leftMargin = orginX;
        params.topMargin = orginY;
        this.addView(dragView, params);
        LogUtils.debug(TAG, "createDragView subject x:" + location[0] + ", y:" + location[1]);
        // The cell's top-left in this layout's space, which cancelDrag uses as the return target.
        originPoint.set(location[0], location[1] - statusBarHeight);

        // Making the cell invisible records its item in BookshelfItemView.hiddenShelfItem.
        subject.setVisibility(View.INVISIBLE);
    }

    private void cancelDrag() {
        if (dragView != null) {
            float fromX = dragView.getX();
            // The scale animates to about 1/1.08, bringing the image back to cell size around its
            // centre. The position is offset by half the extra 8% so the shrunken edge lands near
            // originPoint: 292 x 0.08 / 2 is about 11.7 px.
            float toX = originPoint.x - dragViewWidth * 0.08000004f / 2;
            LogUtils.debug(TAG, "cancelDrag-->>fromX:" + fromX + ", toX:" + toX);
            float fromY = dragView.getY();
            float toY = originPoint.y - dragViewHeight * 0.08000004f / 2;
            LogUtils.debug(TAG, "cancelDrag-->>fromY:" + fromY + ", toY:" + toY);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(dragView, "x", toX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(dragView, "y", toY);

            ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(dragView, "scaleX", 1f, 0.9259259f);
            ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(dragView, "scaleY", 1f, 0.9259259f);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorX, animatorY, animatorScaleX, animatorScaleY);

            // Only horizontal distance counts, at 3 ms per pixel, clamped to 100-500 ms. 200 px
            // gives 600 ms, clamped to 500; 20 px gives 60 ms, raised to 100.
            long duration = (long) (Math.abs((originPoint.x - dragView.getX()) * 1.0f / 100.0f * 300));
            LogUtils.debug(TAG, "cancelDrag-->>duration:" + duration);
            if (duration < 100) duration = 100;
            else if (duration > 500) duration = 500;
            set.setDuration(duration);
            set.addListener(animatorListener);
            set.start();
        } else {
            // With no floating image there is nothing to animate, so the drag finishes at once.
            finishDrag();
        }
    }

    /**
     * dragListener is dereferenced when dragItem is set and always at onDragEnd, so a listener
     * must be set before any drag ends.
     */
    final void finishDrag() {
        BookOpenAnimator.setFeedInfo(null);
        if (dragItem != null) {
            // Shows the hidden cell again, which clears hiddenShelfItem when the items match.
            View eventView = dragListener.getItemView(dragItem);
            if (eventView != null) {
                eventView.setVisibility(VISIBLE);
            }
            if (dragModel != null && dragModel.getShelfItem() != null) {
                // Merges only when the model's status is Overlap and the listener allows it.
                if (BookshelfItemDragModel.BookshelfItemDragStatus.Overlap.equals(dragModel.getStatus())) {
                    if (dragListener.canMerge(dragItem, dragModel.getShelfItem())) {
                        // 合并
                        dragListener.merge(dragItem, dragModel.getShelfItem());
                    }
                }
            }
        }
        try {
            // A removal failure is printed and ignored, so the state below is still reset.
            removeView(dragView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called even when dragItem is null.
        dragListener.onDragEnd(dragItem);
        dragView = null;
        dragItem = null;
        dragReleased = false;
        dragModel = null;
    }

    /**
     * Afterwards dragHelper is null, so touch handling and computeScroll would throw
     * NullPointerException. It is meant for when the layout is no longer used.
     */
    public void release() {
        context = null;
        if (dragBitmap != null && !dragBitmap.isRecycled()) {
            dragBitmap.recycle();
        }
        dragBitmap = null;
        dragCallback = null;
        dragHelper = null;
        dragItem = null;
        dragListener = null;
        dragView = null;
        dragModel = null;
        dragPosition = null;
        originPoint = null;
    }
}
