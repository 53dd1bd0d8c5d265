package com.ixneren.reader.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 翻开封面：视图绕左边缘沿Y轴从fromDegrees转到toDegrees，同时像ScaleAnimation一样从(fromX, fromY)放大到铺满屏幕
 */
public class SlideAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private float fromX;
    private float fromY;
    private final float scaleX;
    private final float scaleY;
    private boolean reverse;
    private boolean cancelled;
    private Camera camera;
    private int height;

    /**
     * @param reverse true时从翻开状态合上并缩回原位置
     */
    public SlideAnimation(float fromDegrees, float toDegrees, float fromX, float fromY, float scaleX, float scaleY, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.fromX = fromX;
        this.fromY = fromY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.height = height;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float time = reverse ? 1.0f - interpolatedTime : interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * time);
        camera.getMatrix(matrix);
        camera.restore();
        // 以左边缘中点为轴旋转
        matrix.preTranslate(0, -height / 2.0f);
        matrix.postTranslate(0, height / 2.0f);
        matrix.postScale(1.0f + (scaleX - 1.0f) * time, 1.0f + (scaleY - 1.0f) * time);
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
        reverse = !reverse;
        cancelled = true;
        reset();
    }

    public void setStartPosition(float x, float y) {
        fromX = x;
        fromY = y;
    }
}
