/*
 * Popup dismiss listener that starts the reading menu's close animation for the more panel once
 * the popup goes away.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.widget.PopupWindow;

class MenuDismissListener implements PopupWindow.OnDismissListener {
    final ReadMenuWidget menu;

    MenuDismissListener(ReadMenuWidget readMenu) {
        this.menu = readMenu;
    }

    public void onDismiss() {
        menu.startMoreCloseAnimation();
    }
}
