package com.ixneren.reader.ui.view.readmenu;

/**
 * Opens the reader settings popup for the book the menu was shown for.
 */
class SettingsAction implements Runnable {
    final ReadMenuWidget menu;

    SettingsAction(ReadMenuWidget readMenu) {
        this.menu = readMenu;
    }

    public void run() {
        if (menu.stylePopup == null) {
            menu.stylePopup = new ReaderSettingDialog(menu.getContext(), menu.ttsBookSource);
        }
        menu.stylePopup.setBook(menu.currentBook);
        menu.showPopup(menu.stylePopup, 4);
    }
}
