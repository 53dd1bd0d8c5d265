package com.ixneren.generalize.views;

import android.graphics.Bitmap;

import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.model.GeneralizeAd;

import java.util.List;

/**
 * Forwards manager callbacks to the view; the view filters them by request id, slot, and image
 * key.
 */
class GeneralizeLoadListener implements GeneralizeManager.GeneralizeListener {
    final GeneralizeView owner;

    GeneralizeLoadListener(GeneralizeView generalizeView) {
        this.owner = generalizeView;
    }

    @Override // com.ixneren.generalize.GeneralizeManager.GeneralizeListener
    public void onAdsLoaded(String str, int i, List<GeneralizeAd> list) {
        this.owner.onAdLoaded(str, i, list);
    }

    @Override // com.ixneren.generalize.GeneralizeManager.GeneralizeListener
    public void onImageLoaded(String str, Bitmap bitmap) {
        this.owner.onImageLoaded(str, bitmap);
    }
}
