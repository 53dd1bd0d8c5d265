package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the GeTui push SDK's PushManager, as PushHelper and MyIGeTuiPushReceiver call it.
 * There is no push server here: a message arrives through receive (the start command's push).
 * initialize gives the device a client id (made once, then kept) and, while push is turned on,
 * delivers it to the app's push receiver the way the receiver reads it: a broadcast to this
 * package with action ACTION and the extras "action" = 10002 and "clientid"; a message goes the
 * same way with "action" = 10001 and its UTF-8 bytes as "payload". The on/off state, the client id and the tags are kept in
 * preferences. setTag answers with the codes the receiver knows: 0 set, 20004 not initialized,
 * 20006 no tags.
 */
public class PushManager {

    /** The push receiver's intent-filter action in the manifest. */
    private static final String ACTION = "com.igexin.sdk.action.PUSH";
    private static final String PREFS = "igexin_push";
    private static PushManager instance;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        if (getClientid(context) == null) {
            // This id is made on the device, while GeTui's real client id comes from registering
            // with its server.
            prefs(context).edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        if (isPushTurnedOn(context)) {
            sendClientId(context);
        }
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", true);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).commit();
        if (getClientid(context) != null) {
            sendClientId(context);
        }
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).commit();
    }

    /**
     * Null until initialize has run once.
     */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    public int setTag(Context context, Tag[] tags, String sn) {
        if (getClientid(context) == null) {
            return 20004;
        }
        if (tags == null || tags.length == 0) {
            return 20006;
        }
        Set<String> names = new HashSet<String>();
        for (Tag tag : tags) {
            names.add(tag.getName());
        }
        prefs(context).edit().putStringSet("tags", names).commit();
        return 0;
    }

    /** A message from the push server, delivered while push is turned on. */
    public void receive(Context context, String payload) {
        if (isPushTurnedOn(context)) {
            context.sendBroadcast(broadcast(context, 10001).putExtra("payload", payload.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
    }

    private void sendClientId(Context context) {
        context.sendBroadcast(broadcast(context, 10002).putExtra("clientid", getClientid(context)));
    }

    private static Intent broadcast(Context context, int action) {
        return new Intent(ACTION).setPackage(context.getPackageName()).putExtra("action", action);
    }
}
