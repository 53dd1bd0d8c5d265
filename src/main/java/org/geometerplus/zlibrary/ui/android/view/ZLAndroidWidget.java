package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.util.ReadSettings;

import java.util.ArrayList;

import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.view.animation.AnimationManager;
import org.geometerplus.zlibrary.ui.android.view.animation.BaseAnimationProvider.AnimationFling;

/**
 * The page on screen. It draws through its AnimationManager, hands touches to it, turns pages on
 * taps at the sides and keys, opens the menu on a tap in the middle and selects text on a long
 * press.
 */
public class ZLAndroidWidget extends View {
	/** Told when the page has been drawn; a listener that runs once is then dropped. */
	public interface OnRepaintFinished {
		void onPaint();

		boolean isRuningOnce();
	}

	/**
	 * Volatile because destroy may clear it while other threads read it. Each method copies it to
	 * a local once and checks that copy, so a null set mid-call cannot reach them.
	 */
	private volatile AnimationManager myAnimationManager;
	private ViewGroup myParentContainer;
	/**
	 * Guarded by its own lock, because onDraw and the runnable posted by doTTSTurnPage both change
	 * it.
	 */
	private final ArrayList<OnRepaintFinished> myRepaintListeners = new ArrayList<OnRepaintFinished>();
	private final int myTouchSlop;
	private VelocityTracker myVelocityTracker;
	private int myPressedX;
	private int myPressedY;
	private boolean myMoved;
	private boolean mySelecting;

	/**
	 * This runs after the long-press timeout unless the finger moved past the slop or was lifted.
	 * It switches the gesture into selecting.
	 */
	private final Runnable myLongPress = new Runnable() {
		@Override
		public void run() {
			ZLTextView view = ZLApplication.Instance().getCurrentView();
			AnimationManager manager = myAnimationManager;
			if (view != null && manager != null) {
				mySelecting = true;
				// Ends the press begun on ACTION_DOWN without a fling, so the page does not turn
				// while selecting.
				manager.doRelease(AnimationFling.none, myPressedX, myPressedY);
				view.initSelection(myPressedX, myPressedY);
				repaintForcely();
			}
		}
	};

	public ZLAndroidWidget(Context context) {
		this(context, null);
	}

	public ZLAndroidWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		myTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAnimationManager(AnimationManager manager) {
		myAnimationManager = manager;
	}

	/** The scrolling view around the page; it is kept from taking sideways drags. */
	public void setParentContainer(ViewGroup parent) {
		myParentContainer = parent;
	}

	/** Forgets the painted pages; repaintForcely paints them again. */
	public void reset() {
		AnimationManager manager = myAnimationManager;
		if (manager != null) {
			manager.reset();
		}
	}

	public void destroy() {
		// Dropped so that no pending long press starts a selection after destroy.
		removeCallbacks(myLongPress);
		myAnimationManager = null;
		synchronized (myRepaintListeners) {
			myRepaintListeners.clear();
		}
	}

	/** Draws again what is painted; callable from any thread. */
	public void repaint() {
		postInvalidate();
	}

	/** Paints the pages again from the view, then draws them. */
	public void repaintForcely() {
		AnimationManager manager = myAnimationManager;
		if (manager != null) {
			manager.forceRepaintly();
		}
	}

