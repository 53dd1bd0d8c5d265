/*
 * Forwards GeneralizeManager's ad-list and image callbacks to its GeneralizeView, which ignores
 * any answer that doesn't match its request id, position or image key.
 */
package com.ixneren.generalize.views;

import android.graphics.Bitmap;

import com.ixneren.generalize.GeneralizeManager;
import com.ixneren.generalize.model.GeneralizeAd;

import java.util.List;

class GeneralizeLoadListener implements GeneralizeManager.GeneralizeListener {
    final GeneralizeView owner;

    GeneralizeLoadListener(GeneralizeView generalizeView) {
        this.owner = generalizeView;
    }

    @Override
    public void onAdsLoaded(String requestKey, int position, List<GeneralizeAd> ads) {
        this.owner.onAdLoaded(requestKey, position, ads);
    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap) {
        this.owner.onImageLoaded(url, bitmap);
    }
}
