/*
 * Runnable that, when run, asks the reading menu's listener to exit the reader.
 */
package com.ixneren.reader.ui.view.readmenu;

class BackAction implements Runnable {
    final ReadMenuWidget menu;

    BackAction(ReadMenuWidget readMenu) {
        this.menu = readMenu;
    }

    public void run() {
        menu.menuListener.exitReader();
    }
}
