package org.geometerplus.zlibrary.ui.android.view.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * The pages move together vertically: forwards the current page moves up and the next page
 * follows from below; backwards the previous page comes down from above.
 */
class ShiftAnimationProvider extends BaseAnimationProvider {
	ShiftAnimationProvider(ZLAndroidWidget widget, AnimationManager manager) {
		super(widget, manager);
	}

	@Override
	protected int dragDistance(int dx, int dy) {
		// A vertical drag, measured in page heights through pageLength, so dragging up turns
		// forwards.
		return dy;
	}

	@Override
	protected int pageLength() {
		return mHeight;
	}

	@Override
	protected void drawTurn(Canvas canvas, Bitmap target) {
		// Both pages move by the same amount and stay edge to edge. At offset 0.5 on an 800-pixel
		// page, the current page sits at -400 and the next at 400.
		float shift = myOffset * mHeight;
		if (myForward) {
			canvas.drawBitmap(myCurrentPageBitmap, 0, -shift, myBitmapPaint);
			canvas.drawBitmap(target, 0, mHeight - shift, myBitmapPaint);
		} else {
			canvas.drawBitmap(target, 0, shift - mHeight, myBitmapPaint);
			canvas.drawBitmap(myCurrentPageBitmap, 0, shift, myBitmapPaint);
		}
	}
}
