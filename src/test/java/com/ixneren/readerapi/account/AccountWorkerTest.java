package com.ixneren.readerapi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysanor.common.CommonApp;
import com.cysanor.common.dns.HostMapper;
import com.cysanor.common.utils.MessageCenter;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.network.ReaderResponseParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ReaderStubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountWorkerTest {

	private HttpServer server;

	@After
	public void tearDown() {
		// Release the worker singleton and stop both servers so the next test starts with no login
		// and port 80 free again.
		AccountWorker.release();
		ReaderStubServer.stop();
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void tokenLoginSignsInOnlyWithAKnownToken() throws Exception {
		final List<String> tokens = new ArrayList<String>();
		// Port 80 is used because the host mapping below redirects only the name
		// userbktest.bookapp.example to the loopback address, not a port.
		server = ReaderStubServer.bindPort80();
		server.createContext("/rest/user/getUserByToken", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The whole query minus "token=" is recorded, so any other query parameter would
				// end up inside the recorded token.
				String token = exchange.getRequestURI().getQuery().replace("token=", "");
				tokens.add(token);
				String body = "good".equals(token)
						? "{\"code\":\"0\",\"userInfo\":{\"id\":42,\"name\":\"u42\",\"password\":\"pw\",\"nickName\":\"Reader\",\"level\":3}}"
						: "{\"code\":\"1\"}";
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		HostMapper.getInstance().addMapping("userbktest.bookapp.example", "127.0.0.1");
		final List<Object> signIns = new ArrayList<Object>();
		MessageCenter.addHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4206) {
					signIns.add(msg.obj);
				}
			}
		});

		// The unknown token goes first: the recorded tokens show both requests were made in call
		// order, and the single message shows the failed one sent none.
		AccountWorker.getInstance().requestLogin("bad");
		AccountWorker.getInstance().requestLogin("good");
		// Poll for up to 5 s, draining the main looper each round so the handler receives the
		// posted message.
		long end = System.currentTimeMillis() + 5000;
		while (signIns.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		assertEquals("[bad, good]", tokens.toString());
		assertTrue(AccountManager.getInstance().isLoggedIn());
		assertEquals(42, AccountManager.getInstance().getUid());
		assertEquals("Reader", AccountManager.getInstance().getAccount().getNickName());
		// the unknown token signed nobody in: one login message, for the known token
		assertEquals(1, signIns.size());
		// The message carries a Boolean, and for this known token it is false.
		assertFalse((Boolean) signIns.get(0));
	}

	@Test
	public void requestsAfterLoginAreAskedAsTheUser() throws Exception {
		ReaderStubServer.start();
		AccountWorker.getInstance().requestLogin("tk-20002-dengta");
		AccountWorker.getInstance().requestSync(); // the profile: answered only for a known uid
		// Up to 100 rounds of 50 ms, about 5 s. The loop waits for both the login (uid 20002) and
		// the sync (vip set), and it does not idle the looper.
		for (int i = 0; i < 100 && (AccountManager.getInstance().getUid() != 20002 || AccountManager.getInstance().getAccount().getVip() == 0); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, AccountManager.getInstance().getAccount().getVip());
		assertEquals("20002", ((CommonApp) CommonApp.getAppContext()).getUid()); // the tokenId header
	}

	@Test
	public void profileReadsItsLevelAsTextAndWithoutOne() throws Exception {
		// The level arrives as the text "3" and must still read as 3; with no level at all it
		// reads as 0.
		UserInfo profile = ReaderResponseParser.parseUserProfile(
				"{\"error_code\":\"0\",\"data\":{\"id\":20001,\"nick_name\":\"雨巷读者\",\"level\":\"3\"}}");
		assertEquals(3, profile.getLevel());
		profile = ReaderResponseParser.parseUserProfile("{\"error_code\":\"0\",\"data\":{\"id\":20001,\"nick_name\":\"雨巷读者\"}}");
		assertEquals("雨巷读者", profile.getNickName());
		assertEquals(0, profile.getLevel());
	}
}
