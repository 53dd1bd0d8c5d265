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
        if (owner.widget.bookReader != null)
        {
            FBView fbView = (FBView) ZLApplication.Instance().getCurrentView();
            if (fbView != null) {
                int readID = fbView.getReadContentId();
                int contentLength = fbView.getReadContentLength();
                if (contentLength < 0) {
                    contentLength = 0;
                }

                if (readID > contentLength) {
                    readID = contentLength;
                }

                owner.widget.progressBar.setMax(contentLength);
                owner.widget.progressBar.setProgress(readID);
                owner.widget.setPercent(readID);
            }
        }
        if (owner.widget.jumpUndoPopup != null) {
            owner.widget.jumpUndoPopup.setCateTitle((Object) owner.widget.currentTitle);
        }
    }
}
