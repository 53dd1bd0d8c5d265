/*
 * Runnable that shows the reading menu's font widget, creating it on first use and reusing it
 * afterwards.
 */
package com.ixneren.reader.ui.view.readmenu;

class FontWidgetShowRunnable implements Runnable {
    final ReadMenuWidget menu;

    FontWidgetShowRunnable(ReadMenuWidget readMenu) {
        this.menu = readMenu;
    }

    public void run() {
        // The widget is built once and kept on the menu, so later runs show the same instance with
        // its state.
        if (menu.fontWidget == null) {
            menu.fontWidget = new ReadFontWidget(menu.getContext());
        }
        menu.showPopup(menu.fontWidget, 3);
    }
}
