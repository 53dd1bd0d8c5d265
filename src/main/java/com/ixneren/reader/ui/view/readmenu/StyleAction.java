package com.ixneren.reader.ui.view.readmenu;

import com.ixneren.reader.ui.util.ReadSettings;

/**
 * Switches between the day style and the night style, then lets the reader repaint in it.
 */
class StyleAction implements Runnable {
    final ReadMenuWidget menu;

    StyleAction(ReadMenuWidget readMenu) {
        this.menu = readMenu;
    }

    public void run() {
        // Night goes back by clearing the style switch; any other style switches to night.
        if (ReadStyle.isNight(ReadSettings.getCurrentStyle())) {
            ReadSettings.clearStyleSwitch();
        } else {
            ReadSettings.setStyle(ReadStyle.NIGHT);
        }
        menu.menuListener.onThemeChanged();
    }
}
