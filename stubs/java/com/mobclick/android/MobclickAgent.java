package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent; FlashActivity calls d(ctx) and a(ctx). Analytics are not
 * collected here, so both do nothing.
 */
public class MobclickAgent {

    public static void d(Context context) {
    }

    public static void a(Context context) {
    }
}
