package com.ixneren.reader.ui;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixneren.reader.ui.util.BookshelfManager;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.readerapi.account.ExitAlertThread;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.ListItem;
import com.ixneren.readerapi.beans.ReadingInfo;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.j256.ormlite.dao.Dao;
import com.wuye.singlebook.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ReaderStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start and the shelf's jobs, through the activities as a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    /**
     * Runs before every test, so no test sees books, groups or a shelf manager left by an earlier
     * one.
     */
    @Before
    public void freshShelf() throws Exception {
        // Storage is reported as mounted before the shelf or any activity is touched.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the shelf is a process-wide singleton: each test starts from an empty database
        Field instance = BookshelfManager.class.getDeclaredField("instance");
        // The field is private and static, so it is cleared by reflection; this drops the manager
        // cached by an earlier test.
        instance.setAccessible(true);
        instance.set(null, null);
        // Both tables are emptied, books and groups, so each test starts from an empty database.
        GlobalApp.getInstance().getDataHelper().getDao(ShelfItemBook.class).deleteBuilder().delete();
        GlobalApp.getInstance().getDataHelper().getDao(ShelfGroup.class).deleteBuilder().delete();
        BookOpenAnimator.clearBooks();
    }

    /** Runs the main looper for ms of clock time while background tasks finish in real time. */
    static void pump(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each turn moves the looper clock 50 ms, so pump(1000) takes 20 turns; other values round
        // up, e.g. 120 gives 3 turns (150 ms).
        for (long t = 0; t < ms; t += 50) {
            try {
                // The looper clock moves without real time passing, so this short real sleep lets
                // background threads progress; 20 turns cost about 100 ms.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt becomes an unchecked exception, so callers need no throws clause
                // and the test fails.
                throw new RuntimeException(e);
            }
            looper.idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Only id, name and last-read time are set. The shelf's first order is by read time, newest
     * first.
     */
    static ShelfItemBook book(String id, String name, long readTime) {
        ShelfItemBook book = new ShelfItemBook();
        book.setBookId(id);
        book.setName(name);
        book.setLastReadDate(readTime);
        return book;
    }

    /** A shelf with the given books, each added the way a reader adds one (newest first). */
    static IndexActivity openShelf(ShelfItemBook... books) {
        for (ShelfItemBook book : books) {
            BookshelfManager.getInstance().addBook(book);
        }
        // The activity is built after the books are added, so its first load already holds them.
        IndexActivity shelf = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // One second of looper time lets the shelf load and the grid lay out its cells.
        pump(1000);
        return shelf;
    }

    static List<String> shelfNames(IndexActivity shelf) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < shelf.adapter.getCount(); i++) {
            ListItem item = shelf.adapter.getShelfItem(i);
            // Only books and groups are counted; any other adapter entries are skipped.
            if (item instanceof ShelfItemBook || item instanceof ShelfGroup) {
                names.add(item.getName());
            }
        }
        return names;
    }

    /**
     * Looks only at the grid's current child views, so a book scrolled out of view is not found
     * and the test fails.
     */
    static View cellOf(IndexActivity shelf, String name) {
        for (int i = 0; i < shelf.gridView.getChildCount(); i++) {
            View cell = shelf.gridView.getChildAt(i);
            // Every grid child must be a BookshelfItemView; any other kind throws
            // ClassCastException.
            if (name.equals(((com.ixneren.reader.ui.view.drag.BookshelfItemView) cell).getShelfItem().getName())) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /**
     * Each click is followed by half a second of looper time, so what it opens is shown before the
     * next step.
     */
    static void click(IndexActivity shelf, int id) {
        shelf.findViewById(id).performClick();
        pump(500);
    }

    @Test
    public void startReachesShelfShowingBundledBook() {
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // Four seconds of looper time lets the start screen move on to its next activity.
        pump(4000);
        // first run: the guide, whose last page opens the shelf
        Intent guide = shadowOf(flash).getNextStartedActivity();
        assertEquals(FirstGuideActivity.class.getName(), guide.getComponent().getClassName());
        FirstGuideActivity guideActivity = Robolectric.buildActivity(FirstGuideActivity.class, guide).setup().get();
        // Calling this directly skips paging through the guide.
        guideActivity.enterMainActivity();
        Intent index = shadowOf(guideActivity).getNextStartedActivity();
        IndexActivity shelf = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
        pump(2000);
        // The test adds no books, so this one must come with the app.
        assertTrue(shelfNames(shelf).contains("青石巷"));
        // cellOf throws if the book has no visible cell, so this also checks that it is drawn.
        cellOf(shelf, "青石巷");
    }

    @Test
    public void sortByNameOrdersShelf() {
        // Read times 1000, 2000 and 3000 give 夜航灯塔, 山中茶事, 青石巷: the most recently read comes first.
        IndexActivity shelf = openShelf(book("1", "青石巷", 1000), book("2", "山中茶事", 2000), book("3", "夜航灯塔", 3000));
        assertEquals(Arrays.asList("夜航灯塔", "山中茶事", "青石巷"), shelfNames(shelf));
        click(shelf, R.id.option_menu_btn);
        click(shelf, R.id.rv3_shelf_sort);
        click(shelf, R.id.txt_order_by_book_name);
        // The name order is not plain character-code order, which would put 夜航灯塔 first.
        assertEquals(Arrays.asList("青石巷", "山中茶事", "夜航灯塔"), shelfNames(shelf));
    }

    @Test
    public void deletingSelectedBookRemovesItFromShelfAndDatabase() throws Exception {
        IndexActivity shelf = openShelf(book("1", "青石巷", 1000), book("2", "山中茶事", 2000));
        click(shelf, R.id.option_menu_btn);
        click(shelf, R.id.rv3_shelf_book_mgr);
        View cell = cellOf(shelf, "山中茶事");
        // In book management a click selects the book. The position comes from the grid, so it
        // matches the cell.
        shelf.gridView.performItemClick(cell, shelf.gridView.getPositionForView(cell), 0);
        click(shelf, R.id.shelf_bottom_delete);
        // The popup is reached through the activity's field, not through the view tree.
        shelf.popupWindow.getContentView().findViewById(R.id.shelf_popup_confirm).performClick();
        pump(500);
        assertEquals(Arrays.asList("青石巷"), shelfNames(shelf));
        Dao<ShelfItemBook, String> books = GlobalApp.getInstance().getDataHelper().getDao(ShelfItemBook.class);
        // The row must also be gone from the database, not only from the adapter.
        assertNull(books.queryForId("2"));
    }

    @Test
    public void droppingBookOnAnotherMakesGroupOfBoth() {
        IndexActivity shelf = openShelf(book("1", "青石巷", 1000), book("2", "山中茶事", 2000));
        View from = cellOf(shelf, "山中茶事");
        View to = cellOf(shelf, "青石巷");
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        // Touch points are the centres of the cells in window coordinates.
        float x = a[0] + from.getWidth() / 2f, y = a[1] + from.getHeight() / 2f;
        float tx = b[0] + to.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        View root = shelf.getWindow().getDecorView();
        // Events go in through the decor view, as a real touch would.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 800 ms with the finger still down is longer than the platform's long-press timeout.
        pump(800);
        // the long press lifted a copy of the cover; move it in small steps until it shrinks over the target
        View copy = shelf.shelfLayout.getChildAt(shelf.shelfLayout.getChildCount() - 1);
        // At most 100 steps of 2 px (200 px in all). The copy's scale leaving 1 shows that it is
        // over a drop target.
        for (int i = 0; i < 100 && copy.getScaleX() == 1f; i++) {
            // Moves toward a point 30 px right of the target's centre. Each step is 2 px either
            // way, and 0 once there.
            x += 2 * Math.signum(tx + 30 - x);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            pump(50);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // One second lets the group be made and its layout open.
        pump(1000);
        List<ListItem> items = BookshelfManager.getInstance().getShelfItems();
        ShelfGroup group = null;
        for (ListItem item : items) {
            if (item instanceof ShelfGroup) {
                group = (ShelfGroup) item;
            }
        }
        // The last group in the item list is the one checked; it must hold both books.
        assertEquals(2, group.getData().size());
        assertTrue(shelf.groupLayout.isShowing());
    }

    @Test
    public void emptyGroupNameIsRefused() throws Exception {
        ShelfItemBook one = book("1", "青石巷", 1000), two = book("2", "山中茶事", 2000);
        IndexActivity shelf = openShelf(one, two);
        ShelfGroup group = BookshelfManager.getInstance().createGroup("分组1", one, two);
        shelf.refreshShelfData();
        pump(200);
        shelf.gridView.performItemClick(cellOf(shelf, "分组1"), 0, 0);
        pump(500);
        EditText name = (EditText) shelf.groupLayout.findViewById(R.id.wgt_group_name_view);
        name.requestFocus();
        // A name of only spaces must be refused like an empty one.
        name.setText("   ");
        shelf.groupLayout.findViewById(R.id.wgt_group_ok_view).performClick();
        assertEquals(shelf.getString(R.string.txt_groupname_not_null), ShadowToast.getTextOfLatestToast());
        Dao<ShelfGroup, Long> groups = GlobalApp.getInstance().getDataHelper().getDao(ShelfGroup.class);
        // The stored name stays 分组1 after the refusal.
        assertEquals("分组1", groups.queryForId(group.getId()).getName());
    }

    @Test
    public void lightButtonShowsAfterNightReadingAndTurnsTheLightOn() {
        // Night style is set before the shelf opens, so the light button shows from the start.
        ReadSettings.setStyle(ReadStyle.NIGHT);
        IndexActivity shelf = openShelf(book("1", "青石巷", 1000));
        View light = shelf.findViewById(R.id.option_light_btn);
        assertTrue(light.isShown());
        click(shelf, R.id.option_light_btn);
        // Turning the light on leaves night style and hides the button again.
        assertFalse(ReadStyle.isNight(ReadSettings.getCurrentStyle()));
        assertFalse(light.isShown());
    }

    @Test
    public void exitReminderQuitClosesShelf() throws Exception {
        IndexActivity shelf = openShelf(book("1", "青石巷", 1000));
        // Setting an alert item makes back show the exit reminder instead of leaving at once.
        Field alert = ExitAlertThread.class.getDeclaredField("exitAlert");
        alert.setAccessible(true);
        alert.set(ExitAlertThread.getInstance(), new ExitAlertItem());
        shelf.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.shelf_exit_quit).performClick();
        assertTrue(shelf.isFinishing());
    }

    @Test
    public void backClosesOpenSideMenuAndStaysOnShelf() {
        IndexActivity shelf = openShelf(book("1", "青石巷", 1000));
        // Both the left and the right menu are checked; each is closed before the next one opens.
        for (int menu : new int[]{R.id.index_topbar_menu_left_tv, R.id.index_topbar_menu_right_tv}) {
            click(shelf, menu);
            assertTrue(shelf.slidingMenu.isMenuShowing() || shelf.slidingMenu.isSecondaryMenuShowing());
            // A full down/up pair is sent, as a real back key press; the menu must close and the
            // shelf stays.
            shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shelf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(shelf.slidingMenu.isMenuShowing() || shelf.slidingMenu.isSecondaryMenuShowing());
        }
    }

    @Test
    public void expiredBookStaysExpiredWhenPayAnswerIsNotPaid() throws Exception {
        ReaderStubServer.start();
        try {
            // the stand-in answers 0 for a bought book; for a book it does not know, an error text
            IndexActivity shelf = openShelf(book("1", "青石巷", 1000));
            ReadingInfo expired = new ReadingInfo();
            // Book "1" is given in the book-name field and a date long past in the chapter-name
            // field. applySyncResult takes this as the book's expiry.
            expired.setBookName("1");
            expired.setChapterName("2000-01-01 00:00:00");
            BookshelfManager.getInstance().applySyncResult(Arrays.asList(expired));
            View cell = cellOf(shelf, "青石巷");
            shelf.gridView.performItemClick(cell, shelf.gridView.getPositionForView(cell), 0);
            // The dialog's right button sends the pay check to the server.
            shelf.currentDialog.findViewById(R.id.alert_right_btn).performClick();
            pump(2000);
            // The error answer shows the network error, and the book's info entry stays.
            assertEquals(shelf.getString(R.string.shelf_net_error), ShadowToast.getTextOfLatestToast());
            assertNotNull(BookshelfManager.getInstance().getBookInfoMesg("1"));

            // no answer at all (the server is gone): the same error toast, not an empty one
            ReaderStubServer.stop();
            // Reset, so the loop below waits for a new toast instead of seeing the first one.
            ShadowToast.reset();
            shelf.gridView.performItemClick(cell, shelf.gridView.getPositionForView(cell), 0);
            shelf.currentDialog.findViewById(R.id.alert_right_btn).performClick();
            // Polls up to 100 × 100 ms of looper time, because the failed connection ends on a
            // background thread.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                pump(100);
            }
            assertEquals(shelf.getString(R.string.shelf_net_error), ShadowToast.getTextOfLatestToast());
            assertNotNull(BookshelfManager.getInstance().getBookInfoMesg("1"));
        } finally {
            // Stopped again here, so a failing assertion never leaves the server running for later
            // tests.
            ReaderStubServer.stop();
        }
    }
}
