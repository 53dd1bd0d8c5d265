package com.ixneren.reader.ui.view.readmenu;

class PanelHideRunnable implements Runnable {
    final ReadMenuWidget menu;

    PanelHideRunnable(ReadMenuWidget readMenu) {
        this.menu = readMenu;
    }

    public void run() {
        menu.ttsBookSource.onOptionsRequested();
    }
}
