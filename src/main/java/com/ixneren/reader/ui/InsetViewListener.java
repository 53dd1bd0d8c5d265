package com.ixneren.reader.ui;

import com.ixneren.generalize.views.ViewCallback;

/**
 * While the chapter inset ad covers the page, reading aloud and auto-read stop and the volume
 * keys don't turn pages; they turn pages again once it is gone.
 */
class InsetViewListener implements ViewCallback {
    private final ReadActivity activity;

    InsetViewListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canShowAd() {
        // Uses the same condition as the banner.
        return activity.isChapterAdVisible();
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdHidden() {
        // Volume keys turn pages again once the ad is gone.
        activity.restoreVolumeKeys();
    }

    @Override
    public void onAdShown(String source) {
        // Speech and auto-read stop as soon as the ad covers the page.
        activity.stopSpeechAndAutoFlip();
    }
}
