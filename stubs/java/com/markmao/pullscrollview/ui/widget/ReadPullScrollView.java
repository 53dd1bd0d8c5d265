package com.markmao.pullscrollview.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the pullscrollview library's ReadPullScrollView, the container of the reading page
 * that ReadActivity uses for the bookmark pull. The header given to setHeader sits hidden above
 * the top edge; a downward drag on the page pulls it down over the page (half the finger's travel,
 * at most the header's height). OnTurnListener hears onScrollStart when a pull begins, onMoved2Max
 * once the header is fully down, onTurn when a pull that reached it is let go, and onScrollEnd
 * when the header is back up.
 */
public class ReadPullScrollView extends FrameLayout {

    public interface OnTurnListener {
        void onScrollStart();

        void onMoved2Max();

        void onTurn();

        void onScrollEnd();
    }

    private View header;
    private OnTurnListener listener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean pulling;
    private boolean reachedMax;
    private ValueAnimator backAnimator;

    public ReadPullScrollView(Context context) {
        this(context, null);
    }

    public ReadPullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeader(View header) {
        this.header = header;
        if (header.getParent() == this) {
            header.bringToFront();
        }
        requestLayout();
    }

    public void setOnTurnListener(OnTurnListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (header != null && !pulling && backAnimator == null) {
            header.setTranslationY(-header.getHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return header != null && track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch no child took comes here from its down event on.
        return header != null && (track(ev) || ev.getAction() == MotionEvent.ACTION_DOWN);
    }

    /**
     * Follows one touch; true while it is a pull.
     */
    private boolean track(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!pulling && backAnimator == null && dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
                    pulling = true;
                    reachedMax = false;
                    downY = ev.getY();
                    if (listener != null) {
                        listener.onScrollStart();
                    }
                } else if (pulling) {
                    int max = header.getHeight();
                    float pull = Math.max(0, Math.min(max, dy / 2));
                    header.setTranslationY(pull - max);
                    if (pull >= max && !reachedMax) {
                        reachedMax = true;
                        if (listener != null) {
                            listener.onMoved2Max();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (reachedMax && ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
                        listener.onTurn();
                    }
                    springBack();
                    return true;
                }
                break;
        }
        return pulling;
    }

    private void springBack() {
        backAnimator = ValueAnimator.ofFloat(header.getTranslationY(), -header.getHeight());
        backAnimator.setDuration(200);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                header.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        backAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                backAnimator = null;
                if (listener != null) {
                    listener.onScrollEnd();
                }
            }
        });
        backAnimator.start();
    }
}
