package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysanor.common.view.TabIndicateViewPage;
import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.reader.ui.view.readmenu.ReadMenuWidget;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.IxnerenBookReadStartData;
import com.ixneren.readerapi.file.BookFileUtil;
import com.wuye.singlebook.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.fbreader.formats.IChapterReadBook;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReaderStubServer;

/** The reading screen on the bundled book 38401, with the stand-in server behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadActivityTest {
    private ActivityController<ReadActivity> controller;
    private ReadActivity activity;

    interface Condition {
        boolean holds();
    }

    /** Keeps the lines a page paints. */
    static class Recorder extends ZLPaintContext {
        final List<String> lines = new ArrayList<String>();

        Recorder(int w, int h) {
            super(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)), w, h);
        }

        @Override
        public void drawString(float x, float baseline, String text) {
            lines.add(text);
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
    public void largeFontNoAnimation() {
        // the engine's options (the book's reading position among them) start afresh
        org.geometerplus.zlibrary.core.options.ZLOption.setStorage(RuntimeEnvironment.getApplication());
        // Several pages per chapter, and each turn done at once.
        ReadSettings.setFontSize(ReadSettings.getFontSizeRange().second);
        ReadSettings.setAnimation(ZLViewEnums.Animation.none);
    }

    @After
    public void close() {
        // Null when no activity was built, or when a test has already torn its own down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    static ShelfItemBook bundledBook() {
        // Id 38401 matches the assets under book_data/38401 that chapterText reads.
        ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_IxneRen);
        book.setBookId("38401");
        book.setName("青石巷");
        return book;
    }

    static Chapter chapter(String id, String name) {
        Chapter chapter = new Chapter();
        chapter.setId(id);
        chapter.setName(name);
        return chapter;
    }

    static FBReaderApp app() {
        return (FBReaderApp) FBReaderApp.Instance();
    }

    static Chapter readingChapter() {
        FBReaderApp app = app();
        // Returns null until the engine has a model and a chapter reader, so wait conditions can
        // poll while the book is still loading.
        if (app == null || app.Model == null || !(app.Model.Book instanceof IChapterReadBook)
                || ((IChapterReadBook) app.Model.Book).getReader() == null) {
            return null;
        }
        return ((IChapterReadBook) app.Model.Book).getReader().getReadingChapter();
    }

    /** The lines the current page paints (its text, then the title and progress lines). */
    static String pageText() {
        // Painted at the animation manager's page size, so lines break as they do on screen.
        AnimationManager manager = app().getBookReader().getAnimationManager();
        Recorder recorder = new Recorder(manager.getWidth(), manager.getHeight());
        app().BookTextView.paint(recorder, ZLViewEnums.PageIndex.current);
        StringBuilder text = new StringBuilder();
        for (String line : recorder.lines) {
            text.append(line);
        }
        return strip(text.toString());
    }

    static String strip(String text) {
        // Removes whitespace and the ideographic space U+3000, so painted lines compare with the
        // asset text. For example, "第一章 雨落青石" becomes "第一章雨落青石".
        return text.replaceAll("[\\s\u3000]", "");
    }

    static String chapterText(String chapterId) {
        return strip(BookFileUtil.readAssetText(RuntimeEnvironment.getApplication(), "book_data/38401/" + chapterId + ".txt"));
    }

    static void waitUntil(String what, Condition condition) {
        // Limited to 15 seconds of real time. Each round moves the looper clock on 20 ms and
        // sleeps 10 ms, so both posted work and loading threads make progress. The final idle runs
        // whatever was left posted.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the reader and waits for the chapter's text on the page. */
    private void open(Intent intent, final String chapterId) {
        controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        activity = controller.get();
        View guide = activity.findViewById(R.id.v_guid_mask);
        // The first-run guide mask covers the page. Clicking it away lets later taps reach the
        // page.
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick();
        }
        waitUntil("chapter " + chapterId + " shows", new Condition() {
            public boolean holds() {
                Chapter c = readingChapter();
                // needPainTips false means the chapter's own text is painted, not a pay tip. A
                // non-empty page means layout has finished.
                return c != null && chapterId.equals(c.getId()) && !app().BookTextView.needPainTips(c)
                        && pageText().length() > 0;
            }
        });
    }

    private void tap(View view, float x, float y) {
        // Down and up at the same point, 50 ms apart: a tap, not a swipe.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Turns one page forward with the volume key and waits for the new page. */
    private void volumeDown() {
        // The chapter id is part of the comparison, so a turn onto an identical page in another
        // chapter still counts as a turn.
        final String before = pageText() + readingChapter().getId();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitUntil("the page turns", new Condition() {
            public boolean holds() {
                Chapter c = readingChapter();
                return c != null && !app().BookTextView.needPainTips(c) && !(pageText() + c.getId()).equals(before);
            }
        });
    }

    /** The intent's data and extras, as text. */
    static String carried(Intent intent) {
        // String.valueOf gives "null" when the intent has no data. The extras are appended,
        // space-separated, so a contains check finds a URL however it is carried.
        StringBuilder text = new StringBuilder(String.valueOf(intent.getDataString()));
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                text.append(' ').append(intent.getExtras().get(key));
            }
        }
        return text.toString();
    }

    /** A tap in the page's middle shows the reader's menu. */
    private void showMenu() {
        View page = activity.findViewById(R.id.main_view);
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens the More menu and picks its entry with the label. */
    private void moreMenuEntry(String label) {
        showMenu();
        activity.findViewById(R.id.btn_more).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rv_read_setting_more_listview);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches entries by label, with no break, so every entry with that label is clicked.
            if (label.equals(((ReadMenuWidget.MenuItem) list.getItemAtPosition(i)).label)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void bundledBookOpensFromTheShelfAndATapShowsTheNextPage() {
        open(ReadActivity.createReadIntent(RuntimeEnvironment.getApplication(), bundledBook()), "38401001");
        String chapter = chapterText("38401001");
        String first = pageText();
        assertTrue(first, first.startsWith("第一章雨落青石"));

        View page = activity.findViewById(R.id.main_view);
        // A tap near the right edge turns the page. A tap in the middle shows the menu instead.
        tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
        waitUntil("the next page shows", new Condition() {
            public boolean holds() {
                return !pageText().equals(first);
            }
        });
        // substring needs at least 12 characters on the page. Those characters must lie inside the
        // chapter after its start, and must not be on the first page, so the second page continues
        // the same chapter.
        String opening = pageText().substring(0, 12);
        assertTrue(opening, chapter.indexOf(opening) > 0);
        assertTrue(opening, !first.contains(opening));
    }

    @Test
    public void readingPastTheLastPageOfChapterOneShowsChapterTwo() {
        open(ReadActivity.createReadIntent(RuntimeEnvironment.getApplication(), bundledBook()), "38401001");
        // Up to 30 turns. The large font from largeFontNoAnimation gives chapter one several
        // pages.
        for (int i = 0; i < 30 && "38401001".equals(readingChapter().getId()); i++) {
            volumeDown();
        }
        assertEquals("38401002", readingChapter().getId());
        assertTrue(pageText().startsWith("第二章木匣里的信"));
    }

    @Test
    public void backOnABookNotOnTheShelfAsksAndConfirmingPutsItThereAndLeaves() {
        open(ReadActivity.createReadIntent(RuntimeEnvironment.getApplication(), bundledBook()), "38401001");
        assertTrue(!BookshelfManager.getInstance().hasBook("38401"));
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right_btn).performClick();
        assertTrue(BookshelfManager.getInstance().hasBook("38401"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreMenuMarksThePageAndOpensTheRewardAndCommentPages() {
        MyReadSummaryActivityTest.signIn(20001);
        open(ReadActivity.createReadIntent(RuntimeEnvironment.getApplication(), bundledBook()), "38401001");
        waitUntil("the comment permission is in", new Condition() {
            public boolean holds() {
                // Waits for the permission before the More menu is used, so the comment entry sees
                // it.
                return activity.userPermit != null;
            }
        });
        moreMenuEntry("书签");
        waitUntil("the bookmark is added", new Condition() {
            public boolean holds() {
                return "书签添加成功！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Exactly one bookmark, since the engine's options start afresh before each test.
        assertEquals(1, app().Model.getAllBookmarks().size());

        moreMenuEntry("打赏");
        // getNextStartedActivity consumes the intent, so the next call returns the comment page's
        // intent.
        String reward = carried(shadowOf(activity).getNextStartedActivity());
        assertTrue(reward, reward.contains("/bookv3/dyf/ds?bookid=38401"));
        moreMenuEntry("评论");
        Intent commentIntent = shadowOf(activity).getNextStartedActivity();
        String comment = carried(commentIntent);
        assertTrue(comment, comment.contains("pageType=jxpl") && comment.contains("bookid=38401"));

        // a signed-in reader, and the book's reviews are open, so 写评论 opens the review page
        CommonCommentActivity comments = Robolectric.buildActivity(CommonCommentActivity.class, commentIntent).setup().get();
        comments.findViewById(R.id.btn_new_comment).performClick();
        String write = carried(shadowOf(comments).getNextStartedActivity());
        assertTrue(write, write.contains("/review/toReview") && write.contains("bookid=38401"));
    }

    @Test
    public void vipChapterShowsThePayTipAndStartsThePayPage() {
        Intent intent = ReadActivity.createChapterIntent(RuntimeEnvironment.getApplication(), bundledBook(),
                chapter("38401005", "第五章 松风书院"));
        // Not opened through open(), because a VIP chapter shows a pay tip rather than text.
        controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        activity = controller.get();
        waitUntil("the pay page starts", new Condition() {
            public boolean holds() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent payIntent = shadowOf(activity).getNextStartedActivity();
        String pay = carried(payIntent);
        assertTrue(pay, pay.contains("bookid=38401&chapterid=38401005"));
        Chapter reading = readingChapter();
        assertEquals("38401005", reading.getId());
        assertTrue(app().BookTextView.needPainTips(reading));

        // the pay page's script closes it (jsClosePay)
        CommonWebActivity payPage = Robolectric.buildActivity(CommonWebActivity.class, payIntent).setup().get();
        WebView payView = ((WebViewController) payPage.findViewById(R.id.web_view)).getWebView();
        ((JsAndJava) shadowOf(payView).getJavascriptInterface("stub")).jsClosePay();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(payPage.isFinishing());

        // bought on the pay page, which then opens the chapter again (jsReader)
        ReaderStubServer.markBought(0, "38401", "38401005");
        // newIntent reuses the same activity, as the pay page's reopening does.
        controller.newIntent(ReadActivity.createChapterIntent(RuntimeEnvironment.getApplication(), bundledBook(),
                chapter("38401005", "第五章 松风书院")));
        waitUntil("the bought chapter shows", new Condition() {
            public boolean holds() {
                Chapter c = readingChapter();
                return "38401005".equals(c.getId()) && !app().BookTextView.needPainTips(c) && pageText().length() > 0;
            }
        });
    }

    @Test
    public void nextChapterTheServerFailsToSendToastsAndStartsNoPayPage() throws Exception {
        open(ReadActivity.createChapterIntent(RuntimeEnvironment.getApplication(), bundledBook(),
                chapter("38401004", "第四章 灯市")), "38401004");
        // every request now gets an error status
        ReaderStubServer.stop();
        // Replaces the stub with a server on the same port that answers every request with 500 and
        // no body (length -1).
        HttpServer failing = ReaderStubServer.bindPort80();
        failing.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        failing.start();
        try {
            showMenu();
            activity.findViewById(R.id.btn_next_chapter).performClick();
            waitUntil("the error is toasted", new Condition() {
                public boolean holds() {
                    // Also stops waiting if a page has started, so a wrong outcome fails at
                    // assertNull instead of timing out.
                    return activity.getString(R.string.txt_unknown_error).equals(ShadowToast.getTextOfLatestToast())
                            || shadowOf(activity).peekNextStartedActivity() != null;
                }
            });
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Restores the stub server even when the test fails, so later tests in the class still
            // have it.
            failing.stop(0);
            ReaderStubServer.start();
        }
    }

    @Test
    public void progressSeekMovesWithinTheChapterItNamesAndUndoComesBack() {
        open(ReadActivity.createReadIntent(RuntimeEnvironment.getApplication(), bundledBook()), "38401001");
        showMenu();
        final SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        assertTrue(seekBar.isEnabled());
        final int target = seekBar.getMax() * 3 / 4;
        seekBar.setProgress(target);
        ((SeekBar.OnSeekBarChangeListener) activity.findViewById(R.id.menu_main_jump_layout)).onStopTrackingTouch(seekBar);
        waitUntil("the page at the sought place", new Condition() {
            public boolean holds() {
                int at = app().BookTextView.getReadContentId();
                // Any content id from 1 up to the target counts, because the page shown may start
                // before the sought place.
                return at > 0 && at <= target;
            }
        });
        assertEquals("38401001", readingChapter().getId());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("第一章 雨落青石",
                ((TextView) popup.getContentView().findViewById(R.id.read_menu_jump_cate)).getText().toString());

        popup.getContentView().findViewById(R.id.read_menu_jump_undo).performClick();
        waitUntil("undo goes back to the chapter's start", new Condition() {
            public boolean holds() {
                // 0 is the chapter's start.
                return app().BookTextView.getReadContentId() == 0;
            }
        });
    }

    @Test
    public void nextChapterFromTheJumpBarAndUndoComesBack() {
        open(ReadActivity.createReadIntent(RuntimeEnvironment.getApplication(), bundledBook()), "38401001");
        showMenu();
        activity.findViewById(R.id.btn_next_chapter).performClick();
        // the undo is offered (its popup names chapter 2) once the shift has reached the widget
        waitUntil("chapter 2 shows and its undo is offered", new Condition() {
            public boolean holds() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return pageText().startsWith("第二章木匣里的信") && popup != null && "第二章 木匣里的信".equals(
                        ((TextView) popup.getContentView().findViewById(R.id.read_menu_jump_cate)).getText().toString());
            }
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.read_menu_jump_undo).performClick();
        waitUntil("undo goes back to chapter 1", new Condition() {
            public boolean holds() {
                return pageText().startsWith("第一章雨落青石");
            }
        });
    }

    @Test
    public void leavingAfterReadingIntoChapterTwoClosesTheBook() {
        open(ReadActivity.createReadIntent(RuntimeEnvironment.getApplication(), bundledBook()), "38401001");
        for (int i = 0; i < 30 && "38401001".equals(readingChapter().getId()); i++) {
            volumeDown();
        }
        final BookReader reader = app().getBookReader();
        // Torn down here and nulled, so @After does not destroy the activity a second time.
        controller.pause().stop().destroy();
        controller = null;
        // The reader is captured beforehand, because the book is closed after the destroy and not
        // at once.
        waitUntil("the book is closed", new Condition() {
            public boolean holds() {
                return reader.myBookModel == null;
            }
        });
    }

    @Test
    public void bookmarkPulledDownIsListedInTheCatalogueAndOpensThere() {
        open(ReadActivity.createReadIntent(RuntimeEnvironment.getApplication(), bundledBook()), "38401001");
        volumeDown();
        View pull = activity.findViewById(R.id.scroll_view);
        // The drag goes twice the header's height plus 20 past the first move. For example, with a
        // header of 50 it ends at y = 140 + 100 + 20 = 260, 160 px below the down at y = 100.
        int header = activity.findViewById(R.id.header_view).getHeight();
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 140, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, 140 + 2 * header + 20, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 140 + 2 * header + 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // This toast has no trailing "！", unlike the one from the More menu.
        assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
        final Bookmark mark = app().Model.getAllBookmarks().get(0);
        assertEquals("38401001", mark.getTag());

        // Turns another page, so reopening at the bookmark is a real move back.
        volumeDown();
        showMenu();
        ((ViewGroup) activity.findViewById(R.id.menu_main_item_layout)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent categoryIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookCategoryActivity.class.getName(), categoryIntent.getComponent().getClassName());

        BookCategoryActivity category = Robolectric.buildActivity(BookCategoryActivity.class, categoryIntent).setup().get();
        TabIndicateViewPage tabs = (TabIndicateViewPage) category.findViewById(R.id.act_book_category_viewpage);
        ListView chapters = (ListView) tabs.getCurrView().getChildAt(0);
        // Six chapters, with the first checked because chapter one is being read.
        assertEquals(6, chapters.getCount());
        assertEquals(0, chapters.getCheckedItemPosition());
        ((ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView bookmarks = (ListView) tabs.getCurrView().getChildAt(0);
        assertEquals(1, bookmarks.getCount());
        // A bookmark is listed under its chapter's name, spaces kept.
        assertEquals("第一章 雨落青石", bookmarks.getItemAtPosition(0));
        bookmarks.performItemClick(bookmarks.getChildAt(0), 0, 0);

        Intent reopen = shadowOf(category).getNextStartedActivity();
        IxnerenBookReadStartData data = (IxnerenBookReadStartData) reopen.getSerializableExtra(ReadActivity.KEY_START_READ_DATA);
        assertNotNull(data);
        // Reopened on the same activity, as the catalogue's intent would be delivered to it.
        controller.newIntent(reopen);
        waitUntil("the reader is back at the bookmark", new Condition() {
            public boolean holds() {
                Chapter c = readingChapter();
                return c != null && "38401001".equals(c.getId()) && !app().BookTextView.needPainTips(c)
                        && app().BookTextView.getStartCursor() != null
                        && app().BookTextView.getStartCursor().samePositionAs(mark);
            }
        });
    }
}
