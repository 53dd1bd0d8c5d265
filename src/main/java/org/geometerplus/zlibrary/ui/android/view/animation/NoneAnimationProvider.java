package org.geometerplus.zlibrary.ui.android.view.animation;

import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Turns the page at once: a drag let go turns it the way it went, with no frames between.
 */
class NoneAnimationProvider extends BaseAnimationProvider {
	private int myPressedX;

	NoneAnimationProvider(ZLAndroidWidget widget, AnimationManager manager) {
		super(widget, manager);
	}

	@Override
	public boolean onPressDown(int x, int y) {
		myPressedX = x;
		return false;
	}

	@Override
	public boolean onMove(int x, int y) {
		return false;
	}

	@Override
	public boolean onRelease(AnimationFling fling, int x, int y) {
		if (fling != AnimationFling.none) {
			myAnimationMgr.turnPage(fling == AnimationFling.next);
		} else if (x != myPressedX) {
			myAnimationMgr.turnPage(x < myPressedX);
		}
		return true;
	}
}
