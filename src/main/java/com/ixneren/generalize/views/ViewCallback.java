/*
 * Host callbacks for GeneralizeView: canShowAd gates rendering, and the others report clicks,
 * hides and shows.
 */
package com.ixneren.generalize.views;

public interface ViewCallback {
    boolean canShowAd();

    void onAdClick();

    void onAdHidden();

    void onAdShown(String source);
}
