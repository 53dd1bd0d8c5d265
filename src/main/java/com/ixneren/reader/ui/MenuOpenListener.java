/*
 * Reacts to the sliding menu opening: it reports the event, makes the menu ignore touches in a
 * strip at the top of the book store web view, and shows a login hint dialog to users who are not
 * logged in. The strip rectangle is computed on the first open and reused after that.
 */
package com.ixneren.reader.ui;

import android.graphics.Rect;
import android.view.View;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.widget.ShelfHintDialog;
import com.cysanor.common.report.ReportManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.wuye.singlebook.R;

/**
 * 界面菜单打开监听
 */
class MenuOpenListener implements SlidingMenu.OnOpenListener {
    final IndexActivity activity;
    Rect menuRect;

    MenuOpenListener(IndexActivity activity) {
        this.activity = activity;
        menuRect = null;
    }

    @Override
    public void onOpen() {
        ReportManager.report("2001", "1-2", null);
        try {
            View storeView = activity.slidingMenu.findViewById(R.id.v_book_store_web_view);

            // The rectangle is measured only once, so later layout changes to the store view are
            // not picked up.
            if (menuRect == null) {
                menuRect = new Rect();
                storeView.getHitRect(menuRect);

                float density = activity.getResources().getDisplayMetrics().density;
                // The strip is 95 dp high, rounded to pixels; at density 2.0 it is 190 px below
                // the view's top.
                menuRect.bottom = (int) (density * 95 + 0.5f + menuRect.top);
            }

            activity.slidingMenu.addIgnoredRectForBehind(menuRect);

            // The dialog is created once and kept on the activity, and it is not shown again while
            // it is already showing.
            if (!GlobalApp.getInstance().isLoggedIn()) {
                if (activity.alertView == null) {
                    activity.alertView = new ShelfHintDialog(activity);
                }

                if (!activity.alertView.isShowing()) {
                    activity.alertView.showHint();
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
