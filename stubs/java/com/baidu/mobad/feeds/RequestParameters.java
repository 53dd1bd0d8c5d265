package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu native ad SDK's request parameters, built as AdManager.loadNativeAd
 * builds them (ad image size, ask before an app download). The stand-in BaiduNative serves no
 * ads, so it needs none of them.
 */
public class RequestParameters {

    public static class Builder {

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public Builder confirmDownloading(boolean confirm) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
