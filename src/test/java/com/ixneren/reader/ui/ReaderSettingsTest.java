package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.ReadActivityTest.app;
import static com.ixneren.reader.ui.ReadActivityTest.bundledBook;
import static com.ixneren.reader.ui.ReadActivityTest.pageText;
import static com.ixneren.reader.ui.ReadActivityTest.readingChapter;
import static com.ixneren.reader.ui.ReadActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.wuye.singlebook.R;

import java.time.Duration;

import org.geometerplus.zlibrary.core.options.ZLOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.ui.android.view.animation.AnimationManager;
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
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReaderStubServer;

/** The reading settings on the bundled book: font size, night style, auto-read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSettingsTest {
    /**
     * Static, so that ReadNotesTest drives the same activity. close() clears them.
     */
    static ActivityController<ReadActivity> controller;
    static ReadActivity activity;

    /** The colours a page is painted in. */
    static class Colours extends ZLPaintContext {
        /**
         * -1 means nothing has been painted yet.
         */
        int background = -1;
        int text = -1;

        Colours(int w, int h) {
            super(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)), w, h);
        }

        @Override
        public void clear(ZLColor color) {
            background = color.getIntValue();
        }

        @Override
        public void clear(Bitmap wallpaper, FillMode mode) {
            // Takes the wallpaper's top-left pixel as the background and keeps only its RGB bits.
            background = wallpaper.getPixel(0, 0) & 0xFFFFFF;
        }

        @Override
        public void setTextColor(ZLColor color) {
            // Only the first text colour is kept.
            if (text == -1) {
                text = color.getIntValue();
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        ReaderStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReaderStubServer.stop();
    }

    @Before
    public void mediumFontNoAnimation() {
        // the engine's options (the book's reading position among them) start afresh
        ZLOption.setStorage(RuntimeEnvironment.getApplication());
        // Font size 20 is the starting point. Holding the plus button must reach 26.
        ReadSettings.setFontSize(20);
        ReadSettings.setAnimation(ZLViewEnums.Animation.none);
        ReadSettings.clearStyleSwitch();
    }

    @After
    public void close() {
        // Clearing the style switch again keeps night style from carrying over into the next test.
        ReadSettings.clearStyleSwitch();
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Opens the bundled book's first chapter, past the guide. */
    static void openBook() {
        controller = Robolectric.buildActivity(ReadActivity.class,
                ReadActivity.createReadIntent(RuntimeEnvironment.getApplication(), bundledBook())).setup();
        activity = controller.get();
        View guide = activity.findViewById(R.id.v_guid_mask);
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick();
        }
        waitUntil("the first chapter shows", new ReadActivityTest.Condition() {
            public boolean holds() {
                return readingChapter() != null && !app().BookTextView.needPainTips(readingChapter())
                        && pageText().length() > 0;
            }
        });
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Opens the menu with a tap in the middle and picks its item (0 catalogue ... 3 settings). */
    static void menuItem(int index) {
        View page = activity.findViewById(R.id.main_view);
        touch(page, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f);
        touch(page, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f);
        idle(300);
        ((ViewGroup) activity.findViewById(R.id.menu_main_item_layout)).getChildAt(index).performClick();
        idle(300);
    }

    static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Each choice of the group shows its whole text on one line, and a tap on it chooses it. */
    static void tapEachChoice(RadioGroup group) {
        idle(100);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton choice = (RadioButton) group.getChildAt(i);
            String text = choice.getText().toString();
            // The text must fit on one line: its measured width is at most the width less the left
            // and right compound padding.
            assertTrue(text, choice.getWidth() > 0 && choice.getLayout().getLineCount() == 1 && choice.getPaint().measureText(text)
                    <= choice.getWidth() - choice.getCompoundPaddingLeft() - choice.getCompoundPaddingRight());
            // Taps through the root view at the choice's centre in window coordinates, so the
            // touch goes the way a finger's would.
            int[] at = new int[2];
            choice.getLocationInWindow(at);
            touch(choice.getRootView(), MotionEvent.ACTION_DOWN, at[0] + choice.getWidth() / 2f, at[1] + choice.getHeight() / 2f);
            touch(choice.getRootView(), MotionEvent.ACTION_UP, at[0] + choice.getWidth() / 2f, at[1] + choice.getHeight() / 2f);
            // idle(0) runs queued work without moving the clock.
            idle(0);
            assertTrue(text, choice.isChecked());
        }
    }

    static Colours pageColours() {
        AnimationManager manager = app().getBookReader().getAnimationManager();
        // Paints the current page into a recording context of the reader's size.
        Colours colours = new Colours(manager.getWidth(), manager.getHeight());
        app().BookTextView.paint(colours, ZLViewEnums.PageIndex.current);
        return colours;
    }

    @Test
    public void holdingFontPlusShowsLessOfThePageFromTheSameWord() {
        openBook();
        // Volume-down turns to the next page.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitUntil("the second page shows", new ReadActivityTest.Condition() {
            public boolean holds() {
                return app().BookTextView.getReadContentId() > 0;
            }
        });
        final String before = pageText();

        menuItem(2);
        View plus = popupView(R.id.txt_font_increase);
        touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        // Holding plus for 650 ms repeats the increase, taking 20 to 26.
        idle(650);
        touch(plus, MotionEvent.ACTION_UP, 1, 1);
        idle(200);
        assertEquals(26, ReadSettings.getFontSize());
        waitUntil("the page is laid out again", new ReadActivityTest.Condition() {
            public boolean holds() {
                return !pageText().equals(before);
            }
        });
        String after = pageText();
        // A larger font fits less text on the page.
        assertTrue(before + "\n" + after, after.length() < before.length());
        // the page now begins with the line holding the word the page began with
        int at = after.indexOf(before.substring(0, 10));
        // The first 10 characters of the old page must sit within the first 10 characters of the
        // new one.
        assertTrue(before + "\n" + after, at >= 0 && at < 10);
    }

    @Test
    public void nightStyleRepaintsThePageInItsColours() {
        openBook();
        Colours day = pageColours();
        menuItem(1);
        assertEquals(ReadStyle.NIGHT, ReadSettings.getCurrentStyle());
        Colours night = pageColours();
        // The night background paints as 0, which is black.
        assertEquals(0, night.background);
        assertNotEquals(day.background, night.background);
        assertNotEquals(day.text, night.text);
    }

    @Test
    public void everyPageAnimationAndScreenTimeShowsInTheSettingsAndIsChosenByATap() {
        openBook();
        menuItem(3);
        tapEachChoice((RadioGroup) popupView(R.id.reader_setting_dialog_middle_turnpage_animation_style));
        // The last choice tapped stays chosen. Here it is no animation, and for screen time it
        // stores Integer.MAX_VALUE.
        assertEquals(ZLViewEnums.Animation.none, ReadSettings.getAnimation());
        tapEachChoice((RadioGroup) popupView(R.id.reader_setting_dialog_middle_screen_protect));
        assertEquals(Integer.MAX_VALUE, ReadSettings.getSleepTime());
    }

    @Test
    public void autoReadFromTheSettingsTurnsPagesUntilBack() {
        // The speed has to be set before the book opens.
        ReadSettings.setAutoFlipSpeed(100);
        openBook();
        final String first = pageText();
        menuItem(3);
        popupView(R.id.reader_setting_page_auto).performClick();
        assertTrue(ReadSettings.isAutoFlip());
        waitUntil("a page turns by itself", new ReadActivityTest.Condition() {
            public boolean holds() {
                // Adding the chapter id also counts a turn into the next chapter.
                return !(pageText() + readingChapter().getId()).equals(first + "38401001");
            }
        });

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ReadSettings.isAutoFlip());
        assertEquals(activity.getString(R.string.read_auto_flip_quited), ShadowToast.getTextOfLatestToast());
        // Back ends auto-read and does not close the reader.
        assertFalse(activity.isFinishing());
        String stopped = pageText() + readingChapter().getId();
        // Twenty rounds of 50 ms idling plus a 50 ms sleep, and the page must stay where it
        // stopped.
        for (int i = 0; i < 20; i++) {
            idle(50);
            SystemClock.sleep(50);
        }
        assertEquals(stopped, pageText() + readingChapter().getId());
    }
}
