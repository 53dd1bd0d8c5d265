/*
 * Keeps a two-slot cache of page bitmaps, each slot tagged with the page index it currently holds,
 * for the widget to draw pages into. getEmptyBitmap gives out a slot for an index. It reuses a
 * slot already tagged with that index, or else retags one that is not holding the current page.
 * prepare*PagePaintInfo then has the widget paint into that slot. shift retags slots after a page
 * turn so cached images follow their pages, and setSize and close recycle every bitmap so the next
 * request allocates at the new size.
 */
package org.geometerplus.zlibrary.ui.android.view.animation;

import android.graphics.Bitmap;

import com.ixneren.reader.ui.util.GlobalApp;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class BitmapManager {
	private final int SIZE = 2;

	private int myWidth;
	private int myHeight;
	/**
	 * Slot i's bitmap belongs to the page in myIndexes[i]; a null index means the slot is free for
	 * any page.
	 */
	private final Bitmap[] myBitmaps = new Bitmap[SIZE];
	private final ZLViewEnums.PageIndex[] myIndexes = new ZLViewEnums.PageIndex[SIZE];
	private final ZLAndroidWidget myWidget;

	BitmapManager(ZLAndroidWidget widget) {
		myWidget = widget;
		reset();
	}

	/**
	 * A call with unchanged dimensions does nothing; otherwise all bitmaps are dropped so later
	 * allocations use the new size.
	 */
	public synchronized void setSize(int w, int h) {
		if (myWidth != w || myHeight != h) {
			close();
			myWidth = w;
			myHeight = h;
			for (int i = 0; i < SIZE; i++) {
				if (myBitmaps[i] != null && !myBitmaps[i].isRecycled()) {
					myBitmaps[i].recycle();
				}
				myBitmaps[i] = null;
				myIndexes[i] = null;
			}
			System.gc();
		}
	}

	/**
	 * Returns a bitmap only if a slot is tagged with index and already allocated; unlike
	 * getEmptyBitmap it never retags or allocates.
	 */
	Bitmap getBitmapCached(ZLViewEnums.PageIndex index) {
		for (int i = 0; i < SIZE; i++) {
			if (index == myIndexes[i] && myBitmaps[i] != null) {
				return myBitmaps[i];
			}
		}
		return null;
	}

	Bitmap getEmptyBitmap(ZLViewEnums.PageIndex index) {
		for (int i = 0; i < SIZE; ++i) {
			if (index == myIndexes[i]) {
				return myBitmaps[i];
			}
		}
		// Any slot not holding the current page may be taken over. Example: with slots tagged
		// current and next, a request for previous skips slot 0 and retags slot 1 as previous,
		// keeping its bitmap. If both slots hold current, null is returned.
		for (int i = 0; i < SIZE; ++i) {
			synchronized (this) {
				if (!(myIndexes[i] != null && myIndexes[i] == ZLViewEnums.PageIndex.current)) {
					myIndexes[i] = index;
					if (myBitmaps[i] == null) {
						int screenHeight = GlobalApp.getApp()
								.getScreenHeight();
						// Height is capped at the screen height reported by GlobalApp; myHeight
						// keeps the size given to setSize.
						int height = myHeight;
						if (height > screenHeight) {
							height = screenHeight;
						}
						// Allocated lazily, so the first use after setSize or close creates a new
						// bitmap at myWidth by the capped height.
						myBitmaps[i] = Bitmap.createBitmap(myWidth, height,
								Bitmap.Config.ARGB_4444);
					}
					return myBitmaps[i];
				}
			}
		}
		return null;
	}

	private void drawOnBitmap(Bitmap bitmap, ZLViewEnums.PageIndex index, boolean repaintCover) {
		final Bitmap target = getEmptyBitmap(index);
		if (target != null) {
			myWidget.drawOnBitmap(target, index, false);
		}
	}

	void reset() {
		for (int i = 0; i < SIZE; ++i) {
			myIndexes[i] = null;
		}
	}

	void shift(boolean forward) {
		for (int i = 0; i < SIZE; ++i) {
			if (myIndexes[i] != null) {
				// Moving forward steps each tag back by one and moving backward steps it forward,
				// so an image stays with its page; untagged slots stay free.
				myIndexes[i] = forward ? myIndexes[i].getPrevious() : myIndexes[i].getNext();
			}
		}
	}

	synchronized void close() {
		for (int i = 0; i < myBitmaps.length; ++i) {
			if (myBitmaps[i] != null && !myBitmaps[i].isRecycled()) {
				myBitmaps[i].recycle();
			}
			myBitmaps[i] = null;
			myIndexes[i] = null;
		}
		System.gc();
	}

	public final void prepareNextPagePaintInfo() {
		final Bitmap next = getEmptyBitmap(ZLViewEnums.PageIndex.next);
		drawOnBitmap(next, ZLViewEnums.PageIndex.next, false);
	}

	public final void prepareCurrentPagePaintInfo() {
		final Bitmap current = getEmptyBitmap(ZLViewEnums.PageIndex.current);
		drawOnBitmap(current, ZLViewEnums.PageIndex.current, false);
	}

	public final void preparePrevPagePaintInfo() {
		final Bitmap previous = getEmptyBitmap(ZLViewEnums.PageIndex.previous);
		drawOnBitmap(previous, ZLViewEnums.PageIndex.previous, false);
	}
}
