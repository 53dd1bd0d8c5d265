package org.geometerplus.zlibrary.ui.android.view.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixneren.reader.ui.util.ReadSettings;

import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Draws the page and animates turning it. A turn goes from offset 0 to 1 (of the page's width or
 * height): dragged by the finger in manual mode, then on by itself frame by frame, forwards to
 * the next page or back to where it began. Subclasses draw a turn in their own way.
 */
public abstract class BaseAnimationProvider {
	/**
	 * is_running covers both a finger drag and a turn going on by itself; isManualMode tells the
	 * two apart.
	 */
	public enum AnimationState {
		none, is_running
	}

	/** Which way a released drag was flung. */
	public enum AnimationFling {
		none, next, previous
	}

	protected Bitmap myCurrentPageBitmap;
	protected Bitmap myNextPageBitmap;
	protected Bitmap myPrevPageBitmap;
	protected int mWidth;
	protected int mHeight;
	protected AnimationState mState = AnimationState.none;
	protected final ZLAndroidWidget mWidget;
	protected final AnimationManager myAnimationMgr;
	protected final Paint myBitmapPaint = new Paint();
	/** The way the running turn goes, and how far it has gone (0 to 1). */
	protected boolean myForward;
	protected float myOffset;
	private boolean myManualMode;
	private boolean myRollback;
	private int myPressedX;
	private int myPressedY;
	/** A drag this press could not turn the page; it is not tried again until the next press. */
	private boolean myRefused;

	BaseAnimationProvider(ZLAndroidWidget widget, AnimationManager manager) {
		mWidget = widget;
		myAnimationMgr = manager;
	}

	public final void start(boolean manual) {
		mState = AnimationState.is_running;
		myManualMode = manual;
	}

	public final AnimationState getState() {
		return mState;
	}

	public final boolean isManualMode() {
		return myManualMode;
	}

	public final boolean isRunning() {
		return mState == AnimationState.is_running;
	}

	/** Stops any turn; the page stays as it is. */
	public void close() {
		mState = AnimationState.none;
		myManualMode = false;
		myRollback = false;
		myOffset = 0;
	}

	/** Forgets the page bitmaps it holds; they are taken again when drawing. */
	public final void resetAllBitmapCache() {
		myCurrentPageBitmap = null;
		myNextPageBitmap = null;
		myPrevPageBitmap = null;
	}

	/** Forgets the painted pages too, so they are painted again. */
	public final void clearCacheBitmap() {
		myAnimationMgr.clearBitmapCache();
		resetAllBitmapCache();
	}

	protected final void prepareCurrentPagePaintInfo() {
		myAnimationMgr.prepareCurrentPagePaintInfo();
	}

	protected final void prepareNextPagePaintInfo() {
		myAnimationMgr.prepareNextPagePaintInfo();
	}

	protected final Bitmap getPagePaintedBitmap(PageIndex index) {
		return myAnimationMgr.getBitmapCached(index);
	}

	/**
	 * Paints the current page and, during a turn, the page it goes to. Only two pages are kept,
	 * so painting the previous page takes the place of the next one and the other way round.
	 */
	protected boolean preparePaintInfo() {
		if (myCurrentPageBitmap == null) {
			prepareCurrentPagePaintInfo();
			myCurrentPageBitmap = getPagePaintedBitmap(PageIndex.current);
		}
		// Checked on every draw. Only one of next and previous is held, so a turn that changes
		// direction drops the other bitmap, and going back that way paints it again.
		if (isRunning() && myForward && myNextPageBitmap == null) {
			prepareNextPagePaintInfo();
			myNextPageBitmap = getPagePaintedBitmap(PageIndex.next);
			myPrevPageBitmap = null;
		} else if (isRunning() && !myForward && myPrevPageBitmap == null) {
			myAnimationMgr.preparePrevPagePaintInfo();
			myPrevPageBitmap = getPagePaintedBitmap(PageIndex.previous);
			myNextPageBitmap = null;
		}
		return true;
	}

	protected boolean onDraw(Canvas canvas) {
		preparePaintInfo();
		// At offset 0, or with no target bitmap, the current page is drawn as it is, so a turn
		// just begun looks still.
		Bitmap target = myForward ? myNextPageBitmap : myPrevPageBitmap;
		if (isRunning() && myOffset > 0 && target != null) {
			drawTurn(canvas, target);
		} else if (myCurrentPageBitmap != null) {
			canvas.drawBitmap(myCurrentPageBitmap, 0, 0, myBitmapPaint);
		}
		return true;
	}

