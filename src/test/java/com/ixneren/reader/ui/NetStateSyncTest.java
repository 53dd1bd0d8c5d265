package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.readerapi.account.AccountManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.ReaderStubServer;

@RunWith(RobolectricTestRunner.class)
public class NetStateSyncTest {

    /**
     * Mobile is always set to disconnected, so the wifi flag alone decides whether the device is
     * online.
     */
    private static void setWifi(ConnectivityManager cm, boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void offlineThenOnlineSends4106Then4104AndAccountSyncs() throws Exception {
        ReaderStubServer.start();
        final List<Integer> net = new ArrayList<Integer>();
        // Records only messages 4104 and 4106 sent through MessageCenter. They arrive as the main
        // looper runs.
        MessageCenter.addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4104 || msg.what == 4106) {
                    net.add(msg.what);
                }
            }
        });
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // InitRunnable registers the receiver
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        setWifi(cm, false);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Gives any background work started by the offline broadcast time to run before the
        // account is checked.
        Thread.sleep(500);
        assertFalse(AccountManager.getInstance().isLoggedIn());

        setWifi(cm, true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Going offline must send 4106, and coming back online must send 4104, in that order.
        assertEquals("[4106, 4104]", net.toString());
        // 4104 has the shelf sync the account: with no account yet the worker registers one
        for (int i = 0; i < 100 && !AccountManager.getInstance().isLoggedIn(); i++) {
            Thread.sleep(50);
        }
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }
}
