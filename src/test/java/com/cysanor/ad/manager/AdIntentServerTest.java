package com.cysanor.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanor.ad.EarnBalanceActivityTest;
import com.cysanor.ad.bean.AdClickItem;
import com.cysanor.common.utils.MessageCenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ReaderStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = EarnBalanceActivityTest.App.class)
public class AdIntentServerTest {

    @BeforeClass
    public static void startServer() throws IOException {
        ReaderStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReaderStubServer.stop();
    }

    /** Registers a handler that keeps a copy of each message the app sends. */
    private static Handler collect(final List<Message> messages) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy, because the looper recycles the original once handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        MessageCenter.addHandler(handler);
        return handler;
    }

    @Test
    public void installOfAClickedAppClaimsItsRewardOnce() {
        List<Message> messages = new ArrayList<Message>();
        Handler handler = collect(messages);
        // The click is recorded first; the install notice finds it by package name.
        AdManager.getInstance(RuntimeEnvironment.getApplication()).recordClick(301, "com.example.teabox", 2, "", 0, false);

        new AppInstallReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.teabox")));
        // The receiver only starts the service. The test then calls onHandleIntent on this thread,
        // so the request is done before the checks.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.example.teabox", started.getStringExtra("packname"));
        AdIntentServer service = Robolectric.buildService(AdIntentServer.class, started).create().get();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        // Three messages in this order; the first carries the click item with its earn id.
        assertEquals(4302, messages.get(0).what);
        assertEquals(301, ((AdClickItem) messages.get(0).obj).getEarnId());
        assertEquals(4305, messages.get(1).what);
        assertEquals("恭喜获得20铜币", messages.get(1).obj);
        assertEquals(4307, messages.get(2).what);

        // the click record is gone: a second install notice claims nothing
        messages.clear();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing at all is sent for a package with no click record, neither success nor failure.
        assertEquals(0, messages.size());
        assertNull(AdManager.getInstance(RuntimeEnvironment.getApplication()).queryClickItem("com.example.teabox"));
        MessageCenter.removeHandler(handler);
    }

    @Test
    public void rewardRequestThatFailsIsReportedAndKeepsTheClick() throws IOException {
        List<Message> messages = new ArrayList<Message>();
        Handler handler = collect(messages);
        AdManager manager = AdManager.getInstance(RuntimeEnvironment.getApplication());
        manager.recordClick(303, "com.example.lighthouse", 2, "", 2, false);
        Intent started = AdIntentServer.createIntent(RuntimeEnvironment.getApplication(), "com.example.lighthouse");
        AdIntentServer service = Robolectric.buildService(AdIntentServer.class, started).create().get();

        // the server is down: the failure is told and the click stays for the next notice
        ReaderStubServer.stop();
        try {
            service.onHandleIntent(started);
        } finally {
            ReaderStubServer.start();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last message is checked, since others may come before the failure.
        assertEquals(4303, messages.get(messages.size() - 1).what);
        assertNotNull(manager.queryClickItem("com.example.lighthouse"));

        messages.clear();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        // The second message, as in a successful claim.
        assertEquals(4305, messages.get(1).what);
        MessageCenter.removeHandler(handler);
    }
}
