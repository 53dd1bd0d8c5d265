package com.ixneren.reader.ui.view.readmenu;

class PanelShowRunnable implements Runnable {
    final ReadMenuWidget menu;

    PanelShowRunnable(ReadMenuWidget readMenu) {
        this.menu = readMenu;
    }

    public void run() {
        menu.ttsBookSource.showMenu();
    }
}
