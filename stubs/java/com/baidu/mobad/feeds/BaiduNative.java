package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the Baidu native (feed) ad SDK's request object, as com.cysanor.ad.manager.AdManager
 * uses it. It serves no ads: every request ends in onNativeFail(NativeErrorCode.NO_AD), posted
 * on the main looper like an answer from the network.
 */
public class BaiduNative {

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> list);
    }

    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String appId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeFail(NativeErrorCode.NO_AD);
            }
        });
    }
}
