package org.geometerplus.zlibrary.ui.android.view.animation;

import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Turns the page at once: a drag let go turns it the way it went, with no frames between.
 */
class NoneAnimationProvider extends BaseAnimationProvider {
	private int myPressedX;
	private boolean myDragged;

	NoneAnimationProvider(ZLAndroidWidget widget, AnimationManager manager) {
		super(widget, manager);
	}

	@Override
	public boolean onPressDown(int x, int y) {
		myPressedX = x;
		myDragged = false;
		return false;
	}

	/** Only drags reach here, taps do not. */
	@Override
	public boolean onMove(int x, int y) {
		myDragged = true;
		// Returns false: no turn runs during the drag.
		return false;
	}

	@Override
	public boolean onRelease(AnimationFling fling, int x, int y) {
		// A drag with no fling that ends at the press x turns nothing. A fling decides the way;
		// otherwise ending left of the press turns forwards. Only x counts.
		if (myDragged && (fling != AnimationFling.none || x != myPressedX)) {
			myAnimationMgr.turnPage(fling != AnimationFling.none ? fling == AnimationFling.next : x < myPressedX);
		}
		myDragged = false;
		return true;
	}
}
