package com.ixneren.reader.ui.view.readmenu;

class FontIncreaseAction implements Runnable {
    final ReadFontWidget widget;

    FontIncreaseAction(ReadFontWidget owner) {
        this.widget = owner;
    }

    public void run() {
        // Each run raises the font size by one step.
        widget.adjustFontSize(1);
    }
}
