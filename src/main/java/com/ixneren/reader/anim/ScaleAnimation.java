package com.ixneren.reader.anim;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 把视图从(fromX, fromY)处放大到铺满屏幕：宽高分别放大scaleX、scaleY倍，同时左上角移到屏幕原点
 */
public class ScaleAnimation extends Animation {
    private float fromX;
    private float fromY;
    private final float scaleX;
    private final float scaleY;
    private boolean reverse;
    private boolean cancelled;

    /**
     * @param reverse true时从铺满屏幕缩回原位置
     */
    public ScaleAnimation(float fromX, float fromY, float scaleX, float scaleY, boolean reverse) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.reverse = reverse;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Reset every frame so transforms never pile up across frames.
        t.getMatrix().reset();
        scaleAndMove(t.getMatrix(), interpolatedTime);
    }

    /** 动画进行到的比例，倒放时从1到0 */
    protected float time(float interpolatedTime) {
        // Reversing maps 0..1 to 1..0, so an interpolatedTime of 0.25 gives 0.75.
        return reverse ? 1.0f - interpolatedTime : interpolatedTime;
    }

    /** 在matrix之后接上放大和移动 */
    protected void scaleAndMove(Matrix matrix, float interpolatedTime) {
        float time = time(interpolatedTime);
        // Scale grows linearly from 1, so a scaleX of 3 at time 0.5 gives 2.
        matrix.postScale(1.0f + (scaleX - 1.0f) * time, 1.0f + (scaleY - 1.0f) * time);
        // Posted after the scale so the shift is not scaled: at time 1 the view's top-left, which
        // starts at (fromX, fromY), reaches the origin.
        matrix.postTranslate(-fromX * time, -fromY * time);
    }

    /**
     * 是否已经倒放（打开被撤销）
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 倒着播放（合上书），此后isCancelled为true
     */
    public void rewind() {
        // Toggles rather than sets, so a second rewind plays forward again while cancelled stays
        // true; reset restarts the animation in the new direction.
        reverse = !reverse;
        cancelled = true;
        reset();
    }

    public void setStartPosition(float x, float y) {
        fromX = x;
        fromY = y;
    }
}
