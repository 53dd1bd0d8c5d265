package com.ixneren.reader.ui.view.readmenu;

/**
 * Closes the read menu when reading aloud starts from its float button.
 */
class TtsBookListener implements ReadTTSFloatWidget.TtsCallback {
    final ReadMenuWidget menu;

    TtsBookListener(ReadMenuWidget readMenu) {
        this.menu = readMenu;
    }

    public void onTtsStart() {
        // Closes the menu once speech starts from its float button.
        menu.dismissMenu(null);
    }
}
