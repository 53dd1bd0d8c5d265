/*
 * A LinearLayout whose content can be dragged through ViewDragHelper, with the drag rules in
 * SlidingDragCallback. Touch events reach the helper only while sliding is enabled and a
 * SlidingListener is set and not locked. computeScroll keeps the settle animation running and
 * calls onSlideFinished once settling has stopped with pendingFinish set.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 应用可拖拽布局,主要用于页面返回
 */
public class SlidingBackLayout extends LinearLayout{
    static final String TAG = SlidingBackLayout.class.getSimpleName();
    ViewDragHelper dragHelper;
    SlidingListener slidingListener;
    int contentWidth;
    boolean pendingFinish;
    private boolean slideEnabled = true;

    /**
     *上一次触碰的Y值
     */
    private float lastRawY = 0;


    public SlidingBackLayout(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper();
    }

    public SlidingBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initDragHelper();
    }

    public SlidingBackLayout(Context context) {
        this(context, null, 0);
        initDragHelper();
    }

    //设置侧滑是否可用
    public void setSlidEnabled(boolean enabled){
        this.slideEnabled = enabled;
    }

    private void initDragHelper() {
        pendingFinish = false;
        // Sensitivity 1f keeps the helper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new SlidingDragCallback(this));
    }

    @Override
    public void computeScroll() {
        // continueSettling stays true while the view is still moving, so invalidate asks for
        // another frame and this method runs again.
        if(dragHelper.continueSettling(true)) {
            invalidate();
        } else {
            if(pendingFinish && slidingListener != null) {
                slidingListener.onSlideFinished();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean rv = false;
        //如果上下滑动大于10个像素，取消事件捕获
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Y is recorded on down, up and cancel but not on move, so the check below
                // measures total vertical travel since the finger went down.
                lastRawY = ev.getRawY();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastRawY = ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Vertical travel of 10 px or more cancels the drag and leaves the gesture to the
                // children; e.g. down at 500 and a move at 512.
                if (Math.abs(lastRawY - ev.getRawY()) >= 10) {
                    dragHelper.cancel();
                    return rv;
                }
                break;

            default:
                break;
        }
        // 如果侧滑可用，并且侧滑锁未开启，则进行侧滑操作
        if(slideEnabled && slidingListener != null && !slidingListener.isSlideLocked()) {
            // Exceptions from the helper are printed and swallowed, leaving rv false so the event
            // is not intercepted.
            try {
                rv = dragHelper.shouldInterceptTouchEvent(ev);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return rv;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without sliding, events get LinearLayout's normal handling. Otherwise, returning true
        // keeps the rest of the gesture coming here.
        if(!slideEnabled || slidingListener == null || slidingListener.isSlideLocked()){
            return super.onTouchEvent(event);
        }
        try{
            dragHelper.processTouchEvent(event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached width, refreshed on every size change.
        contentWidth = getMeasuredWidth();
    }

    public void setSlidingListener(SlidingListener listener) {
        slidingListener = listener;
    }

    /**
     * onSlideFinished follows a settle that ends with pendingFinish set. While isSlideLocked is
     * true, interception and touch handling are off.
     */
    public interface SlidingListener {
        void onSlideStart();
        void onSlideFinished();
        boolean isSlideLocked();
    }
}
