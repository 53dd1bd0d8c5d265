package com.cysanor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cysanor.common.network.HttpUtilTest;
import com.cysanor.common.utils.PreferenceUtils;
import com.igexin.sdk.PushManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ReaderStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = PushReceiverTest.App.class)
public class PushReceiverTest {

    /** Opens a URL the way the app's buildIntent is asked to. */
    public static class App extends HttpUtilTest.App {
        public Intent buildIntent(String url, String title) { return new Intent(Intent.ACTION_VIEW, Uri.parse(url)); }
        String opened;
        public void openUrl(String url) { opened = url; }
    }

    @Test
    public void typeOnePayloadPostsNotificationThatOpensItsUrl() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.igexin.sdk.action.PUSH").setPackage(app.getPackageName());
        push.putExtra("action", 10001);
        // Type "1" must end in a notification whose click opens action_data.
        push.putExtra("payload", "{\"type\":\"1\",\"title\":\"新书上架\",\"content\":\"快来读\",\"action_data\":\"http://zwsc.reader.example/bookv3/xmbd?pushid=7\"}".getBytes());
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("push", n.getChannelId());
        assertTrue(nm.getNotificationChannel("push") != null);
        assertEquals("新书上架", n.tickerText);
        // The content intent must be created with FLAG_IMMUTABLE.
        assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        // The url already has a query (pushid=7), so the receiver's own parameters follow after
        // "&"; only the prefix is fixed.
        assertTrue(opens.getDataString(), opens.getDataString().startsWith("http://zwsc.reader.example/bookv3/xmbd?pushid=7&"));
        assertTrue(opens.getBooleanExtra("extra_is_push", false));
    }

    @Test
    public void otherPayloadTypeOpensItsBookThroughTheClickTask() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.igexin.sdk.action.PUSH").setPackage(app.getPackageName());
        push.putExtra("action", 10001);
        push.putExtra("payload", "{\"type\":\"2\",\"action_data\":\"38401\"}".getBytes());
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the broadcast nothing is opened yet; the click task runs later on the main
        // looper.
        assertEquals(null, app.opened);
        // Advancing 300 ms of looper time must be enough for the delayed open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // action_data "38401" becomes a book detail url with bookid=38401, and no notification is
        // posted.
        assertTrue(app.opened, app.opened.contains("/bookv3/bookdetail?bookid=38401"));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void secondClientIdBroadcastDoesNotUploadAgain() throws Exception {
        final AtomicInteger uploads = new AtomicInteger();
        // The shared stub server is stopped first so bindPort80 can take its port for this test's
        // handler.
        ReaderStubServer.stop();
        // answers the upload the way the push server does: the id comes back in clientId
        HttpServer server = ReaderStubServer.bindPort80();
        server.createContext("/pushServer/uploadClientId", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                uploads.incrementAndGet();
                String q = ex.getRequestURI().getQuery();
                // Takes the cid value up to the next "&", and the answer echoes it back as
                // clientId.
                String cid = q.substring(q.indexOf("cid=") + 4).split("&")[0];
                byte[] body = ("{\"error_code\":0,\"clientId\":\"" + cid + "\"}").getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            PushHelper.init(app, false);   // the SDK hands its client id to the receiver
            shadowOf(Looper.getMainLooper()).idle();
            String cid = PushManager.getInstance().getClientid(app);
            // The id is stored after an upload off the main looper, so this polls up to 100 × 50
            // ms = 5 s.
            for (int i = 0; i < 100 && !cid.equals(PreferenceUtils.getInstance().getString(PushHelper.PUSH_CLIENT_ID)); i++) {
                Thread.sleep(50);
            }
            assertEquals(cid, PreferenceUtils.getInstance().getString(PushHelper.PUSH_CLIENT_ID));
            assertEquals(1, uploads.get());

            // A second broadcast with the same id must not upload again; the 500 ms wait gives a
            // wrong upload time to arrive.
            PushHelper.init(app, false);   // the same id again
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
            assertEquals(1, uploads.get());
        } finally {
            server.stop(0);
        }
    }
}
