package com.ixneren.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.ixneren.content.aidl.DownloadState;
import com.ixneren.content.aidl.IDownloadService;
import com.ixneren.content.aidl.TaskRecord;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.file.BookFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.server.ReaderStubServer;

/**
 * The download service through its binder, against the stand-in server: book 60912 has three free
 * chapters, book 52766 two free and two VIP ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadManagerTest {
	private ServiceController<ChapterDownloadManager> controller;
	private IDownloadService service;
	/**
	 * Synchronized because progress arrives from both the worker and the service thread.
	 */
	private final List<int[]> progress = Collections.synchronizedList(new ArrayList<int[]>());
	/**
	 * Each latch opens once; JUnit builds a new test instance per test, so they start closed every
	 * time.
	 */
	private final CountDownLatch finished = new CountDownLatch(1);
	private final CountDownLatch paused = new CountDownLatch(1);
	private String[] finishedBook;
	private boolean pauseAtWorkerProgress;
	private boolean offlineAtWorkerProgress;
	private ConnectivityManager cm;
	private NetworkInfo online;

	/**
	 * MessageCenter hands a message to sendMessageAtTime on the sender's thread, so the state read
	 * here is the one each message reports, and a pause made here on the worker's first progress
	 * lands before the worker fetches any chapter.
	 */
	private final Handler listener = new Handler(Looper.getMainLooper()) {
		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			try {
				// 4101 carrying a book id is read as progress, and 4102 as completion carrying
				// {bookId, title}.
				if (msg.what == 4101 && msg.obj != null) {
					DownloadState state = service.getDownloadState((String) msg.obj);
					if (state != null) {
						progress.add(new int[]{state.getDownloaded(), state.getTotal()});
					}
					// Only the worker's progress counts; the flag is cleared first so the pause
					// happens just once.
					if (pauseAtWorkerProgress && Thread.currentThread() != controller.get().serviceThread) {
						pauseAtWorkerProgress = false;
						service.pauseTask((String) msg.obj);
						// Runs the queued pause on the service thread before this worker call
						// returns, so no chapter is fetched before the test resumes.
						drainServiceThread();
						paused.countDown();
					}
					if (offlineAtWorkerProgress && Thread.currentThread() != controller.get().serviceThread) {
						offlineAtWorkerProgress = false;
						// Drops the network on the first worker progress, before any chapter file
						// is written.
						shadowOf(cm).setActiveNetworkInfo(null);
					}
				} else if (msg.what == 4102) {
					finishedBook = (String[]) msg.obj;
					finished.countDown();
				}
			} catch (Exception e) {
				// Binder calls throw checked exceptions; rethrowing unchecked surfaces a failure
				// on the sending thread.
				throw new RuntimeException(e);
			}
			// Returning true without queuing means handleMessage is never used; everything is
			// handled here, synchronously.
			return true;
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		ReaderStubServer.start();
	}

	@Before
	public void setUp() throws Exception {
		// Clears task records and each book's chapter folder, so no test sees an earlier test's
		// downloads.
		GlobalApp.getApp().getDataHelper().getTaskDao().deleteBuilder().delete();
		for (String bookId : new String[]{"60912", "52766"}) {
			BookFileUtil.deleteDirectory(new File(Chapter.getFilePath(bookId, "0")).getParent());
		}
		MessageCenter.addHandler(listener);
		cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network-loss test can restore the original connection.
		online = cm.getActiveNetworkInfo();
	}

	private void bind() {
		controller = Robolectric.buildService(ChapterDownloadManager.class).create();
		service = IDownloadService.DownloadStub.asInterface(controller.get().onBind(new Intent()));
	}

	@After
	public void tearDown() {
		MessageCenter.removeHandler(listener);
		controller.destroy();
	}

	/**
	 * Lets the service thread run what is queued.
	 */
	private void drainServiceThread() {
		// Advances 200 ms of the service looper's clock so its queued work runs.
		shadowOf(controller.get().serviceThread.getLooper()).idleFor(Duration.ofMillis(200));
	}

	private void awaitFinish() throws InterruptedException {
		assertTrue("download finished", finished.await(30, TimeUnit.SECONDS));
	}

	@Test
	public void freeChaptersDownloadToTheStoreWithProgressToTheEnd() throws Exception {
		bind();
		service.startDownload("60912", "山中茶事");
		drainServiceThread();
		awaitFinish();

		assertArrayEquals(new String[]{"60912", "山中茶事"}, finishedBook);
		for (String chapterId : new String[]{"60912001", "60912002", "60912003"}) {
			assertTrue(chapterId, Chapter.isInBookPath("60912", chapterId));
		}
		// Last report {3, 3}: all three free chapters downloaded.
		assertArrayEquals(new int[]{3, 3}, progress.get(progress.size() - 1));
	}

	@Test
	public void vipChapterIsSkippedAsUnpaid() throws Exception {
		bind();
		service.startDownload("52766", "夜航灯塔");
		drainServiceThread();
		awaitFinish();

		assertTrue(Chapter.isInBookPath("52766", "52766002"));
		assertFalse(Chapter.isInBookPath("52766", "52766003"));
		assertFalse(Chapter.isInBookPath("52766", "52766004"));
		// Total is 2, not 4: the two VIP chapters are left out of the count as well as the
		// download.
		assertArrayEquals(new int[]{2, 2}, progress.get(progress.size() - 1));
	}

	@Test
	public void pausedDownloadWaitsAndResumeFinishesIt() throws Exception {
		bind();
		pauseAtWorkerProgress = true;
		service.startDownload("60912", "山中茶事");
		drainServiceThread();
		assertTrue(paused.await(30, TimeUnit.SECONDS));

		DownloadState state = service.getDownloadState("60912");
		assertEquals(3, state.getTotal());
		// Paused before the first fetch: 3 chapters known, none downloaded.
		assertEquals(0, state.getDownloaded());
		// A full second without completion shows the pause holds.
		assertFalse(finished.await(1, TimeUnit.SECONDS));
		assertFalse(Chapter.isInBookPath("60912", "60912001"));

		service.resumeTask("60912");
		drainServiceThread();
		awaitFinish();
		assertTrue(Chapter.isInBookPath("60912", "60912003"));
		assertArrayEquals(new int[]{3, 3}, progress.get(progress.size() - 1));
	}

	@Test
	public void networkLostMidDownloadKeepsTheRestUntilItIsBack() throws Exception {
		bind();
		offlineAtWorkerProgress = true;
		service.startDownload("60912", "山中茶事");
		drainServiceThread();
		// the whole-book task gives way to a task of the chapters not yet fetched
		long end = System.currentTimeMillis() + 30000;
		// Polls up to 30 s for the record that lists only the chapters still missing.
		while (!hasRecordOfChapters("60912") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue("remaining chapters saved", hasRecordOfChapters("60912"));
		assertFalse(Chapter.isInBookPath("60912", "60912001"));

		// Restoring the network must let the saved remaining chapters finish.
		shadowOf(cm).setActiveNetworkInfo(online);
		awaitFinish();
		assertTrue(Chapter.isInBookPath("60912", "60912003"));
	}

	@Test
	public void cancelRemovesTheTaskRecord() throws Exception {
		// Offline the service keeps the task queued without downloading it.
		for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			// Both Wi-Fi and mobile must read as disconnected for the task to stay queued.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		bind();
		service.startDownload("60912", "山中茶事");
		drainServiceThread();
		assertEquals(1, records("60912"));
		// 2 is the status this queued, offline task reports.
		assertEquals(2, service.getDownloadStatus("60912"));

		service.removeTask("60912");
		drainServiceThread();
		assertEquals(0, records("60912"));
		assertNull(service.getDownloadState("60912"));
	}

	private static long records(String bookId) throws Exception {
		return GlobalApp.getApp().getDataHelper().getTaskDao().queryForEq("bookId", bookId).size();
	}

	private static boolean hasRecordOfChapters(String bookId) throws Exception {
		for (TaskRecord record : GlobalApp.getApp().getDataHelper().getTaskDao().queryForEq("bookId", bookId)) {
			// A record not marked as downloading all free chapters is the task of remaining
			// chapters.
			if (!record.isDownloadAllFreeChapters) {
				return true;
			}
		}
		return false;
	}
}
