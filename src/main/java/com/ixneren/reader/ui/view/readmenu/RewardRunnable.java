/*
 * Runnable that forwards a reward request to the listener held by the more-menu popup.
 */
package com.ixneren.reader.ui.view.readmenu;

class RewardRunnable implements Runnable {
    final MoreMenuPopupWindow popup;

    RewardRunnable(MoreMenuPopupWindow popupWindow) {
        this.popup = popupWindow;
    }

    public void run() {
        popup.actionListener.onRewardClick();
    }
}
