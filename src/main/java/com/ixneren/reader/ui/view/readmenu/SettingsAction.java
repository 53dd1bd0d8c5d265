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
        // The dialog is made once and reused; its book is set again on every open.
        if (menu.settingDialog == null) {
            menu.settingDialog = new ReaderSettingDialog(menu.getContext(), menu.menuListener);
        }
        menu.settingDialog.setBook(menu.currentBook);
        menu.showPopup(menu.settingDialog, 4);
    }
}
