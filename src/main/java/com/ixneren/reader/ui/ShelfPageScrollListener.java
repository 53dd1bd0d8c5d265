/*
 * Tracks the left-scroll width during a sliding-menu page swipe and, when a page is selected,
 * reports which way it moved. It compares the first and last widths seen, then resets both for the
 * next swipe.
 */
package com.ixneren.reader.ui;

import com.cysanor.common.report.ReportManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 书架页面滑动监听
 */
class ShelfPageScrollListener implements SlidingMenu.OnStartScrolledListener {
    final IndexActivity activity;
    int firstScrollPos;
    int lastScrollPos;

    ShelfPageScrollListener(IndexActivity activity) {
        this.activity = activity;

        // MAX_VALUE marks that no left scroll has been seen yet.
        firstScrollPos = Integer.MAX_VALUE;
        lastScrollPos = Integer.MAX_VALUE;
    }

    @Override
    public void onStartScroll(int side, float ratio, int leftWidth, boolean isScrolledLeft) {
        if (isScrolledLeft) {
            if (firstScrollPos == Integer.MAX_VALUE)
                firstScrollPos = leftWidth;

            lastScrollPos = leftWidth;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // If no left scroll was seen, both values are MAX_VALUE and equal, so nothing is reported.
        if (lastScrollPos > firstScrollPos) {
            ReportManager.report("2008", "2-1", null);
        } else if (lastScrollPos < firstScrollPos) {
            ReportManager.report("2008", "2-2", null);
        }

        firstScrollPos = Integer.MAX_VALUE;
        lastScrollPos = Integer.MAX_VALUE;
    }

}
