package org.geometerplus.zlibrary.ui.android.view.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * The top page slides sideways: forwards the current page slides off to the left over the next
 * one; backwards the previous page slides in from the left over the current one.
 */
class SlideAnimationProvider extends BaseAnimationProvider {
	SlideAnimationProvider(ZLAndroidWidget widget, AnimationManager manager) {
		super(widget, manager);
	}

	@Override
	protected void drawTurn(Canvas canvas, Bitmap target) {
		if (myForward) {
			canvas.drawBitmap(target, 0, 0, myBitmapPaint);
			// Only the top page moves; the one under it stays still.
			canvas.drawBitmap(myCurrentPageBitmap, -myOffset * mWidth, 0, myBitmapPaint);
		} else {
			canvas.drawBitmap(myCurrentPageBitmap, 0, 0, myBitmapPaint);
			// Offset 0 puts the previous page a full width to the left, off screen; offset 1
			// covers the screen.
			canvas.drawBitmap(target, (myOffset - 1) * mWidth, 0, myBitmapPaint);
		}
	}
}
