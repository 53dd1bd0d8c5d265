package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.network.ReaderApiClient;
import com.ixneren.readerapi.network.ReaderResponseParser;
import com.wuye.singlebook.R;

import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReaderStubServer;

@RunWith(RobolectricTestRunner.class)
public class MyReadSummaryActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ReaderStubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		ReaderStubServer.stop();
	}

	/**
	 * Casts to TextView, so an id that names any other kind of view fails with a
	 * ClassCastException.
	 */
	private static String text(MyReadSummaryActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Shows the summary with the given reading per hour ({hour, minutes} each), as its answer from the server. */
	private static void show(MyReadSummaryActivity activity, MyReadSummaryActivity.ReadSummary summary, int[][] minutes)
			throws Exception {
		// Appends to whatever buckets the summary already holds, so a summary reused across calls
		// keeps its earlier hours.
		for (int[] m : minutes) {
			MyReadSummaryActivity.HourBucket hour = new MyReadSummaryActivity.HourBucket();
			hour.hour = m[0];
			hour.value = m[1];
			summary.hourBuckets.add(hour);
		}
		// Found by name and parameter type at run time: renaming showSummary or changing its
		// parameter breaks this with NoSuchMethodException. setAccessible lets a non-public method
		// be invoked.
		Method show = MyReadSummaryActivity.class.getDeclaredMethod("showSummary", MyReadSummaryActivity.ReadSummary.class);
		show.setAccessible(true);
		// An exception thrown inside showSummary arrives wrapped in an InvocationTargetException.
		show.invoke(activity, summary);
	}

	/** Signs in the stand-in server's user with this id, as a page's login does. */
	static void signIn(int id) {
		UserInfo user = new UserInfo();
		user.setUserId(id);
		user.setUserName("reader" + id);
		AccountManager.getInstance().updateAccount(user);
	}

	@Test
	public void showsTheServersCountsForTheSignedInReader() throws Exception {
		signIn(20001);

		MyReadSummaryActivity activity = Robolectric.buildActivity(MyReadSummaryActivity.class).setup().get();
		View scroll = activity.findViewById(R.id.scroll_view);
		// Polls for up to 10 seconds of real time. The sleep lets the request thread post its
		// result, and idling the main looper runs it. The scroll view turning visible marks the
		// summary as shown. On a timeout the assertions below fail, not the loop.
		long end = System.currentTimeMillis() + 10000;
		while (scroll.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("3", text(activity, R.id.read_books_count));
		assertEquals("1", text(activity, R.id.read_fully_books_count));
		assertEquals("4", text(activity, R.id.read_days));
		assertEquals("120", text(activity, R.id.read_time));
		assertEquals("4", text(activity, R.id.txt_comments));
		assertEquals("50%", text(activity, R.id.txt_tip));
		assertEquals("古风\n46.0%", text(activity, R.id.rank_1));
	}

	@Test
	public void countsTheServerLeavesOutAreZero() throws Exception {
		// The JSON carries no rate, share-note or fully-read count, so these fields must read 0,
		// while the counts it does carry come through.
		MyReadSummaryActivity.ReadSummary summary = ReaderResponseParser.parseReadSummary(
				"{\"code\":\"0\",\"comment_count\":4,\"read_time_data\":[],\"data\":{\"read_day\":1,\"read_type_data\":[]}}");
		assertEquals(4, summary.comments);
		assertEquals(0, summary.rates);
		assertEquals(0, summary.shareNotes);
		assertEquals(1, summary.days);
		assertEquals(0, summary.booksFullyRead);
	}

	@Test
	public void readingStoppedReportsItsTimeToTheSummary() throws Exception {
		signIn(20002);
		// Read from the server directly, so it includes whatever earlier tests already reported
		// for this user.
		int before = ReaderApiClient.getUserReadSummary().timeMinutes;

		Robolectric.buildActivity(ReadActivity.class, ReadActivity.createReadIntent(RuntimeEnvironment.getApplication(),
				ReadActivityTest.bundledBook())).setup().pause().stop().destroy();
		long end = System.currentTimeMillis() + 10000;
		// The time is reported after the activity is destroyed, off the test thread, so the server
		// is polled for up to 10 seconds.
		while (ReaderApiClient.getUserReadSummary().timeMinutes == before && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(before + 1, ReaderApiClient.getUserReadSummary().timeMinutes);
	}

	@Test
	public void moreRanksThanBubblesAndAnIdleDayStillShow() throws Exception {
		MyReadSummaryActivity activity = Robolectric.buildActivity(MyReadSummaryActivity.class).setup().get();
		MyReadSummaryActivity.ReadSummary summary = new MyReadSummaryActivity.ReadSummary();
		// Seven ranks, added in ascending order of percent. rank_1 must hold the largest (7) and
		// rank_6 the second smallest (2), so only the smallest gets no bubble.
		for (int i = 1; i <= 7; i++) {
			MyReadSummaryActivity.RankItem rank = new MyReadSummaryActivity.RankItem();
			rank.name = "类型" + i;
			rank.percent = i;
			summary.rankItems.add(rank);
		}
		// One hour with 0 minutes: an idle day, which must leave every bucket at 0 and the peak
		// time blank.
		show(activity, summary, new int[][] { { 20, 0 } });

		assertEquals("类型7\n7.0%", text(activity, R.id.rank_1));
		assertEquals("类型2\n2.0%", text(activity, R.id.rank_6));
		// Checks every bucket as showSummary leaves it, not only the one passed in.
		for (MyReadSummaryActivity.HourBucket bucket : summary.hourBuckets) {
			assertEquals(0f, bucket.value, 0f);
		}
		assertEquals("", text(activity, R.id.txt_user_time));
	}

	@Test
	public void peakTimeRangeSpansTheRiseAndTheFallAroundThePeak() throws Exception {
		MyReadSummaryActivity activity = Robolectric.buildActivity(MyReadSummaryActivity.class).setup().get();
		MyReadSummaryActivity.ReadSummary summary = new MyReadSummaryActivity.ReadSummary();
		show(activity, summary, new int[][] { { 16, 1 }, { 18, 2 }, { 20, 4 }, { 22, 1 } });

		// the chart rises from 0 at 14:00 to the peak at 20:00 and is back at 0 at 24:00
		assertEquals("14:00-0:00", text(activity, R.id.txt_user_time));
	}

	@Test
	public void twoHoursOfOneSlotAddUpInThatSlot() throws Exception {
		MyReadSummaryActivity activity = Robolectric.buildActivity(MyReadSummaryActivity.class).setup().get();
		MyReadSummaryActivity.ReadSummary summary = new MyReadSummaryActivity.ReadSummary();
		// Hours 20 and 21 fall in the same two-hour slot, index 10 (20 / 2 = 21 / 2 = 10), so
		// their 2 + 2 minutes count together there.
		show(activity, summary, new int[][] { { 18, 1 }, { 20, 2 }, { 21, 2 }, { 22, 1 } });

		// showSummary fills the list to one bucket per two-hour slot, whatever number of hours
		// went in.
		assertEquals(12, summary.hourBuckets.size());
		assertEquals(0.95f, summary.hourBuckets.get(10).value, 0.001f);
		assertEquals("16:00-0:00", text(activity, R.id.txt_user_time));
	}
}
