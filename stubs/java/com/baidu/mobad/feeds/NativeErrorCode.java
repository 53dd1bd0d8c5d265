package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu native ad SDK's error codes; the stand-in BaiduNative has one answer,
 * no ad.
 */
public enum NativeErrorCode {
    NO_AD
}
