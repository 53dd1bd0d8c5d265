package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SlidingMenu library (the fork with setRightMenuOffset, addIgnoredRectForBehind
 * and setStartScrollListener), as IndexActivity and its menu listeners use it. The content lies
 * above a left menu and a right (secondary) menu; it slides right to show the left menu, leaving
 * the behind offset of content in view, or left to show the right menu, leaving the right menu
 * offset in view. Pages: 0 left menu, 1 content, 2 right menu.
 * <ul>
 * <li>Mode: 0 left menu only, 1 right menu only, 2 both.</li>
 * <li>Touch mode 1 lets a drag start anywhere on that layer (above: the content; behind: an open
 * menu); any other value lets none start there. A drag on an open menu never starts inside an
 * ignored rect (in the menu's coordinates); clearIgnoredViews forgets them. While a menu is open,
 * the content strip in view takes every touch, and a tap on it shows the content.</li>
 * <li>A drag moves the content under the finger, reporting each move to the start-scroll
 * listener as onStartScroll(page the content is moving towards, share of that menu shown,
 * content's left edge in px, whether the left menu is the one shown); let go, the content settles
 * on the nearest page. With sliding disabled no drag starts.</li>
 * <li>The show and toggle calls and a let-go drag animate to their page; once there, the
 * secondary open listener hears of the right menu opening, the closed listener of a menu closing,
 * and the start-scroll listener's onPageSelected gets the page.</li>
 * </ul>
 */
public class SlidingMenu extends ViewGroup {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    public interface OnStartScrolledListener {
        void onStartScroll(int side, float ratio, int leftWidth, boolean isScrolledLeft);

        void onPageSelected(int position);
    }

    private final FrameLayout menu;
    private final FrameLayout secondaryMenu;
    private final FrameLayout content;
    private int mode;
    private int behindOffset;
    private int rightMenuOffset;
    private Drawable shadow;
    private Drawable secondaryShadow;
    private int shadowWidth;
    private int touchModeAbove;
    private int touchModeBehind;
    private boolean slidingEnabled = true;
    private final List<Rect> ignoredRects = new ArrayList<Rect>();
    private OnOpenListener secondaryOpenListener;
    private OnClosedListener closedListener;
    private OnStartScrolledListener startScrollListener;

    /** The page shown or being moved to, and the page last settled on. */
    private int page = 1;
    private int settledPage = 1;
    /** The content's left edge. */
    private float offset;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean canDrag;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menu = new FrameLayout(context);
        secondaryMenu = new FrameLayout(context);
        content = new FrameLayout(context);
        addView(menu);
        addView(secondaryMenu);
        addView(content);
        menu.setVisibility(INVISIBLE);
        secondaryMenu.setVisibility(INVISIBLE);
    }

    public void setContent(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setMenu(int layoutId) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, menu, true);
    }

    public void setSecondaryMenu(int layoutId) {
        secondaryMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, secondaryMenu, true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBehindOffset(int px) {
        behindOffset = px;
        requestLayout();
    }

    public void setRightMenuOffset(int px) {
        rightMenuOffset = px;
        requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidth(int px) {
        shadowWidth = px;
        invalidate();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setTouchModeBehind(int touchMode) {
        touchModeBehind = touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void addIgnoredRectForBehind(Rect rect) {
        if (!ignoredRects.contains(rect)) {
            ignoredRects.add(rect);
        }
    }

    public void clearIgnoredViews() {
        ignoredRects.clear();
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void setStartScrollListener(OnStartScrolledListener listener) {
        startScrollListener = listener;
    }

    public boolean isMenuShowing() {
        // Only the left menu counts here, unlike the library, whose isMenuShowing is also true
        // while the right menu shows.
        return page == 0;
    }

    public boolean isSecondaryMenuShowing() {
        return page == 2;
    }

    public void showMenu() {
        if (mode != 1) {
            animateTo(0);
        }
    }

    public void showSecondaryMenu() {
        if (mode != 0) {
            animateTo(2);
        }
    }

    public void showContent() {
        animateTo(1);
    }

    public void toggle() {
        if (page == 1) {
            showMenu();
        } else {
            showContent();
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private int secondaryMenuWidth() {
        return Math.max(0, getWidth() - rightMenuOffset);
    }

    private float offsetOf(int toPage) {
        return toPage == 0 ? menuWidth() : toPage == 2 ? -secondaryMenuWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
        menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), h);
        secondaryMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - rightMenuOffset), MeasureSpec.EXACTLY), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        content.layout(0, 0, width, height);
        menu.layout(0, 0, menu.getMeasuredWidth(), height);
        secondaryMenu.layout(width - secondaryMenu.getMeasuredWidth(), 0, width, height);
        if (!dragging && animator == null) {
            moveContent(offsetOf(page));
        }
    }

    private void moveContent(float x) {
        offset = x;
        content.setTranslationX(x);
        menu.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
        secondaryMenu.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = (int) offset;
        if (left > 0 && shadow != null) {
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        } else if (left < 0 && secondaryShadow != null) {
            int right = left + getWidth();
            secondaryShadow.setBounds(right, 0, right + shadowWidth, getHeight());
            secondaryShadow.draw(canvas);
        }
    }

    private void animateTo(final int toPage) {
        if (animator != null) {
            animator.cancel();
        }
        page = toPage;
        float to = offsetOf(toPage);
        ValueAnimator a = ValueAnimator.ofFloat(offset, to);
        animator = a;
        a.setDuration((long) (100 + 200 * Math.min(1f, Math.abs(to - offset) / Math.max(1, getWidth()))));
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveContent((Float) animation.getAnimatedValue());
            }
        });
        a.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    animator = null;
                    settled();
                }
            }
        });
        a.start();
    }

    private void settled() {
        int from = settledPage;
        settledPage = page;
        if (page != from) {
            if (page == 2 && secondaryOpenListener != null) {
                secondaryOpenListener.onOpen();
            } else if (page == 1 && closedListener != null) {
                closedListener.onClosed();
            }
        }
        if (startScrollListener != null) {
            startScrollListener.onPageSelected(page);
        }
    }

    /** True when x falls on the part of the content in view while a menu is open. */
    private boolean onContentStrip(float x) {
        return page == 0 ? x >= offset : page == 2 && x < offset + getWidth();
    }

    private boolean dragAllowedAt(float x, float y) {
        if (!slidingEnabled) {
            return false;
        }
        if (page == 1 || onContentStrip(x)) {
            // Touch mode 0 (margin) lets no drag start here, unlike the library, where it allows
            // one from the content's edge.
            return touchModeAbove == 1;
        }
        if (touchModeBehind != 1) {
            return false;
        }
        View open = page == 0 ? menu : secondaryMenu;
        int mx = (int) x - open.getLeft();
        int my = (int) y - open.getTop();
        for (Rect rect : ignoredRects) {
            if (rect.contains(mx, my)) {
                return false;
            }
        }
        return true;
    }

    private boolean touchDown(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = ev.getY();
        dragging = false;
        canDrag = dragAllowedAt(downX, downY);
        if (canDrag && animator != null) {
            animator.cancel();
            animator = null;
        }
        return animator == null && page != 1 && onContentStrip(downX);
    }

    /** Starts a drag once the finger has gone far enough sideways, in a direction it may go. */
    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!canDrag || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
            return false;
        }
        float min = page == 0 || mode == 0 ? 0 : -secondaryMenuWidth();
        float max = page == 2 || mode == 1 ? 0 : menuWidth();
        if (dx > 0 ? offset >= max : offset <= min) {
            return false;
        }
        dragging = true;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return touchDown(ev);
            case MotionEvent.ACTION_MOVE:
                return dragging || startsDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                return canDrag || page != 1;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startsDrag(ev)) {
                    drag(ev.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float half = offset > 0 ? menuWidth() / 2f : -secondaryMenuWidth() / 2f;
                    // Only the position picks the page, while in the library a quick fling can
                    // also carry the content on to the next page.
                    animateTo(offset > 0 && offset > half ? 0 : offset < 0 && offset < half ? 2 : 1);
                } else if (ev.getAction() == MotionEvent.ACTION_UP && page != 1 && onContentStrip(ev.getX())) {
                    showContent();
                }
                return true;
        }
        return true;
    }

    private void drag(float x) {
        float min = page == 0 || mode == 0 ? 0 : -secondaryMenuWidth();
        float max = page == 2 || mode == 1 ? 0 : menuWidth();
        moveContent(Math.max(min, Math.min(max, offset + x - lastX)));
        lastX = x;
        if (startScrollListener != null) {
            int side = offset > 0 ? 0 : offset < 0 ? 2 : 1;
            float width = side == 0 ? menuWidth() : secondaryMenuWidth();
            startScrollListener.onStartScroll(side, width == 0 ? 0 : Math.abs(offset) / width, (int) offset, offset > 0);
        }
    }
}
