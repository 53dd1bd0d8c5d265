package com.cysanor.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.cysanor.common.network.HttpUtilTest;
import com.cysanor.common.download.DownloadingConstants.DownloadStatus;
import com.cysanor.common.download.DownloadingConstants.DownloadTag;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * APK download by DownloadManager's worker from a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DownloadManagerTest.App.class)
public class DownloadManagerTest {
	public static class App extends HttpUtilTest.App {
		@Override public String getUserAgent() { return null; }
		@Override public String getUid() { return null; }
	}

	/**
	 * 200 KB filled from Random(1), so every run sends the same bytes.
	 */
	private final byte[] apk = new byte[200 * 1024];
	private HttpServer server;
	private DownloadManager manager;
	private final CountDownLatch offline = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		new Random(1).nextBytes(apk);
		// Port 0 lets the system pick a free port, read back in url().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Sent in three parts with pauses, so the worker reports progress in between.
		server.createContext("/app.apk", exchange -> {
			// The length is announced, so the worker knows the total size up front.
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk, 0, 100 * 1024);
				out.flush();
				Thread.sleep(500);
				// The pauses around this small middle part keep the download partly done for a
				// while, so progress reports come between start and end.
				out.write(apk, 100 * 1024, 1024);
				out.flush();
				Thread.sleep(500);
				out.write(apk, 101 * 1024, apk.length - 101 * 1024);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		// The connection is dropped halfway: with its length announced, and without (after offline).
		server.createContext("/cut.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk, 0, 100 * 1024);
			exchange.getResponseBody().flush();
			// Thrown after 100 KB of the 200 KB announced, so the body ends short.
			throw new IOException("dropped");
		});
		server.createContext("/drop.apk", exchange -> {
			// Length 0 means a chunked body, so the worker cannot tell from the size that it ended
			// short.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(apk, 0, 100 * 1024);
			exchange.getResponseBody().flush();
			try {
				// Keeps the connection open until the test has gone offline, for at most 15
				// seconds.
				offline.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			throw new IOException("dropped");
		});
		server.createContext("/missing.apk", exchange -> {
			// -1 sends no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		// The singleton is cleared by reflection, so each test gets a new manager with empty
		// lists.
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		manager = DownloadManager.getInstance();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private DownloadInfo find(String url) {
		for (DownloadInfo info : manager.getDownloadList()) {
			if (info.getUrl().equals(url)) {
				return info;
			}
		}
		return null;
	}

	/** Runs the main looper until the finished APK is handed to the installer. */
	private Intent awaitInstallIntent() throws InterruptedException {
		// Gives up after 15 seconds and returns null if no activity was started.
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void downloadsApkToItsFileWithProgressAndOpensIt() throws Exception {
		final List<Long> progress = new ArrayList<Long>();
		manager.addListener(new DownloadListener() {
			@Override
			public void onDownloadChanged(DownloadInfo info) {
				if (info.getStatus() == DownloadStatus.DOWNLOADING) {
					progress.add(info.getDownloadedSize());
				}
			}
		});
		manager.download(url("/app.apk"), null, null, "com.example.app", "Example", 0L, DownloadTag.AD_APP);

		Intent install = awaitInstallIntent();
		assertNotNull("installer not opened", install);
		DownloadInfo info = find(url("/app.apk"));
		assertEquals(DownloadStatus.FINISH, info.getStatus());
		assertEquals(apk.length, info.getTotalSize());
		assertEquals(apk.length, info.getDownloadedSize());
		File file = new File(info.getFilePath());
		assertEquals("app.apk", file.getName());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		boolean partial = false;
		for (long size : progress) {
			// At least one report must fall strictly between empty and full.
			partial |= size > 0 && size < apk.length;
		}
		assertTrue("no progress between start and end: " + progress, partial);
	}

	/** Runs the main looper until the task of this address has the status. */
	private DownloadInfo awaitStatus(String url, DownloadStatus status) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		// Waits while the task is not listed or has another status; after 15 seconds it returns
		// whatever is found, possibly null.
		while (System.currentTimeMillis() < deadline && (find(url) == null || find(url).getStatus() != status)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return find(url);
	}

	@Test
	public void cutConnectionFailsTheTaskInsteadOfFinishingIt() throws Exception {
		manager.download(url("/cut.apk"), null, null, "com.example.cut", "Cut", 0L, DownloadTag.AD_APP);

		DownloadInfo info = awaitStatus(url("/cut.apk"), DownloadStatus.FAIL);
		assertEquals(DownloadStatus.FAIL, info.getStatus());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void goingOfflineMidDownloadKeepsTheOtherPausedTasks() throws Exception {
		// A task for another address, paused before anything downloads, must stay in pausedList.
		DownloadInfo other = new DownloadInfo(url("/app.apk"), null, "Example");
		manager.pause(other);
		manager.download(url("/drop.apk"), null, null, "com.example.drop", "Drop", 0L, DownloadTag.AD_APP);
		awaitStatus(url("/drop.apk"), DownloadStatus.DOWNLOADING);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is gone before the connection drops, so the drop comes while offline and the
		// task ends paused, not failed.
		shadowOf(cm).setActiveNetworkInfo(null);
		offline.countDown();

		DownloadInfo dropped = awaitStatus(url("/drop.apk"), DownloadStatus.PAUSED);
		assertEquals(DownloadStatus.PAUSED, dropped.getStatus());
		assertTrue(manager.pausedList.contains(dropped));
		assertTrue("the paused task was dropped", manager.pausedList.contains(other));
	}

	@Test
	public void failedAnswerMarksTaskFailedAndQueueGoesOn() throws Exception {
		// Queued first; the task after it must still run and finish.
		manager.download(url("/missing.apk"), null, null, "com.example.missing", "Missing", 0L, DownloadTag.AD_APP);
		manager.download(url("/app.apk"), null, null, "com.example.app", "Example", 0L, DownloadTag.AD_APP);

		assertNotNull("queue stalled after the failed task", awaitInstallIntent());
		assertEquals(DownloadStatus.FAIL, find(url("/missing.apk")).getStatus());
		assertEquals(DownloadStatus.FINISH, find(url("/app.apk")).getStatus());
	}
}
