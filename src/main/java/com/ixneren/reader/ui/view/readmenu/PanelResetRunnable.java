package com.ixneren.reader.ui.view.readmenu;

class PanelResetRunnable implements Runnable {
    final ReadMenuWidget menu;

    PanelResetRunnable(ReadMenuWidget readMenu) {
        this.menu = readMenu;
    }

    public void run() {
        menu.ttsBookSource.exitReader();
    }
}
