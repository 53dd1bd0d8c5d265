/*
 * Runnable that forwards a bookmark request to the listener held by the more-menu popup.
 */
package com.ixneren.reader.ui.view.readmenu;

class MarkRunnable implements Runnable {
    final MoreMenuPopupWindow popup;

    MarkRunnable(MoreMenuPopupWindow popupWindow) {
        this.popup = popupWindow;
    }

    public void run() {
        popup.actionListener.onBookmarkClick();
    }
}
