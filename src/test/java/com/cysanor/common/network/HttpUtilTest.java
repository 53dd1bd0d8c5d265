package com.cysanor.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.cysanor.common.CommonApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HttpUtilTest.App.class)
public class HttpUtilTest {

    /**
     * Stub application giving CommonApp's members fixed answers; PushReceiverTest extends it, so a
     * changed value here changes what those tests see.
     */
    public static class App extends CommonApp {
        public Intent buildIntent(String packageName, String className) { return null; }
        public void setUserId(long userId) { }
        public void openUrl(String url) { }
        public String getUserAgent() { return "test-agent"; }
        public boolean isNightMode() { return false; }
        public String getUid() { return "token"; }
        public int getAccountUid() { return 0; }
        public void onLogout() { }
        public void setLastActiveTime(long timestamp) { }
    }

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Echoes the tokenId request header, so the 200 case checks that HttpUtil sent
                // "token" in it.
                byte[] body = ("token=" + ex.getRequestHeaders().getFirst("tokenId")).getBytes("UTF-8");
                // Only the exact path /ok answers 200; every other path answers 500 with the same
                // body.
                ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void non200AnswerThrowsNetErrorAnd200ReturnsBody() throws Exception {
        // The expected text ends in a newline the server never sent, so getText's result carries
        // one.
        assertEquals("token=token\n", HttpUtil.getText(base + "/ok"));
        try {
            HttpUtil.getText(base + "/fail");
            fail("a 500 answer must raise NetErrorException");
        } catch (NetErrorException expected) {
        }
        try {
            // Even with a null form, a 500 answer must still throw.
            HttpUtil.postForm(base + "/fail", null, true, false);
            fail("a 500 answer must raise NetErrorException");
        } catch (NetErrorException expected) {
        }
    }
}
