/*
 * Runnable that forwards a comment request to the listener held by the more-menu popup.
 */
package com.ixneren.reader.ui.view.readmenu;

class CommentRunnable implements Runnable {
    final MoreMenuPopupWindow popup;

    CommentRunnable(MoreMenuPopupWindow popupWindow) {
        this.popup = popupWindow;
    }

    public void run() {
        popup.actionListener.onCommentClick();
    }
}
