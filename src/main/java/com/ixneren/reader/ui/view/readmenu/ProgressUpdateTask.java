/*
 * Refreshes the progress seek bar and percent from the current FBView's read position and content
 * length. It then updates the undo popup's chapter title if the popup exists.
 */
package com.ixneren.reader.ui.view.readmenu;

import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.application.ZLApplication;

class ProgressUpdateTask implements Runnable {
    final DeferredUpdateTask owner;

    ProgressUpdateTask(DeferredUpdateTask parent) {
        this.owner = parent;
    }

    @Override
    public void run()
    {
        if (owner.widget.readerApp != null)
        {
            FBView fbView = (FBView) ZLApplication.Instance().getCurrentView();
            if (fbView != null) {
                int readID = fbView.getReadContentId();
                int contentLength = fbView.getReadContentLength();
                // Clamps both values into the seek bar's range. A length of -5 becomes 0, and a
                // read id of 120 against a length of 100 becomes 100.
                if (contentLength < 0) {
                    contentLength = 0;
                }

                if (readID > contentLength) {
                    readID = contentLength;
                }

                owner.widget.seekBar.setMax(contentLength);
                owner.widget.seekBar.setProgress(readID);
                owner.widget.setPercent(readID);
            }
        }
        if (owner.widget.progressPopup != null) {
            owner.widget.progressPopup.setCateTitle(owner.widget.getChapter());
        }
    }
}