	/** Draws the turn at myOffset, from myCurrentPageBitmap to the target page. */
	protected void drawTurn(Canvas canvas, Bitmap target) {
		canvas.drawBitmap(target, 0, 0, myBitmapPaint);
	}

	/** How far a drag moves along the way this provider turns: x, or y for vertical turns. */
	protected int dragDistance(int dx, int dy) {
		return dx;
	}

	protected int pageLength() {
		return mWidth;
	}

	/** Begins a turn, unless there is nothing that way; then the view is told so at once. */
	private boolean beginTurn(boolean forward) {
		// Nothing that way: doShiftPage is called instead, no turn starts, and the caller gets
		// false.
		if (!myAnimationMgr.myFBView.canTurnPage(forward)) {
			myAnimationMgr.myFBView.doShiftPage(forward ? PageIndex.next : PageIndex.previous);
			return false;
		}
		myForward = forward;
		myOffset = 0;
		myRollback = false;
		return true;
	}

	/** Advances the running turn by one frame; a finished turn moves to the page turned to. */
	protected boolean doUpdate() {
		// Step as a fraction of the page. On a 1080-pixel page the speed is 1080*3/50 = 64 pixels,
		// so the step is about 0.059 and a turn takes about 17 frames. The max keeps a zero size
		// from dividing by zero; such a turn ends in one frame.
		float step = (float) getScrollSpeed() / Math.max(1, pageLength());
		if (myRollback) {
			myOffset -= step;
			if (myOffset <= 0) {
				close();
				return false;
			}
		} else {
			myOffset += step;
			if (myOffset >= 1) {
				// The state is reset before doTurnPage, so the provider is idle when the page
				// moves.
				boolean forward = myForward;
				close();
				myAnimationMgr.doTurnPage(forward);
				return false;
			}
		}
		return true;
	}

	/** Pixels a turn moves in one frame: a whole turn takes about a third of a second. */
	protected int getScrollSpeed() {
		// Integer pixels, never below 1, so even a tiny page moves on each frame.
		return Math.max(1, pageLength() * 3 / getMaxFrameRate());
	}

	protected int getMaxFrameRate() {
		return 50;
	}

	/**
	 * 1 (fastest) to 100 (slowest): the user's auto-read speed, where a larger setting is faster.
	 */
	protected int getAutoReadScrollSpeedRate() {
		// A setting of 1 gives 100 and 100 gives 1; 80 gives 21.
		return 101 - ReadSettings.getAutoFlipSpeed();
	}

	protected void setSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	public boolean onPressDown(int x, int y) {
		myPressedX = x;
		myPressedY = y;
		// A new press may try again after a refused drag.
		myRefused = false;
		return false;
	}

	/** Drags the page; the first move decides the way it turns. */
	public boolean onMove(int x, int y) {
		int distance = dragDistance(x - myPressedX, y - myPressedY);
		if (!isRunning()) {
			// A move with no component along the turn's way does not pick a direction.
			if (distance == 0 || myRefused) {
				return false;
			}
			// A drag toward smaller x (or y) turns forwards.
			if (!beginTurn(distance < 0)) {
				myRefused = true;
				return false;
			}
			start(true);
		}
		// The offset follows the finger, clamped to 0..1. On a 1080-pixel page, a forward drag of
		// -270 gives 0.25. Dragging back past the press point gives 0 rather than turning the
		// other way.
		myOffset = Math.max(0, Math.min(1, (float) (myForward ? -distance : distance) / Math.max(1, pageLength())));
		return true;
	}

	/**
	 * A drag let go finishes the turn when flung its way or dragged past a quarter of the page,
	 * and goes back otherwise.
	 */
	public boolean onRelease(AnimationFling fling, int x, int y) {
		if (!isRunning() || !isManualMode()) {
			return false;
		}
		// Without a fling, more than a quarter finishes and exactly 0.25 goes back. With a fling,
		// only its way counts, whatever the offset.
		boolean finish = fling == AnimationFling.none ? myOffset > 0.25f : (fling == AnimationFling.next) == myForward;
		if (finish) {
			// start keeps myOffset, so the automatic part goes on from where the finger let go.
			start(false);
			myAnimationMgr.resumeAuto();
		} else {
			myAnimationMgr.startRollback(false);
		}
		return true;
	}

	/** Turns the page by itself, as a tap or key asks. */
	protected void startAutoMode(boolean forward, int startX, int startY) {
		if (beginTurn(forward)) {
			start(false);
		}
	}

	/** A turn let go short of its half goes back to where it began. */
	public void startRollback(boolean down) {
		// The offset is kept, so doUpdate takes it down from where it is to 0.
		myRollback = true;
		start(false);
	}

	protected void stopAutoMode() {
		close();
	}
}
