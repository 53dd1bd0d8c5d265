/*
 * Delayed task that starts auto-reading, but only while auto flip is on and the auto-read menu is
 * either not created yet or not showing.
 */
package com.ixneren.reader.ui;

import com.ixneren.reader.ui.util.ReadSettings;

class AutoReadRunnable implements Runnable {

    private final ReadTtsController owner;

    AutoReadRunnable(ReadTtsController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (ReadSettings.isAutoFlip()) {
            if (owner.autoReadMenu == null || !owner.autoReadMenu.isShowing())
                owner.readActivity.getZLWidget().startAutoRead();
        }
    }

}
