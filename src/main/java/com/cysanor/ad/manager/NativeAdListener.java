/*
 * Connects Baidu's native ad listener to a NativeAdCallback for one request. It copies the
 * manager's sourceType in its constructor, so loadNativeAd must set that field before creating the
 * listener. A Baidu failure and a null or empty ad list both end in onAdFailed, so onAdLoaded only
 * ever gets a non-empty list. With a null callback the outcome is only logged.
 */
package com.cysanor.ad.manager;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.cysanor.common.utils.LogUtils;

import java.util.List;

class NativeAdListener implements BaiduNative.BaiduNativeNetworkListener {

    final AdManager manager;
    final NativeAdCallback callback;
    final int sourceType;

    NativeAdListener(AdManager manager, NativeAdCallback callback) {
        this.manager = manager;
        this.callback = callback;
        this.sourceType = manager.sourceType;
    }


    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        LogUtils.debug(AdManager.logTag, "onNativeFail NativeErrorCode:" +
                nativeErrorCode.name());
        if (callback != null) {
            callback.onAdFailed();
        }
    }

    @Override
    public void onNativeLoad(List<NativeResponse> list) {
        LogUtils.debug(AdManager.logTag, "onNativeLoad ad size:" + (list == null ? 0 : list.size()));
        if (callback != null) {
            if (list == null || list.isEmpty()) {
                callback.onAdFailed();
            } else {
                // sourceType was read when the request was made, so it is this request's.
                callback.onAdLoaded(list,sourceType);
            }

        }
    }
}
