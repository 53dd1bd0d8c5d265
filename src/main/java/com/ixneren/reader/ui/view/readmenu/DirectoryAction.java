/*
 * Runnable that, when run, calls onOptionsRequested on the reading menu's listener.
 */
package com.ixneren.reader.ui.view.readmenu;

class DirectoryAction implements Runnable {
    final ReadMenuWidget menu;

    DirectoryAction(ReadMenuWidget readMenu) {
        this.menu = readMenu;
    }

    public void run() {
        menu.menuListener.onOptionsRequested();
    }
}
