package org.geometerplus.zlibrary.ui.android.view.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * The page folds over from its right edge like paper: the fold line moves left, the part of the
 * page beyond it lies folded back (its pale back shows) and uncovers the next page. Backwards the
 * previous page unfolds the same way over the current one.
 */
class CurlAnimationProvider extends BaseAnimationProvider {
	/**
	 * Color of the folded-back part of the page.
	 */
	private final Paint myBackPaint = new Paint();

	CurlAnimationProvider(ZLAndroidWidget widget, AnimationManager manager) {
		super(widget, manager);
		myBackPaint.setColor(0xFFE8E4DC);
	}

	@Override
	protected void drawTurn(Canvas canvas, Bitmap target) {
		Bitmap top = myForward ? myCurrentPageBitmap : target;
		Bitmap under = myForward ? target : myCurrentPageBitmap;
		// the fold line; the folded part reaches as far left of it as the page edge was right of it
		float fold = myForward ? mWidth * (1 - myOffset) : mWidth * myOffset;
		// Width 1000, offset 0.3 forwards: the fold is at 700 and the back covers 400 to 700. Once
		// the fold passes the middle, the edge stays at 0.
		float edge = Math.max(0, 2 * fold - mWidth);
		canvas.drawBitmap(under, 0, 0, myBitmapPaint);
		canvas.save();
		// Only the part left of the fold shows of the top page; to the right of it, the page under
		// is seen.
		canvas.clipRect(0, 0, fold, mHeight);
		canvas.drawBitmap(top, 0, 0, myBitmapPaint);
		canvas.restore();
		canvas.drawRect(edge, 0, fold, mHeight, myBackPaint);
	}
}
