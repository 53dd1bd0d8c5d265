package com.ixneren.readerapi.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixneren.reader.ui.util.GlobalApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

	/**
	 * 300 KiB is 307,200 bytes; a third of that is 102,400.
	 */
	private static final int SIZE = 300 * 1024;

	private int progress = -1;
	private PluginInfo paused;
	private PluginInfo completed;
	/**
	 * Starts at the field default of 0, so the final assertion shows only that no negative
	 * progress was reported.
	 */
	private int lowestProgress;

	private final PluginManager.DownloadListener listener = new PluginManager.DownloadListener() {
		public void onStart(String type) {
		}

		public void onProgress(PluginInfo info, int p) {
			progress = p;
			lowestProgress = Math.min(lowestProgress, p);
		}

		public void onReset(PluginInfo info) {
		}

		public void onError(PluginInfo info, String type, String errorMsg) {
		}

		public void onPaused(PluginInfo info) {
			paused = info;
		}

		public void onComplete(PluginInfo info, boolean b) {
			if (b) {
				completed = info;
			}
		}
	};

	/** The manager keeps the data helper of the application it was made in: each test makes its own. */
	@Before
	public void newManager() throws Exception {
		// The singleton is cleared through reflection, so renaming the field named "instance"
		// breaks every test here.
		Field instance = PluginManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void downloadOfUnknownLengthIsReady() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tts.jar", exchange -> {
			// With no Content-Length, the stored size can only come from the bytes actually
			// received.
			exchange.sendResponseHeaders(200, 0);// chunked, no Content-Length
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[SIZE]);
			}
		});
		server.start();
		try {
			PluginInfo info = new PluginInfo();
			info.setType("tts");
			info.setDurl("http://127.0.0.1:" + server.getAddress().getPort() + "/tts.jar");
			GlobalApp.getApp().getDataHelper().getPluginDao().create(info);
			PluginManager manager = PluginManager.getInstance();
			manager.addListener(listener);
			manager.enqueueDownload(info);
			long end = System.currentTimeMillis() + 15000;
			while (completed == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			PluginInfo stored = manager.getByType("tts");
			// Without a declared length, the stored size must equal the bytes written: 307,200.
			assertEquals(SIZE, stored.getDsize());
			assertTrue(manager.isReady(stored));
			// An unknown total must never produce progress below 0.
			assertEquals(0, lowestProgress);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void pausedDownloadResumesFromItsOffset() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		final int[] requests = {0};
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tts.jar", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// the first answer is all 'A' and stalls after a third; the second is all 'B'
				boolean first = requests[0]++ == 0;
				byte[] body = new byte[SIZE];
				Arrays.fill(body, (byte) (first ? 'A' : 'B'));
				exchange.sendResponseHeaders(200, SIZE);
				OutputStream out = exchange.getResponseBody();
				try {
					if (first) {
						out.write(body, 0, SIZE / 3);
						out.flush();
						// The first answer holds after a third of the file until the pause is
						// issued, for 3 s at most, so the pause lands mid-file.
						release.await(3, TimeUnit.SECONDS);
					}
					// The second answer sends all SIZE bytes from the start, whatever the request
					// asked for. The finished file must still be exactly SIZE bytes long.
					out.write(body, first ? SIZE / 3 : 0, first ? SIZE - SIZE / 3 : SIZE);
					out.close();
				} catch (IOException e) {
					// the paused client has gone
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
		});
		server.start();
		try {
			PluginInfo info = new PluginInfo();
			info.setType("tts");
			// The declared size gives progress a total, so 102,400 of 307,200 bytes reads as 33.
			info.setSize(SIZE);
			info.setDurl("http://127.0.0.1:" + server.getAddress().getPort() + "/tts.jar");
			GlobalApp.getApp().getDataHelper().getPluginDao().create(info);
			PluginManager manager = PluginManager.getInstance();
			manager.addListener(listener);

			manager.enqueueDownload(info);
			long end = System.currentTimeMillis() + 5000;
			while (progress < 33 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// Pausing before releasing the server keeps the rest of the 'A' bytes from being
			// saved. Some may still arrive, hence the range checked below.
			manager.pauseDownload(info);
			release.countDown();
			while (paused == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			long offset = paused.getDsize();
			assertTrue(paused.isPaused());
			// The stored offset must equal the file's length on disk, because the resume continues
			// from there.
			assertEquals(offset, new File(paused.getPath()).length());
			assertTrue(offset >= SIZE / 3 && offset < SIZE);

			// Enqueuing the same info again resumes the download rather than restarting it.
			manager.enqueueDownload(info);
			end = System.currentTimeMillis() + 5000;
			while (completed == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			PluginInfo stored = manager.getByType("tts");
			assertTrue(stored.isDownloaded());
			assertEquals(SIZE, stored.getDsize());
			assertTrue(stored.getPath().endsWith("/tts/tts.jar"));
			assertTrue(manager.isReady(stored));
			// bytes before the offset came from the first answer, the rest from the second
			byte[] file = Files.readAllBytes(new File(stored.getPath()).toPath());
			// A resume that restarted at 0 or appended a whole second copy would not match this
			// 'A' then 'B' layout.
			byte[] expected = new byte[SIZE];
			Arrays.fill(expected, 0, (int) offset, (byte) 'A');
			Arrays.fill(expected, (int) offset, SIZE, (byte) 'B');
			assertTrue(Arrays.equals(expected, file));
		} finally {
			server.stop(0);
		}
	}
}
