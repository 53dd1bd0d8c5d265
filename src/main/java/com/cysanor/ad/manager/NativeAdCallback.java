/*
 * Receives the outcome of AdManager.loadNativeAd: either the ads with their source type, or a
 * failure with no details.
 */
package com.cysanor.ad.manager;

import com.baidu.mobad.feeds.NativeResponse;

import java.util.List;

public interface NativeAdCallback  {
    /**
     * 返回结果的消息
     *
     * @param list
     * @param sourceType
     */
    void onAdLoaded(List<NativeResponse> list, int sourceType);

    void onAdFailed();
}
