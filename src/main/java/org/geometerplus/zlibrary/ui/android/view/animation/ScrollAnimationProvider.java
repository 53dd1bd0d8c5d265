/*
 * Runs the scrolling auto-read mode. A boundary at mOffsetY moves up from the bottom of the
 * content area. The current page's text slides up above it and the next page's text follows below.
 * doUpdate moves the boundary by a negative speed each frame, and at the top margin it turns the
 * page through the widget and puts the boundary back at the bottom. Dragging moves the boundary
 * with the finger and can turn pages either way, at most once per 900 ms, and releasing resumes
 * auto mode. The top and bottom margin strips always come from the next page's bitmap.
 */
package org.geometerplus.zlibrary.ui.android.view.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixneren.reader.ui.util.ReadSettings;
import com.cysanor.common.utils.LogUtils;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Auto-read animation that scrolls the text continuously; the current page
 * moves up and the next page follows below it.
 */
 class ScrollAnimationProvider extends BaseAnimationProvider {
	private final Paint myPaint = new Paint();
	private int mOffsetY = 0;
	/** 当前触摸点Y */
	private int mLastPressedY = -1;
	/** 最后一次翻页事件 */
	private long mLastTurnPageTime = -1;

	ScrollAnimationProvider(ZLAndroidWidget widget, AnimationManager animationManager) {
		super(widget, animationManager);
		myPaint.setDither(true);
	}

	@Override
	protected boolean preparePaintInfo() {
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
	protected boolean doUpdate() {
		mOffsetY += getScrollSpeed();
		ZLTextView myView = ZLApplication.Instance().getCurrentView();
		int maxY = myView.getContextHeight() - myView.getBottomMargin();
		boolean isContinue = true;
		// At the top margin the current text has scrolled away, so the page is turned and the
		// boundary restarts at the bottom; that frame returns false, every other frame true.
		if (mOffsetY <= myView.getTopMargin()) {
			mOffsetY = myView.getContextHeight() - myView.getBottomMargin();
			mWidget.turnPageForwardDirectly();
			mLastTurnPageTime = System.currentTimeMillis();
			isContinue = false;
		}
		return isContinue;
	}

	@Override
	protected int getScrollSpeed() {
		ZLTextView myView = ZLApplication.Instance().getCurrentView();
		int height = myView.getTextAreaHeight();
		long additionRate = 100;
		int speed = (int) (height * additionRate * 1000L / (60 * 1000 * getAutoReadScrollSpeedRate() * getMaxFrameRate()));
		speed = speed == 0 ? 1 : speed;
		// Same per-frame step as the overlap mode, height*100*1000/(60*1000*rate*25) with a
		// minimum of 1, but negated because the boundary moves upwards.
		return -speed;
	}

	@Override
	protected int getMaxFrameRate() {
		return 25;
	}

	@Override
	public boolean onDraw(Canvas canvas) {
		preparePaintInfo();
		ZLTextView myView = ZLApplication.Instance().getCurrentView();
		int maxY = myView.getContextHeight() - myView.getBottomMargin();
		LogUtils.debug("ZLLogger", "mOffsetY:");
		long t1 = System.currentTimeMillis();
		final Bitmap cur = myCurrentPageBitmap;
		final Bitmap next = myNextPageBitmap;
		myPaint.setAntiAlias(false);
		myPaint.setDither(false);
		myPaint.setFilterBitmap(false);
		long t2 = System.currentTimeMillis();
		LogUtils.debug("ReadingRender", "frame draw 1 t:" + (t2 - t1));

		canvas.save();
		// The top and bottom margin strips are drawn unshifted from the next page bitmap.
		canvas.clipRect(0, 0, next.getWidth(), myView.getTopMargin());
		canvas.drawBitmap(next, 0, 0, myPaint);
		canvas.restore();
		long t3 = System.currentTimeMillis();
		LogUtils.debug("ReadingRender", "frame draw 2 t:" + (t3 - t2));

		canvas.save();
		canvas.clipRect(0, canvas.getHeight() - myView.getBottomMargin(), next.getWidth(), canvas.getHeight());
		canvas.drawBitmap(next, 0, 0, myPaint);
		canvas.restore();
		long t4 = System.currentTimeMillis();
		LogUtils.debug("ReadingRender", "frame draw 3 t:" + (t4 - t3));

		canvas.save();
		canvas.clipRect(0, myView.getTopMargin(), canvas.getWidth(), mOffsetY);
		// Shifted so the current page's content bottom, its height minus the bottom margin, lands
		// at mOffsetY. Example: bitmap height 2000, margins 100 and offset 1500 draw it at y=-400,
		// so row 1900 sits at 1500.
		canvas.drawBitmap(cur, 0, mOffsetY - cur.getHeight() + myView.getBottomMargin(), myPaint);
		canvas.restore();
		long t5 = System.currentTimeMillis();
		LogUtils.debug("ReadingRender", "frame draw 4 t:" + (t5 - t4));

		canvas.save();
		canvas.clipRect(0, mOffsetY, canvas.getWidth(), canvas.getHeight() - myView.getBottomMargin());
		// Shifted so the next page's top-margin row starts at mOffsetY; with top margin 100 and
		// offset 1500 the bitmap is drawn at y=1400.
		canvas.drawBitmap(next, 0, mOffsetY - myView.getTopMargin(), myPaint);
		canvas.restore();
		long t6 = System.currentTimeMillis();
		LogUtils.debug("ReadingRender", "frame draw 5 t:" + (t6 - t5));

		return true;
	}

	@Override
	protected void setSize(int w, int h) {
		ZLTextView myView = ZLApplication.Instance().getCurrentView();
		// Width and height are not used; any call puts the boundary at the bottom of the content
		// area, so the current page fills the whole text area.
		mOffsetY = myView.getContextHeight() - myView.getBottomMargin();
	}

	@Override
	public boolean onPressDown(int x, int y) {
		mLastPressedY = y;
		return super.onPressDown(x, y);
	}

	@Override
	public boolean onRelease(AnimationFling direction, int x, int y) {
		myAnimationMgr.startAuto();
		return true;
	}

	@Override
	public boolean onMove(int x, int y) {
		LogUtils.debug("ZLLogger", "onMove:{x:" + x + ",y" + y + "}");
		// Moves of 5 px or less from the last tracked Y are ignored, so small jitter neither moves
		// nor repaints.
		if (Math.abs(mLastPressedY - y) > 5) {
			int lastOffsetY = mOffsetY;
			int lastPressedY = mLastPressedY;
			// The boundary moves by the finger's delta, and the tracked Y advances only when a
			// move is applied.
			mOffsetY += (y - mLastPressedY);
			mLastPressedY = y;
			ZLTextView myView = ZLApplication.Instance().getCurrentView();
			int maxY = myView.getContextHeight() - myView.getBottomMargin();
			// The boundary follows the finger: dragged up past the top margin the next page becomes
			// the current one; dragged down past the bottom the previous page does.
			if (mOffsetY <= myView.getTopMargin()) {
				// A turn within 900 ms of the last one is refused, and both the boundary and the
				// tracked finger Y roll back, so one long drag cannot turn several pages at once.
				if (mLastTurnPageTime + 900 < System.currentTimeMillis()) {
					// After a forward turn the boundary sits 15 px above the bottom limit, just
					// inside the range.
					mOffsetY = maxY - 15;
					mLastTurnPageTime = System.currentTimeMillis();
					mWidget.turnPageForwardDirectly();
				} else {
					mOffsetY = lastOffsetY;
					mLastPressedY = lastPressedY;
				}
			} else if (mOffsetY >= maxY) {
				if (mLastTurnPageTime + 900 < System.currentTimeMillis()) {
					// After a backward turn the boundary sits 15 px below the top margin, just
					// inside the range.
					mOffsetY = myView.getTopMargin() + 15;
					mLastTurnPageTime = System.currentTimeMillis();
					mWidget.turnPageBackwardDirectly(null);
				} else {
					mOffsetY = lastOffsetY;
					mLastPressedY = lastPressedY;
				}
			} else {
				mWidget.repaint();
			}
		}
		return true;
	}

	@Override
	public void close() {
		super.close();
		mLastPressedY = -1;
	}

	@Override
	protected void startAutoMode(boolean autoReadForward, int startX, int startY) {
		// The boundary is not reset here, so auto scrolling resumes from wherever the last drag or
		// setSize left it.
		start(false);
		myAnimationMgr.forceRepaintly();
	}

	@Override
	protected void stopAutoMode() {
		close();
		LogUtils.debug("ZWSC", "stopAutoMode mState:" + mState);
		mLastPressedY = -1;
		// Restores the page animation chosen in ReadSettings once auto reading stops.
		myAnimationMgr.setAnimation(ReadSettings.getAnimation());
		myAnimationMgr.forceRepaintly();
	}
}
