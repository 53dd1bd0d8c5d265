/*
 * Image view that draws a bitmap fitted to the view, with pinch zoom and one-finger panning.
 * setBitmap flags a refit, and the next onDraw sets minScale and scale so the whole bitmap fits.
 * Pinching changes scale between limits based on minScale, dragging moves offsetX/offsetY within
 * the overflow, and onDraw crops the source rectangle from these values. A short touch sets
 * clicked and posts clickRunnable after 300 ms.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 放大缩小ImageView
 */
public class ZoomImageView extends View {
    private Bitmap bitmap;
    private float startScale;
    /**
     * Set by setBitmap so the fit scale is worked out in onDraw, where the view size is known.
     */
    private boolean needsFit;
    private boolean dragging;
    private float downX;
    private float downY;
    private int lastX;
    private int lastY;
    private Paint paint;
    private Handler handler;
    private float minScale = 1.0f;
    /**
     * Package-private so clickRunnable can read whether the last touch was a tap.
     */
    boolean clicked = false;

    public ZoomImageView(Context context) {
        super(context);
        initView();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        handler = new Handler(Looper.getMainLooper());
        paint = new Paint();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.needsFit = true;
        postInvalidate();
    }

    /**
     * The transparent fill draws nothing visible; the bitmap is drawn only when present and not
     * recycled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // 背景透明
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(0, 0, width, height, paint);
        if (bitmap != null && !bitmap.isRecycled()) {
            if (needsFit) {
                // Fit scale is the smaller axis ratio, e.g. a 1080x1920 view and a 540x1200 bitmap
                // give min(2.0, 1.6) = 1.6.
                minScale = Math.min((width * 1.0f) / bitmap.getWidth(), (height * 1.0f)
                        / bitmap.getHeight());
                scale = minScale;
                needsFit = false;
            }

            int destWidth = Math.round(bitmap.getWidth() * scale);
            int destHeight = Math.round(bitmap.getHeight() * scale);
            Rect srcRect = new Rect(0, 0, (int) (width / scale), (int) (height / scale));
            Rect dstRect = new Rect(0, 0, width, height);

            // If the scaled width fits, the whole width is drawn centered, e.g. 540 × 1.6 = 864 px
            // placed 108 px from the left.
            if (destWidth <= width) {
                srcRect.left = 0;
                srcRect.right = bitmap.getWidth();
                dstRect.left = (width - destWidth) / 2;
                dstRect.right = dstRect.left + destWidth;
            } else {
                // Otherwise a window of width/scale source pixels is cut out: with a 1080 px view,
                // a 1000 px bitmap and scale 2, the window is 540 px, centered at left 230,
                // shifted by -offsetX and kept within 0..460.
                int imageWidth = bitmap.getWidth();
                int scaledWidth = (int) (width / scale);
                srcRect.left = Math.min(imageWidth - scaledWidth, Math.max(
                        ((imageWidth - scaledWidth) / 2) - offsetX, 0));
                // right still holds the window width from the constructor above, so adding left
                // gives the window's right edge.
                srcRect.right += srcRect.left;
            }

            // Same rule for the vertical axis using offsetY.
            if (destHeight <= height) {
                srcRect.top = 0;
                srcRect.bottom = bitmap.getHeight();
                dstRect.top = (height - destHeight) / 2;
                dstRect.bottom = dstRect.top + destHeight;
            } else {
                int imageHeight = bitmap.getHeight();
                int scaledHeight = (int) (height / scale);
                srcRect.top = Math.min(imageHeight - scaledHeight,
                        Math.max(((imageHeight - scaledHeight) / 2) - offsetY, 0));
                srcRect.bottom += srcRect.top;
            }
            paint.setColor(Color.BLACK);
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        // Only one- and two-pointer events are handled; any other count returns false.
        switch (event.getPointerCount()) {
            case 1:
                consumed = handleSingleTouch(event);
                break;
            case 2:
                consumed = handleMultiTouch(event);
                break;
        }
        return consumed;
    }

    private boolean handleSingleTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = x;
                downX = x;
                lastY = y;
                downY = y;
                // A new press cancels a click runnable still pending from the previous tap before
                // posting a fresh one.
                handler.removeCallbacksAndMessages(null);
                clicked = false;
                handler.postDelayed(clickRunnable, 300);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Screen movement is divided by scale to get bitmap pixels, e.g. a 100 px drag
                    // at scale 2 pans 50 source pixels.
                    scrollImage((int) ((x - lastX) / scale), (int) ((y - lastY) / scale));
                }
                dragging = true;
                lastX = x;
                lastY = y;
                break;

            case MotionEvent.ACTION_UP:
                dragging = false;
                // A touch that moved under 20 px on both axes since down counts as a click.
                if (Math.abs(x - downX) < DRAG_THRESHOLD && Math.abs(y - downY) < DRAG_THRESHOLD) {
                    clicked = true;
                } else {
                    clicked = false;
                }
                break;
        }
        return true;
    }

    private static final float DRAG_THRESHOLD = 20.0f;

    private float startDistance = -1.0f;

    /**
     * Distances are kept squared, with a floor of 10 to avoid dividing by zero, and the square
     * root of their ratio gives the zoom factor: fingers going from 100 to 200 px apart give
     * sqrt(40000/10000) = 2, doubling startScale.
     */
    private boolean handleMultiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                float dx = event.getX(0) - event.getX(1);
                float dy = event.getY(0) - event.getY(1);
                startDistance = Math.max(dx * dx + dy * dy, 10.0f);
                startScale = scale;
                break;

