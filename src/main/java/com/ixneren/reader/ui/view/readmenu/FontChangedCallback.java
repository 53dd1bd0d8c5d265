package com.ixneren.reader.ui.view.readmenu;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

/**
 * Lays the open chapter out again in the stored font, on the render thread, keeping the page's
 * first word.
 */
class FontChangedCallback implements Runnable {
    public void run() {
        final FBReaderApp app = (FBReaderApp) FBReaderApp.Instance();
        // With no open reader or book there is nothing to lay out.
        if (app == null || app.getBookReader() == null) {
            return;
        }
        app.getBookReader().getAnimationManager().postRunnableToRenderThread(new Runnable() {
            @Override
            public void run() {
                // The start is taken before the caches are cleared; setModel gets a copy, so the
                // page reopens at the same first word.
                ZLTextWordCursor start = app.BookTextView.getStartCursor();
                app.clearTextCaches();
                app.BookTextView.setModel(app.BookTextView.getModel(), start == null ? null : new ZLTextWordCursor(start));
                app.getViewWidget().repaintForcely();
            }
        }, true);
    }
}
