package com.ixneren.reader.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * 翻开封面：视图绕左边缘沿Y轴从fromDegrees转到toDegrees，同时像ScaleAnimation一样从(fromX, fromY)放大到铺满屏幕
 */
public class SlideAnimation extends ScaleAnimation {
    private final float fromDegrees;
    private final float toDegrees;
    private Camera camera;
    private int height;

    /**
     * @param reverse true时从翻开状态合上并缩回原位置
     */
    public SlideAnimation(float fromDegrees, float toDegrees, float fromX, float fromY, float scaleX, float scaleY, boolean reverse) {
        super(fromX, fromY, scaleX, scaleY, reverse);
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Kept for the rotation pivot at half the view height.
        this.height = height;
        // The camera exists only after initialize, which must run before applyTransformation.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding onto the last.
        camera.save();
        // Rotating from 0 to -180 degrees gives -90 at time 0.5.
        camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * time(interpolatedTime));
        camera.getMatrix(matrix);
        camera.restore();
        // 以左边缘中点为轴旋转
        matrix.preTranslate(0, -height / 2.0f);
        matrix.postTranslate(0, height / 2.0f);
        // The scale and move come after the rotation, so the turned cover is enlarged and moved
        // exactly as in ScaleAnimation.
        scaleAndMove(matrix, interpolatedTime);
    }
}