            case MotionEvent.ACTION_MOVE:
                dx = event.getX(0) - event.getX(1);
                dy = event.getY(0) - event.getY(1);
                float distance = Math.max(dx * dx + dy * dy, 10.0f);
                // After a pointer lifts, startDistance is -1, so the next move only records a new
                // baseline instead of jumping.
                if (startDistance < 0) {
                    startDistance = distance;
                    startScale = scale;
                } else {
                    scale = startScale * (float) Math.sqrt(distance / startDistance);
                    // The upper bound is 2.5 × minScale; the lower bound is 1.0 when the fit scale
                    // exceeds 1 and minScale when it is below 1, and with minScale exactly 1 no
                    // lower bound is applied.
                    if (scale > minScale * 2.5f) {
                        scale = minScale * 2.5f;
                    } else if (minScale > 1.0f) {
                        if (scale < 1.0f) {
                            scale = 1.0f;
                        }
                    } else if (minScale < 1.0f) {
                        if (scale < minScale) {
                            scale = minScale;
                        }
                    }
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startDistance = -1;
                break;
        }
        return true;
    }

    /**
     * Pan offsets in bitmap pixels, and the current zoom; onDraw subtracts the offsets from the
     * centered window.
     */
    private volatile int offsetX = 0;
    private volatile int offsetY = 0;
    private volatile float scale = 1.0f;

    /**
     * The parameters shadow the fields: they come in as deltas and are replaced by the new clamped
     * totals. Each axis is limited to half the overflow, e.g. a 1000 px bitmap with a 540 px
     * window allows -230..230, matching onDraw's 0..460 source range; an axis with no overflow
     * keeps its old offset.
     */
    private void scrollImage(int offsetX, int offsetY) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int scaledWidth = (int) (getWidth() / scale);
        int scaledHeight = (int) (getHeight() / scale);
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();

        if (scaledWidth < originWidth) {
            int borderX = (originWidth - scaledWidth) / 2;
            offsetX = Math.max(-borderX, Math.min(borderX, this.offsetX + offsetX));
        } else {
            offsetX = this.offsetX;
        }
        if (scaledHeight < originHeight) {
            int borderY = (originHeight - scaledHeight) / 2;
            offsetY = Math.max(-borderY, Math.min(borderY, this.offsetY + offsetY));
        } else {
            offsetY = this.offsetY;
        }

        // Redraws only when an offset actually changed.
        if (offsetX != this.offsetX || offsetY != this.offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            postInvalidate();
        }
    }

    /**
     * Posted on every touch-down and removed on the next one.
     */
    private Runnable clickRunnable = new ZoomClickRunnable(this);
}
