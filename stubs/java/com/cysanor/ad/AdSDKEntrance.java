package com.cysanor.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK entrance that com.ixneren.generalize.AdSdkManager reaches only by
 * reflection (getInstance, init, loadSplashAd, loadBannerAd, loadInsertAd, reloadInsetAd, stopAd,
 * destroy, clearAllAds). It serves no ads: splash shows nothing, banner and insert loads return
 * no ad handle (null), so the callers show no SDK ad.
 */
public class AdSDKEntrance {

    private static AdSDKEntrance instance;

    public static AdSDKEntrance getInstance() {
        if (instance == null) {
            instance = new AdSDKEntrance();
        }
        return instance;
    }

    public void init() {
    }

    public void loadSplashAd(Activity activity, String network, ViewGroup container, String slotId, int position) {
    }

    public Object loadBannerAd(Activity activity, String network, ViewGroup container, String slotId, int position) {
        return null;
    }

    public Object loadInsertAd(Activity activity, String network, ViewGroup container, String slotId, int position) {
        return null;
    }

    /**
     * There is never a loaded insert ad to show again.
     */
    public boolean reloadInsetAd(Object ad) {
        return false;
    }

    public void stopAd(Object ad) {
    }

    public void destroy(Activity activity) {
    }

    public void clearAllAds() {
    }
}
