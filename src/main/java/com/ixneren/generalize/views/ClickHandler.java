/*
 * Handles taps on the image that GeneralizeView shows for a DM-source ad, reading and updating the
 * view's package-private fields. Priority 0 notifies the listener and opens extraData as a web
 * page. Priority 1 shows a reused ActionDialog whose confirm step is DownloadDialogCallback.
 */
package com.ixneren.generalize.views;

import android.view.View;

import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.reader.ui.WebPageLauncher;
import com.cysanor.common.dialog.ActionDialog;

class ClickHandler implements View.OnClickListener {
    final GeneralizeView owner;

    ClickHandler(GeneralizeView generalizeView) {
        this.owner = generalizeView;
    }

    @Override
    public void onClick(View view) {
        // SDK ads report clicks through ViewHandler messages, so only DM ads are handled here.
        if (this.owner.adData == null || !this.owner.adData.isDmSource()) {
            return;
        }
        switch (this.owner.adData.getPriority()) {
            case 0:
                if (this.owner.listener != null) {
                    this.owner.listener.onAdClick();
                }
                WebPageLauncher.openUrl(this.owner.context, this.owner.adData.getExtraData());
                break;
            case 1:
                // The dialog is built once and reused; dismissing it first reopens it cleanly if
                // it is still showing.
                if (this.owner.dialog == null) {
                    this.owner.dialog = new ActionDialog(this.owner.context, new DownloadDialogCallback(this), null);
                } else {
                    this.owner.dialog.setContent(null);
                }
                if (this.owner.dialog.isShowing()) {
                    this.owner.dialog.dismiss();
                }
                this.owner.dialog.show();
                break;
        }
        // Reached on every DM click, including priorities other than 0 and 1, which otherwise do
        // nothing.
        GeneralizeManager.getInstance().reportClick(this.owner.adData.getPosition(), this.owner.adData.getTitle());
    }
}
