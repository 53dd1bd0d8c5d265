/*
 * Draws the overlap auto-read effect. A boundary at mOffsetY moves down the page, with the top
 * part of the next page above it and the rest of the current page below, and two gradient shadows
 * mark the edge. doUpdate advances the boundary each frame by getScrollSpeed. Once the boundary
 * reaches the bottom of the content area, doUpdate asks the animation manager to shift pages and
 * restarts at the top margin. Dragging moves the boundary directly within clamped limits, and
 * releasing resumes auto mode. Page bitmaps are fetched in preparePaintInfo only while their
 * fields are null.
 */
package org.geometerplus.zlibrary.ui.android.view.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import com.ixneren.reader.ui.util.ReadSettings;
import com.cysanor.common.utils.LogUtils;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Auto-read animation: the next page is revealed from the top down to mOffsetY,
 * the current page stays visible below it.
 */
class OverlapAnimationProvider extends BaseAnimationProvider {
	private final Paint myPaint = new Paint();
	private final static GradientDrawable mEdgeBTShadowDrawable = new GradientDrawable(
			GradientDrawable.Orientation.BOTTOM_TOP, new int[]{-1, 0x33FFFFFF});
	private final static GradientDrawable mEdgeTBShadowDrawable = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x88333333, 0x00FFFFFF});
	/**
	 * Y of the boundary in view coordinates; everything drawn above it comes from the next page.
	 */
	private float mOffsetY = 0;
	private final Rect mSrcRect = new Rect();
	private final RectF mDstRectF = new RectF();

	OverlapAnimationProvider(ZLAndroidWidget widget, AnimationManager animationManager) {
		super(widget, animationManager);
	}

	@Override
	protected boolean preparePaintInfo() {
		// Each page bitmap is rendered once and then reused for every frame until its field is
		// null again.
		if (myCurrentPageBitmap == null) {
			prepareCurrentPagePaintInfo();
			myCurrentPageBitmap = getPagePaintedBitmap(ZLViewEnums.PageIndex.current);
		}

		if (myNextPageBitmap == null) {
			prepareNextPagePaintInfo();
			myNextPageBitmap = getPagePaintedBitmap(ZLViewEnums.PageIndex.next);
		}
		return true;
	}

	@Override
	public void close() {
		super.close();
		ZLTextView myView = ZLApplication.Instance().getCurrentView();
		// Resetting the boundary to the top margin means a restart first shows the current page
		// almost whole.
		mOffsetY = myView.getTopMargin();
	}

	@Override
	protected boolean doUpdate() {
		mOffsetY += getScrollSpeed();
		ZLTextView myView = ZLApplication.Instance().getCurrentView();
		int maxY = myView.getContextHeight() - myView.getBottomMargin();
		// At the content bottom the next page is fully revealed, so the manager shifts pages and
		// the boundary starts again at the top margin.
		if (mOffsetY >= maxY) {
			myAnimationMgr.doShiftPageOnPageContentLoaded(true);
			mOffsetY = myView.getTopMargin();
		}
		return true;
	}

	@Override
	protected int getScrollSpeed() {
		ZLTextView myView = ZLApplication.Instance().getCurrentView();
		int height = myView.getTextAreaHeight();
		long additionRate = 100;
		// Pixels per frame = textAreaHeight*100*1000/(60*1000*rate*25). Example: height 1000 and
		// rate 10 give 100000000/15000000 = 6 after truncation, about 150 px/s at 25 frames per
		// second. A result of 0 is raised to 1 so the boundary always moves.
		int speed = (int) (height * additionRate * 1000L / (60 * 1000 * getAutoReadScrollSpeedRate() * getMaxFrameRate()));
		speed = speed == 0 ? 1 : speed;
		return speed;
	}

	@Override
	protected int getMaxFrameRate() {
		return 25;
	}

	@Override
	protected void setSize(int w, int h) {
		// Only a real size change resets the boundary; repeated calls with the same size keep the
		// animation position.
		if (mWidth != w || mHeight != h) {
			mWidth = w;
			mHeight = h;
			ZLTextView myView = ZLApplication.Instance().getCurrentView();
			mOffsetY = myView.getTopMargin();
		}
	}

	@Override
	public boolean onPressDown(int x, int y) {
		// Pressing puts the boundary directly under the finger.
		mOffsetY = y;
		return super.onPressDown(x, y);
	}

	@Override
	public boolean onRelease(AnimationFling direction, int x, int y) {
		myAnimationMgr.startAuto();
		return true;
	}

	@Override
	public boolean onMove(int x, int y) {
		mOffsetY = y;
		ZLTextView myView = ZLApplication.Instance().getCurrentView();
		int maxY = myView.getContextHeight() - myView.getBottomMargin();
		// Dragging is clamped just inside the content area, 5 px above the bottom limit and 3 px
		// below the top margin, and onMove itself never shifts pages.
		if (mOffsetY >= maxY) {
			mOffsetY = maxY - 5;
		} else if (mOffsetY <= myView.getTopMargin()) {
			mOffsetY = myView.getTopMargin() + 3;
		}
		mWidget.repaint();
		return true;
	}

	@Override
	protected boolean onDraw(Canvas canvas) {
		preparePaintInfo();
		long t1 = System.currentTimeMillis();
		final Bitmap cur = myCurrentPageBitmap;
		long t2 = System.currentTimeMillis();
		LogUtils.debug("ReadingRender", "frame draw 1 t:" + (t2 - t1));
		final Bitmap next = myNextPageBitmap;
		long t3 = System.currentTimeMillis();
		LogUtils.debug("ReadingRender", "frame draw 2 t:" + (t3 - t2));
		ZLTextView myView = ZLApplication.Instance().getCurrentView();

		// Rows 0 to mOffsetY of the next page map to the same rows on screen, scaled horizontally
		// only if the bitmap width differs from mWidth.
		mSrcRect.left = 0;
		mSrcRect.right = next.getWidth();
		mSrcRect.top = 0;
		mSrcRect.bottom = (int) mOffsetY;

		mDstRectF.left = 0;
		mDstRectF.right = mWidth;
		mDstRectF.top = 0;
		mDstRectF.bottom = mOffsetY;

		canvas.save();
		canvas.drawBitmap(next, mSrcRect, mDstRectF, myPaint);
		long t4 = System.currentTimeMillis();
		LogUtils.debug("ReadingRender", "frame draw 3 t:" + (t4 - t3));

		// The current page supplies rows from mOffsetY to its bottom, stretched to the canvas
		// bottom if its height was capped to the screen height.
		mSrcRect.left = 0;
		mSrcRect.right = cur.getWidth();
		mSrcRect.top = (int) mOffsetY;
		mSrcRect.bottom = cur.getHeight();

		mDstRectF.left = 0;
		mDstRectF.right = mWidth;
		mDstRectF.top = mOffsetY;
		mDstRectF.bottom = canvas.getHeight();
		canvas.drawBitmap(cur, mSrcRect, mDstRectF, myPaint);
		long t5 = System.currentTimeMillis();
		LogUtils.debug("ReadingRender", "frame draw 4 t:" + (t5 - t4));

		// A 10 px light gradient just above the boundary and a darker 15 px one just below it mark
		// the edge between the two pages.
		mEdgeBTShadowDrawable.setBounds(0, (int) (mOffsetY - 10), canvas.getWidth(), (int) mOffsetY);
		mEdgeBTShadowDrawable.draw(canvas);
		long t6 = System.currentTimeMillis();
		LogUtils.debug("ReadingRender", "frame draw 5 t:" + (t6 - t5));

		mEdgeTBShadowDrawable.setBounds(0, (int) mOffsetY, canvas.getWidth(), (int) (mOffsetY + 15));
		mEdgeTBShadowDrawable.draw(canvas);
		long t7 = System.currentTimeMillis();
		LogUtils.debug("ReadingRender", "frame draw 6 t:" + (t7 - t6));

		canvas.restore();
		return true;
	}

	@Override
	protected void startAutoMode(boolean autoReadForward, int startX, int startY) {
		ZLTextView myView = ZLApplication.Instance().getCurrentView();
		// Auto reading starts with the boundary at the top margin so the first pass reveals the
		// whole next page.
		mOffsetY = myView.getTopMargin();
		start(false);
		myAnimationMgr.forceRepaintly();
	}

	@Override
	protected void stopAutoMode() {
		// close resets the boundary before the animation chosen in ReadSettings replaces this one.
		close();
		LogUtils.debug("ZWSC", "stopAutoMode mState:" + mState);
		myAnimationMgr.setAnimation(ReadSettings.getAnimation());
		myAnimationMgr.forceRepaintly();
	}
}
