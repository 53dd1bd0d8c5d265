/*
 * Runnable that forwards a share request to the listener held by the more-menu popup.
 */
package com.ixneren.reader.ui.view.readmenu;

class ShareRunnable implements Runnable {
    final MoreMenuPopupWindow popup;

    ShareRunnable(MoreMenuPopupWindow popupWindow) {
        this.popup = popupWindow;
    }

    public void run() {
        popup.actionListener.onShare();
    }
}
