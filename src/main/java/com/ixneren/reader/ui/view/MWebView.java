/*
 * A WebView that shrinks when the soft keyboard covers the spot the user last tapped, and goes
 * back to full height when the keyboard closes. onTouchEvent records the raw Y of each finger
 * lift. adjustForKeyboard compares the window's visible frame with the root view's height and
 * edits the layout params saved by attachLayoutListener.
 */
package com.ixneren.reader.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.NetworkUtils;

public class MWebView extends WebView {
    // 上次记录的可见区域高度
    private int lastVisibleHeight;
    // 最后一次抬起手指时的Y值
    private int lastTouchY = 0;
    // 上次调整大小的时间
    private long lastAdjustTime = 0L;
    // 是否已经在动态调整大小了
    private boolean adjusting = false;
    // 调整高度时修改的布局参数
    private ViewGroup.LayoutParams originalLayoutParams;
    public MWebView(Context context) {
        super(context);
    }

    public MWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before adjustForKeyboard, at a point where the view already has layout params,
     * because that method writes heights straight into the params saved here.
     */
    public void attachLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));
        originalLayoutParams = getLayoutParams();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_UP:
            lastTouchY = (int)event.getRawY();
            break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Lets the WebView handle the key first, then returns false so the key is reported as not
        // handled.
        super.onKeyDown(keyCode, event);
        LogUtils.debug(this, "MWebView onKeyDown title=" + getTitle());
        return false;
    }

    public void adjustForKeyboard() {
        if(adjusting) return;

        adjusting = true;
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.bottom - r.top;
        if(visibleHeight != lastVisibleHeight) {
            int measuredHeight = getRootView().getMeasuredHeight();
            // The keyboard counts as shown when more than a quarter of the root height is hidden;
            // e.g. root 1920 and visible 1000 gives 920 > 480.
            if(measuredHeight - visibleHeight > measuredHeight / 4) {
                long nowTime = System.currentTimeMillis();
                // 软键盘展示
                if(nowTime - lastAdjustTime > 500 && lastTouchY >= r.bottom) {
                    // Runs at most once per 500 ms, and only if the last lift was at or below the
                    // visible bottom. The offset pulls that point 20dp above the bottom; e.g. lift
                    // 1100, bottom 1000 and 20dp as 60px gives 160, which is cut from the height
                    // and scrolled up.
                    final int offsetY = lastTouchY - (r.bottom - (int) NetworkUtils.dipToPixel(getContext(), 20f));
                    originalLayoutParams.height = getMeasuredHeight() - offsetY - NetworkUtils.getStatusBarHeight(getContext());
                    requestLayout();
                    scrollBy(0, offsetY);


                }
                // Set whenever the keyboard is seen as shown, even when no adjustment was made, so
                // the 500 ms window starts again.
                lastAdjustTime = nowTime;
            } else {
                // 软键盘隐藏了
                originalLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                requestLayout();
            }

            lastVisibleHeight = visibleHeight;
        }

        adjusting = false;
    }
}