	/** Paints a page of the current view on the bitmap. */
	public void drawOnBitmap(Bitmap bitmap, PageIndex index, boolean repaintCover) {
		ZLTextView view = ZLApplication.Instance().getCurrentView();
		if (view != null) {
			view.paint(new ZLPaintContext(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight()), index);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		AnimationManager manager = myAnimationManager;
		// Nothing is drawn until the manager has a size.
		if (manager == null || manager.getWidth() <= 0 || manager.getHeight() <= 0) {
			return;
		}
		manager.draw(canvas);
		ArrayList<OnRepaintFinished> listeners;
		synchronized (myRepaintListeners) {
			// The loop runs over a copy, so listeners can be removed here, or added from another
			// thread, while it runs.
			listeners = new ArrayList<OnRepaintFinished>(myRepaintListeners);
		}
		for (OnRepaintFinished listener : listeners) {
			// A run-once listener is removed before its onPaint, so if it adds itself again inside
			// onPaint it is kept.
			if (listener.isRuningOnce()) {
				synchronized (myRepaintListeners) {
					myRepaintListeners.remove(listener);
				}
			}
			listener.onPaint();
		}
	}

	/** Auto-read overlaps the pages (type 0) or scrolls them (type 1), as the settings say. */
	public void startAutoRead() {
		AnimationManager manager = myAnimationManager;
		if (manager != null) {
			// Any type other than 1 gives the overlap animation.
			manager.setAnimation(ReadSettings.getAutoFlipType() == 1 ? Animation.autoread_scroll : Animation.autoread_overlap);
			manager.startAuto();
		}
	}

	public void closeAutoRead() {
		AnimationManager manager = myAnimationManager;
		if (manager != null) {
			manager.stopAuto();
		}
	}

	public void pauseAutoRead() {
		AnimationManager manager = myAnimationManager;
		if (manager != null) {
			manager.pauseAuto();
		}
	}

	public void resumeAutoRead() {
		AnimationManager manager = myAnimationManager;
		if (manager != null) {
			manager.resumeAuto();
		}
	}

	public void turnPageForwardDirectly() {
		AnimationManager manager = myAnimationManager;
		if (manager != null) {
			manager.doShiftPageOnPageContentLoaded(true);
		}
	}

	/** Turns back at once; the listener, if any, is told when the page has been drawn. */
	public void turnPageBackwardDirectly(OnRepaintFinished listener) {
		AnimationManager manager = myAnimationManager;
		if (manager != null) {
			// Adding the listener and shifting the page under mLockObj keeps a draw from falling
			// between the two steps.
			synchronized (AnimationManager.mLockObj) {
				addRepaintListener(listener);
				manager.doShiftPageOnPageContentLoaded(false);
			}
		}
	}

	/**
	 * Turns the page at once for reading aloud; the listener is told when the new page has been
	 * drawn, and not before, as both happen under the drawing lock.
	 */
	public void doTTSTurnPage(final boolean forward, final OnRepaintFinished listener) {
		final AnimationManager manager = myAnimationManager;
		if (manager != null) {
			manager.postRunnableToRenderThread(new Runnable() {
				@Override
				public void run() {
					synchronized (AnimationManager.mLockObj) {
						addRepaintListener(listener);
						manager.doShiftPageOnPageContentLoaded(forward);
					}
				}
			}, false);
		}
	}

	private void addRepaintListener(OnRepaintFinished listener) {
		if (listener != null) {
			synchronized (myRepaintListeners) {
				myRepaintListeners.add(listener);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AnimationManager manager = myAnimationManager;
		// Instance() can be null, and then touches are not taken.
		ZLTextView view = ZLApplication.Instance() != null ? ZLApplication.Instance().getCurrentView() : null;
		if (manager == null || view == null) {
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		// One tracker is used per gesture. It is made here on first use and recycled on up or
		// cancel.
		if (myVelocityTracker == null) {
			myVelocityTracker = VelocityTracker.obtain();
		}
		myVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				myPressedX = x;
				myPressedY = y;
				myMoved = false;
				mySelecting = false;
				// No long-press selection happens during auto-read.
				if (!ReadSettings.isAutoFlip()) {
					postDelayed(myLongPress, ViewConfiguration.getLongPressTimeout());
				}
				manager.doPress(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mySelecting) {
					view.extendSelection(x, y);
					repaintForcely();
				} else {
					// Movement only counts once it goes past the touch slop. Below it, the gesture
					// can still become a tap or a long press.
					if (!myMoved && (Math.abs(x - myPressedX) > myTouchSlop || Math.abs(y - myPressedY) > myTouchSlop)) {
						myMoved = true;
						removeCallbacks(myLongPress);
						// A mostly sideways drag keeps the parent from intercepting. A vertical
						// drag can still go to the parent, which then sends ACTION_CANCEL.
						if (myParentContainer != null && Math.abs(x - myPressedX) > Math.abs(y - myPressedY)) {
							myParentContainer.requestDisallowInterceptTouchEvent(true);
						}
					}
					// Once moved, every later move goes to the manager, even one back inside the
					// slop.
					if (myMoved) {
						manager.doMove(x, y);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(myLongPress);
				if (mySelecting) {
					mySelecting = false;
					// Lifting the finger after a long-press selection shows the selection panel
					// and does not turn the page.
					ZLApplication.Instance().doAction("selectionShowPanel");
				} else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					// the scrolling parent took the drag: the page goes back to where it was
					manager.doMove(myPressedX, myPressedY);
					manager.doRelease(AnimationFling.none, myPressedX, myPressedY);
				} else {
					// A release without movement is a tap: it gets no fling and then goes to
					// onTap.
					manager.doRelease(myMoved ? fling() : AnimationFling.none, x, y);
					if (!myMoved) {
						onTap(view, x, y);
					}
				}
				// The tracker is recycled on both up and cancel, and the next down obtains a new
				// one.
				myVelocityTracker.recycle();
				myVelocityTracker = null;
				break;
		}
		return true;
	}

	/** A quick move along its longer axis, left or up meaning forwards. */
	private AnimationFling fling() {
		// Units of 1000 give pixels per second.
		myVelocityTracker.computeCurrentVelocity(1000);
		float vx = myVelocityTracker.getXVelocity();
		float vy = myVelocityTracker.getYVelocity();
		// The axis with the larger speed wins, and a tie goes to x.
		float v = Math.abs(vx) >= Math.abs(vy) ? vx : vy;
		// The threshold is four times the system minimum, so a minimum of 50 px/s means 200 px/s.
		// Anything slower gives no fling.
		int min = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity() * 4;
		if (Math.abs(v) < min) {
			return AnimationFling.none;
		}
		// Negative velocity means left or up, which turns forwards.
		return v < 0 ? AnimationFling.next : AnimationFling.previous;
	}

	/**
	 * A tap clears a selection; otherwise a tap on a note opens it, the left third turns back, the
	 * right third forwards, and the middle (or any tap while auto-reading) opens the menu.
	 */
	private void onTap(ZLTextView view, int x, int y) {
		ZLApplication application = ZLApplication.Instance();
		// A selection is cleared first, so the same tap neither opens a note nor turns the page.
		if (view.getEditSelection() != null) {
			view.clearSelection();
			application.doAction("selectionHidePanel");
			repaintForcely();
		} else if (view instanceof FBView && ((FBView) view).getNoteAt(x, y) != null) {
			application.doAction("processHyperlink", x, y);
		} else if (ReadSettings.isAutoFlip() || (x >= getWidth() / 3 && x <= getWidth() * 2 / 3)) {
			// Outside a ReadActivity, a tap in the middle does nothing.
			if (getContext() instanceof ReadActivity) {
				((ReadActivity) getContext()).toggleMenu();
			}
		} else {
			application.doAction(x < getWidth() / 3 ? "previousPage" : "nextPage");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ZLApplication application = ZLApplication.Instance();
		// With no application, every key counts as unbound.
		String action = application != null ? application.keyBindings().getBinding(keyCode, false) : "none";
		if ("none".equals(action)) {
			return false;
		}
		application.doAction(action);
		return true;
	}

	/** The release of a key that runs an action is taken too, so it does nothing else. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		ZLApplication application = ZLApplication.Instance();
		// This uses the same binding lookup as onKeyDown, and the two must stay in step.
		return application != null && !"none".equals(application.keyBindings().getBinding(keyCode, false));
	}
}
