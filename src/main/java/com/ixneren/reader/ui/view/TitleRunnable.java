package com.ixneren.reader.ui.view;

/**
 * 把网页标题交给界面
 */
class TitleRunnable implements Runnable {
    final WebViewController controller;
    final String title;

    TitleRunnable(WebViewController controller, String title) {
        this.controller = controller;
        this.title = title;
    }

    @Override
    public void run() {
        // With no callback set, the title is dropped. A null title is passed on as it is.
        if (!controller.destroyed && controller.callback != null) {
            controller.callback.onTitleChanged(title);
        }
    }
}
