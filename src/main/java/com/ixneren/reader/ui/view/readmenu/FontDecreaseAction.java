package com.ixneren.reader.ui.view.readmenu;

class FontDecreaseAction implements Runnable {
    final ReadFontWidget widget;

    FontDecreaseAction(ReadFontWidget owner) {
        this.widget = owner;
    }

    public void run() {
        // Each run lowers the font size by one step.
        widget.adjustFontSize(-1);
    }
}
