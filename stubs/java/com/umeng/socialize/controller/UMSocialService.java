package com.umeng.socialize.controller;

import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng share service. Listeners are registered and unregistered (ShareCallback
 * unregisters itself on completion). A post tells every registered listener onStart at once, then
 * onComplete(media, 200, entity) on the main looper: with no platform to reach, every post
 * completes.
 */
public class UMSocialService {

    private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();

    public void registerListener(SnsPostListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(SnsPostListener listener) {
        listeners.remove(listener);
    }

    public void postShare(final SHARE_MEDIA media) {
        final List<SnsPostListener> targets = new ArrayList<SnsPostListener>(listeners);
        for (SnsPostListener listener : targets) {
            listener.onStart();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SocializeEntity entity = new SocializeEntity();
                for (SnsPostListener listener : targets) {
                    listener.onComplete(media, 200, entity);
                }
            }
        });
    }
}
