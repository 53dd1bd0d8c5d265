package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.ReadActivityTest.app;
import static com.ixneren.reader.ui.ReadActivityTest.chapterText;
import static com.ixneren.reader.ui.ReadActivityTest.pageText;
import static com.ixneren.reader.ui.ReadActivityTest.readingChapter;
import static com.ixneren.reader.ui.ReadActivityTest.strip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.readmenu.ReadTTSFloatWidget;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.plugin.PluginManager;
import com.ixneren.tts.jar.Speaker;
import com.ixneren.tts.jar.SpeechHelper;
import com.wuye.singlebook.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReaderStubServer;

/** Reading the bundled book aloud, with the speech plugin served by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadAloudTest {
    private ActivityController<ReadActivity> controller;
    private ReadActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        ReaderStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReaderStubServer.stop();
    }

    @Before
    public void openChapterOne() {
        // several pages in the chapter
        ReadSettings.setFontSize(ReadSettings.getFontSizeRange().second);
        // Opens one chapter by id rather than the reading position, so every test starts on the
        // first page of chapter 38401001.
        controller = Robolectric.buildActivity(ReadActivity.class, ReadActivity.createChapterIntent(RuntimeEnvironment.getApplication(),
                ReadActivityTest.bundledBook(), ReadActivityTest.chapter("38401001", "第一章 雨落青石"))).setup();
        activity = controller.get();
        // The guide overlay covers the page on a first open, and taps would land on it instead of
        // the page.
        View guide = activity.findViewById(R.id.v_guid_mask);
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick();
        }
        // The page text must be chapter one's own text, not tips, because the tests compare spoken
        // sentences with pageText().
        until("chapter 1 shows", () -> {
            Chapter c = readingChapter();
            return c != null && "38401001".equals(c.getId()) && !app().BookTextView.needPainTips(c) && pageText().length() > 0;
        });
    }

    @After
    public void close() {
        if (controller != null) {
            // A test that already destroyed the activity sets controller to null, so it is not
            // destroyed twice.
            controller.pause().stop().destroy();
        }
    }

    /** Lets time pass in steps, drawing the page as the screen would, until the condition holds. */
    private void until(String what, ReadActivityTest.Condition condition) {
        View widget = activity.getZLWidget();
        // The 60 s deadline is wall-clock time, because the looper clock below moves only when the
        // loop advances it.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            // Each round moves the looper clock 100 ms, so waiting 600 rounds lets 60 s of timers
            // fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drawing makes the page lay out and advance as on screen. Math.max(1, ...) keeps
            // createBitmap from getting a zero size before the widget has been measured.
            widget.draw(new Canvas(Bitmap.createBitmap(Math.max(1, widget.getWidth()), Math.max(1, widget.getHeight()),
                    Bitmap.Config.ARGB_8888)));
            try {
                // The real-time pause lets work on other threads, such as server answers and
                // downloads, move on between rounds.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed or have no right button, so it counts only
        // while it is showing and has one.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.alert_right_btn) != null ? dialog : null;
    }

    /** Taps the page's middle for the read menu, then the menu's read-aloud button. */
    private void tapReadAloud() {
        View page = activity.findViewById(R.id.main_view);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the centre, 50 ms apart, make one tap that opens the read menu.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        // The menu needs 300 ms to appear before its read-aloud button can be clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        activity.findViewById(R.id.wgt_read_tts_float_view).performClick();
    }

    /** Asks for reading aloud from the menu, agreeing to download the plugin if it is offered. */
    private void startReading(ReadActivityTest.Condition started) {
        tapReadAloud();
        until("reading aloud starts", () -> {
            // A download offer can show up in any round, and clicking its right button agrees to
            // it.
            if (shownDialog() != null) {
                shownDialog().findViewById(R.id.alert_right_btn).performClick();
            }
            return started.holds();
        });
    }

    private void startReading() {
        startReading(() -> app().BookTextView.getReadingTTSContent() != null);
    }

    @Test
    public void readsChapterOneSentenceBySentencePageByPageThenGoesOnToChapterTwo() {
        startReading();
        final List<String> heard = new ArrayList<String>();
        final Set<String> pages = new HashSet<String>();
        until("chapter 2 is read", () -> {
            String sentence = app().BookTextView.getReadingTTSContent();
            String chapter = readingChapter().getId();
            // The condition runs every round while one sentence is still being read, so an entry
            // is added only when chapter id plus sentence changes.
            if (sentence != null && (heard.isEmpty() || !heard.get(heard.size() - 1).equals(chapter + strip(sentence)))) {
                heard.add(chapter + strip(sentence));
                String page = pageText();
                // The page must turn along with the reading: the sentence being read is on the
                // page shown.
                assertTrue(sentence + " on " + page, page.contains(strip(sentence)));
                pages.add(page);
            }
            return chapter.equals("38401002") && sentence != null;
        });
        StringBuilder chapterOne = new StringBuilder();
        // All entries but the last belong to chapter one. substring(8) drops the 8-character
        // chapter id.
        for (String sentence : heard.subList(0, heard.size() - 1)) {
            assertTrue(sentence.startsWith("38401001"));
            chapterOne.append(sentence.substring(8));
        }
        // The sentences joined together must give the whole chapter, with nothing skipped or read
        // twice.
        assertEquals(strip(chapterText("38401001")), chapterOne.toString());
        assertTrue(pages.size() > 2);
        // Reading goes on into chapter 38401002, and the entry for its first sentence ends the
        // wait.
        assertEquals("38401002第二章木匣里的信", heard.get(heard.size() - 1));

        // leaving the reader ends reading aloud and lets go of the notification's buttons
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(SpeechHelper.getInstance().isWorking());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".tts.ACTION_OPT")));
    }

    /** Pauses with the pause, checks nothing is read meanwhile, resumes and waits for the next sentence. */
    private void pauseAndResume(Runnable pause, Runnable resume) {
        pause.run();
        // Runs the pause on the main looper before its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SpeechHelper.getInstance().isPaused());
        final String paused = app().BookTextView.getReadingTTSContent();
        // 30 s of looper time pass while paused, and the sentence must not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(paused, app().BookTextView.getReadingTTSContent());
        resume.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SpeechHelper.getInstance().isPlaying());
        until("the next sentence is read", () -> {
            String now = app().BookTextView.getReadingTTSContent();
            return now != null && !now.equals(paused);
        });
        String next = app().BookTextView.getReadingTTSContent();
        // The sentence heard after resuming must follow the paused one directly in the chapter's
        // text.
        assertTrue(paused + next, strip(chapterText("38401001")).contains(strip(paused) + strip(next)));
    }

    @Test
    public void notificationCallAndLostAudioFocusPauseReadingAndItGoesOnAfterwardsUntilStopped() {
        ReadSettings.setAnimation(ZLViewEnums.Animation.slide);
        startReading();
        // Reading aloud turns the page animation off. Stopping it brings slide back.
        assertEquals(ZLViewEnums.Animation.none, ReadSettings.getAnimation());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the id R.string.plugin_tts and has a channel.
        assertNotNull(shadowOf(manager).getNotification(R.string.plugin_tts).getChannelId());
        final Intent opt = new Intent(activity.getPackageName() + ".tts.ACTION_OPT");
        // The same ACTION_OPT broadcast toggles between pause and play.
        pauseAndResume(() -> activity.sendBroadcast(opt), () -> activity.sendBroadcast(opt));

        final ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        pauseAndResume(() -> phone.setCallState(TelephonyManager.CALL_STATE_RINGING),
                () -> phone.setCallState(TelephonyManager.CALL_STATE_IDLE));

        // Uses the listener from the focus request that reading aloud made. A transient loss
        // pauses, and a gain resumes.
        final AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        pauseAndResume(() -> focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT),
                () -> focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN));

        // Stopping through this broadcast removes the notification, shows the quit toast and
        // restores the animation.
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".tts.ACTON_STOP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SpeechHelper.getInstance().isWorking());
        assertNull(shadowOf(manager).getNotification(R.string.plugin_tts));
        assertEquals(activity.getString(R.string.read_speak_quited), ShadowToast.getTextOfLatestToast());
        assertEquals(ZLViewEnums.Animation.slide, ReadSettings.getAnimation());
    }

    @Test
    public void refusedAudioFocusShowsTheLoadFailureAndStoppingKeepsThePageAnimation() {
        ReadSettings.setAnimation(ZLViewEnums.Animation.slide);
        // Refusing the next focus request makes reading aloud fail to start, so the wait is for
        // the failure toast instead of a sentence.
        shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        startReading(() -> activity.getString(R.string.read_speak_load_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app().BookTextView.getReadingTTSContent());
        // Back while nothing is being read must leave the saved animation as it was.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(SpeechHelper.getInstance().isWorking());
        assertEquals(ZLViewEnums.Animation.slide, ReadSettings.getAnimation());
    }

    @Test
    public void timerSetInTheReadAloudMenuStopsReadingWhenItRunsOutAndANewVoiceKeepsIt() {
        startReading();
        // Menu while reading pauses it and opens the read-aloud popup.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(SpeechHelper.getInstance().isPaused());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RadioGroup timer = (RadioGroup) menu.getContentView().findViewById(R.id.read_menu_tts_timer);
        // After every choice has been tapped, choice 1 is tapped again: 15 min, stored as 15 *
        // 60000 = 900000 ms.
        ReaderSettingsTest.tapEachChoice(timer);
        timer.getChildAt(1).performClick();
        assertEquals(15 * 60000, ReadSettings.getReadTimer());
        // the other voice closes the menu and reading goes on in it
        menu.getContentView().findViewById(R.id.read_menu_tts_male).performClick();
        assertFalse(menu.isShowing());
        until("reading goes on", () -> SpeechHelper.getInstance().isPlaying() && app().BookTextView.getReadingTTSContent() != null);
        assertEquals(Speaker.MALE, SpeechHelper.getInstance().getNowSpeaker(activity));

        // 895 s after the voice change reading still goes on. 10 s more passes the 900 s mark. The
        // 5 s on either side leaves room for the looper time already spent waiting above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15 * 60 - 5));
        assertTrue(SpeechHelper.getInstance().isWorking());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(SpeechHelper.getInstance().isWorking());
        // Once the timer has run out it is reset to 0.
        assertEquals(0, ReadSettings.getReadTimer());
    }

    @Test
    public void failedPluginDownloadBringsTheButtonBackAndATapOffersTheDownloadAgain() {
        // nothing known of the plugin: the tap asks the server, which offers a download
        PluginManager.getInstance().deleteByType("tts");
        tapReadAloud();
        until("the download is offered", () -> shownDialog() != null);
        ReadTTSFloatWidget widget = (ReadTTSFloatWidget) activity.findViewById(R.id.menu_main_tts_float_layout);
        // the file the answer names is not there
        widget.getPlugin().setDurl(widget.getPlugin().getDurl().replace("tts.jar", "gone.jar"));
        // The download uses the URL as changed above, so it must be changed before agreeing.
        shownDialog().findViewById(R.id.alert_right_btn).performClick();
        until("the download fails", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the read-aloud button is back and the progress is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wgt_read_tts_float_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wgt_read_tts_prg_layout).getVisibility());
        assertFalse(SpeechHelper.getInstance().isWorking());

        activity.findViewById(R.id.wgt_read_tts_float_view).performClick();
        // The offer shows again without any waiting, from what the first answer left.
        Dialog again = shownDialog();
        assertNotNull(again);
        String size = ((TextView) again.findViewById(R.id.alert_right_btn)).getText().toString();
        assertTrue(size, size.startsWith("下载("));
    }
}
