package com.ixneren.reader.ui;

import static com.ixneren.reader.ui.ReadActivityTest.app;
import static com.ixneren.reader.ui.ReadActivityTest.waitUntil;
import static com.ixneren.reader.ui.ReaderSettingsTest.activity;
import static com.ixneren.reader.ui.ReaderSettingsTest.idle;
import static com.ixneren.reader.ui.ReaderSettingsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.BookReadNote;
import com.wuye.singlebook.R;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReaderStubServer;

/** Notes made on the bundled book's text, and the notes list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadNotesTest {
    /**
     * Start of the selection. The note is later tapped and looked up at the same point.
     */
    private int x;
    private int y;

    @BeforeClass
    public static void startServer() throws Exception {
        ReaderStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReaderStubServer.stop();
    }

    @Before
    public void openBook() {
        // Reuses ReaderSettingsTest's setup and its static activity, which close() there destroys.
        new ReaderSettingsTest().mediumFontNoAnimation();
        ReaderSettingsTest.openBook();
    }

    @After
    public void close() {
        new ReaderSettingsTest().close();
    }

    /**
     * Reads every note kept in the app's database.
     */
    static List<BookReadNote> kept() throws Exception {
        return GlobalApp.getInstance().getDataHelper().getDao(BookReadNote.class).queryForAll();
    }

    /** Selects a stretch of a line in the page's upper half and opens the note dialog on it. */
    private Dialog noteDialog() {
        View page = activity.findViewById(R.id.main_view);
        // A quarter of the width and a third of the height is a point on a line in the page's
        // upper half.
        x = page.getWidth() / 4;
        y = page.getHeight() / 3;
        touch(page, MotionEvent.ACTION_DOWN, x, y);
        // Holding past the long-press timeout starts a selection, with 100 ms to spare.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        // Dragging to the middle along the same line stretches the selection.
        touch(page, MotionEvent.ACTION_MOVE, page.getWidth() / 2f, y);
        touch(page, MotionEvent.ACTION_UP, page.getWidth() / 2f, y);
        idle(100);
        activity.findViewById(R.id.selection_panel_note).performClick();
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void noteFromASelectionIsListedAndDeletingItThereTakesItOffThePage() throws Exception {
        Dialog dialog = noteDialog();
        ((EditText) dialog.findViewById(R.id.read_note_edit)).setText("雨声如旧");
        dialog.findViewById(R.id.read_note_save).performClick();
        waitUntil("the server keeps the note", new ReadActivityTest.Condition() {
            public boolean holds() {
                try {
                    // Waits for exactly one kept note whose id no longer begins with "l", which
                    // the test takes as the server's answer.
                    return kept().size() == 1 && !kept().get(0).note_Id.startsWith("l");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertNotNull(app().BookTextView.getNoteAt(x, y));

        // a tap on the note opens it; its link leads to the book's notes
        View page = activity.findViewById(R.id.main_view);
        touch(page, MotionEvent.ACTION_DOWN, x, y);
        touch(page, MotionEvent.ACTION_UP, x, y);
        idle(100);
        // Robolectric only records the started intent, so the notes screen is built from it here.
        ShadowDialog.getLatestDialog().findViewById(R.id.read_note_list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final MyReadNotesActivity notes = Robolectric.buildActivity(MyReadNotesActivity.class, intent).setup().get();
        final ListView list = (ListView) notes.findViewById(R.id.content_view);
        waitUntil("the note is listed", new ReadActivityTest.Condition() {
            public boolean holds() {
                return list.getCount() == 1;
            }
        });
        // The row is built straight from the adapter, so it does not depend on the list having
        // been laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("雨声如旧", ((TextView) row.findViewById(R.id.txt_user_note)).getText().toString());

        row.findViewById(R.id.v_delete).performClick();
        // Agrees to the deletion in the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right_btn).performClick();
        waitUntil("the note leaves the page", new ReadActivityTest.Condition() {
            public boolean holds() {
                return app().BookTextView.getNoteAt(x, y) == null;
            }
        });
        // Deletion empties both the list and the database.
        assertEquals(0, list.getCount());
        assertEquals(0, kept().size());
    }

    @Test
    public void anEmptyNoteIsRefused() throws Exception {
        Dialog dialog = noteDialog();
        ((EditText) dialog.findViewById(R.id.read_note_edit)).setText("  ");
        dialog.findViewById(R.id.read_note_save).performClick();
        idle(300);
        // A refused note leaves the dialog open and adds nothing to the page or the database.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.read_note_empty), ShadowToast.getTextOfLatestToast());
        assertNull(app().BookTextView.getNoteAt(x, y));
        assertEquals(0, kept().size());
    }
}
