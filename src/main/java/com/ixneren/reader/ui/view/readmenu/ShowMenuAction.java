/*
 * Runnable that, when run, asks the reading menu's listener to show the menu.
 */
package com.ixneren.reader.ui.view.readmenu;

class ShowMenuAction implements Runnable {
    final ReadMenuWidget menu;

    ShowMenuAction(ReadMenuWidget readMenu) {
        this.menu = readMenu;
    }

    public void run() {
        menu.menuListener.showMenu();
    }
}
