package com.ixneren.reader.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.view.TabIndicateViewPage;
import com.ixneren.content.ChapterDownloadManager;
import com.ixneren.reader.ui.BookCategoryActivity;
import com.ixneren.reader.ui.CommonWebActivity;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.ReadActivity;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.entity.IxnerenBookReadStartData;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.pay.PayResult;
import com.wuye.singlebook.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReaderStubServer;

/** The bridge called as a store page calls it; the page's answers are the scripts the web view loads. */
@RunWith(RobolectricTestRunner.class)
public class JsAndJavaTest {

	private CommonWebActivity page;
	private WebViewController controller;
	private JsAndJava bridge;

	/**
	 * One server serves the whole class; it is started before any page loads.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		ReaderStubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		ReaderStubServer.stop();
	}

	/**
	 * Each test gets a fresh store page and a bridge bound to that page's web view.
	 */
	@Before
	public void openStorePage() {
		Intent intent = CommonWebActivity.createIntent(RuntimeEnvironment.getApplication(),
				UrlManager.getBookStoreIndexUrl(), null);
		page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
		controller = (WebViewController) page.findViewById(R.id.web_view);
		bridge = new JsAndJava(page, controller);
	}

	private String lastLoaded() {
		// Idles first, so script loads posted to the main thread have run.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(controller.getWebView()).getLastLoadedUrl();
	}

	@Test
	public void readOpensTheReaderOnThatBookAndChapter() {
		bridge.jsReader("38401", "38401002", "青石巷", "林晚舟", "0", "");
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(ReadActivity.class.getName(), started.getComponent().getClassName());
		IxnerenBookReadStartData data = (IxnerenBookReadStartData) started
				.getSerializableExtra(ReadActivity.KEY_START_READ_DATA);
		assertEquals("38401", data.getShelfBook().getBookId());
		assertEquals("38401002", data.getChapterId());
	}

	@Test
	public void chapterDownloadListsTheCatalogueOfThePagesBook() throws Exception {
		bridge.jsDownloadChapters("60912", "山中茶事");
		Intent started = shadowOf(page).getNextStartedActivity();
		BookCategoryActivity category = Robolectric.buildActivity(BookCategoryActivity.class, started).setup().get();
		ListView chapters = (ListView) ((TabIndicateViewPage) category.findViewById(R.id.act_book_category_viewpage))
				.getCurrView().getChildAt(0);
		// The catalogue loads in the background. This polls for up to 5 s of real time and idles
		// the looper so results are delivered.
		long end = System.currentTimeMillis() + 5000;
		while (chapters.getCount() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The server's catalogue for 60912 has three chapters.
		assertEquals(3, chapters.getCount());
		assertEquals("第一篇 采茶", chapters.getItemAtPosition(0));
	}

	@Test
	public void addToShelfAddsTheBookAndThePageSeesItOnTheShelf() {
		bridge.jsBookInShelf("52766");
		// State "1" before adding and "0" after, so in this answer 0 means the book is on the
		// shelf.
		assertTrue(lastLoaded().contains("'bookId':\"52766\",'state':\"1\""));

		bridge.jsAddShelf("52766", "夜航灯塔", "http://imgs.reader.example/211/images/52766.jpg");
		// Adding reaches the shelf manager at once, with no page reload.
		assertTrue(BookshelfManager.getInstance().hasBook("52766"));
		bridge.jsBookInShelf("52766");
		assertTrue(lastLoaded().contains("'bookId':\"52766\",'state':\"0\""));
	}

	@Test
	public void downloadStartedFromThePageReportsRisingProgress() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The service is bound by hand, so the activity's bind reaches this instance.
		ChapterDownloadManager service = Robolectric.setupService(ChapterDownloadManager.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChapterDownloadManager.class),
				service.onBind(new Intent()));
		Robolectric.buildActivity(IndexActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // InitRunnable binds the service

		// The page asks for the progress as each chapter lands (4101) until the book is done (4102).
		final List<Integer> seen = Collections.synchronizedList(new ArrayList<Integer>());
		final CountDownLatch done = new CountDownLatch(1);
		// sendMessageAtTime is overridden to return true, so messages are recorded here and never
		// reach the queue.
		Handler page = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				// This runs on whichever thread sends, which is why seen is a synchronized list.
				if (msg.what == 4101) {
					seen.add(bridge.jsGetDownloadProcess("60912"));
				} else if (msg.what == 4102) {
					done.countDown();
				}
				return true;
			}
		};
		MessageCenter.addHandler(page);
		bridge.jsStartDownload("60912", "山中茶事");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the service's delayed start
		// Waits up to 30 s of real time for the whole book.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		MessageCenter.removeHandler(page);

		// Progress must reach 100 and the first reading must be lower, e.g. [33, 66, 100].
		assertTrue(seen.toString(), seen.contains(100) && seen.get(0) < 100);
	}

	@Test
	public void userInfoGivesThePageTheUserAndItsBufferButNotThePassword() throws Exception {
		UserInfo user = new UserInfo();
		user.setUserId(20001);
		user.setUserName("reader20001");
		user.setPassword("583920");
		AccountManager.getInstance().updateAccount(user);

		// The buffer set by the page must come back unchanged in the user info.
		bridge.jsSetServerBuffer("{\"k\":\"v\"}");
		bridge.jsUserInfo("");
		String call = lastLoaded();
		assertTrue(call, call.startsWith("javascript:loginByClient("));
		// The call is javascript:loginByClient({...}). Cutting the prefix and the final ')' leaves
		// the JSON object.
		JSONObject info = new JSONObject(call.substring("javascript:loginByClient(".length(), call.length() - 1));
		assertEquals("20001", info.getString("userid"));
		assertEquals("reader20001", info.getString("username"));
		assertEquals("{\"k\":\"v\"}", info.getString("buffer"));
		// Neither the password nor the imei or imsi device ids may reach the page.
		assertFalse(call, call.contains("583920") || info.has("imei") || info.has("imsi"));
	}

	@Test
	public void fastPayTellsThePageTheOrderIsUnpaid() throws Exception {
		bridge.jsFastPay("{\"payment\":\"alipay\",\"orderNo\":\"P20001-38401-38401005-2\",\"price\":\"0.20\","
				+ "\"orderParam\":\"out_trade_no=P20001-38401-38401005-2&subject=38401&total_fee=0.20\"}");
		String answer = "";
		long end = System.currentTimeMillis() + 5000;
		// Polls for up to 5 s for the script carrying the pay answer.
		while (!answer.contains("jsFastPayResultByClient") && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			answer = String.valueOf(lastLoaded());
		}
		// An unpaid order is reported with the cancel status.
		assertTrue(answer, answer.contains("'status':\"" + PayResult.PAY_RESULT_CANCEL + "\""));
	}
}
