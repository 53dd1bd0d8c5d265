package com.ixneren.reader.ui;

import com.ixneren.generalize.views.ViewCallback;

/**
 * The banner under the page shows only for a chapter with ads; the page is resized when it comes
 * or goes.
 */
class BannerViewListener implements ViewCallback {
    private final ReadActivity activity;

    BannerViewListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean canShowAd() {
        // Uses the same condition as the inset ad: the banner is allowed only while the chapter ad
        // is visible.
        return activity.isChapterAdVisible();
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdHidden() {
        // Both showing and hiding change the room left for the page, so the read size is
        // recomputed each time.
        activity.updateReadSize();
    }

    @Override
    public void onAdShown(String source) {
        activity.updateReadSize();
    }
}
