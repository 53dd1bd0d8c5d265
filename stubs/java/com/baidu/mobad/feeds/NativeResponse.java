package com.baidu.mobad.feeds;

import android.view.View;

/**
 * Stand-in for one Baidu native ad as the earn-balance pages and EarnNormalAdsAdapter use it.
 * The stand-in BaiduNative serves no ads, so nothing here makes one.
 */
public interface NativeResponse {

    void recordImpression(View view);

    String getImageUrl();

    void handleClick(View view);

    boolean isDownloadApp();

    String getAppPackage();
}
