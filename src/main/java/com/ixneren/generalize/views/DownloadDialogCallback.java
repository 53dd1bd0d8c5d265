/*
 * Runs when the download dialog is confirmed: it starts a download tagged AD_APP with the ad's
 * extraData, actionUrl, packageName and title, then tells the view's listener about the click.
 */
package com.ixneren.generalize.views;

import com.ixneren.generalize.model.GeneralizeAd;
import com.cysanor.common.dialog.ActionDialog;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.download.DownloadingConstants;

class DownloadDialogCallback implements ActionDialog.ActionListener {
    final ClickHandler owner;

    DownloadDialogCallback(ClickHandler clickHandler) {
        this.owner = clickHandler;
    }

    @Override
    public void onAction() {
        // The ad is read at confirm time, so the view's current adData is used.
        GeneralizeAd generalizeAd = this.owner.owner.adData;
        DownloadManager.getInstance().download(generalizeAd.getExtraData(), null, generalizeAd.getActionUrl(), generalizeAd.getPackageName(), generalizeAd.getTitle(), 0L, DownloadingConstants.DownloadTag.AD_APP);
        if (this.owner.owner.listener != null) {
            this.owner.owner.listener.onAdClick();
        }
    }
}
