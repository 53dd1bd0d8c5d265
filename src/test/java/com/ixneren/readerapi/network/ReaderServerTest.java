package com.ixneren.readerapi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.ChapterData;
import com.ixneren.readerapi.entity.Chapter;
import com.ixneren.readerapi.entity.ChargeVolumeBean;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.cysanor.common.network.ErrorMsgException;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReaderStubServer;

/** The app's network classes against the stand-in server, reached by host name. */
@RunWith(RobolectricTestRunner.class)
public class ReaderServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves the whole class, so state set in one test, such as a purchase from
        // markBought, remains for the tests after it.
        ReaderStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReaderStubServer.stop();
    }

    @Test
    public void catalogueHasTheBooksVolumesAndChaptersAndIsEmptyWhenUnchanged() throws Exception {
        // An empty second argument asks for the full catalogue. A timestamp asks only for changes
        // since then, and an unchanged book answers with no volumes.
        VolumeListBean list = ReaderApiClient.getVolumeList("38401", "");
        assertEquals(2, list.getVolumes().size());
        List<Chapter> second = list.getVolumes().get(1).getChapters();
        assertEquals("38401005", second.get(1).getId());
        assertEquals("第五章 松风书院", second.get(1).getName());
        assertEquals(1, list.getIsRed());

        assertTrue(ReaderApiClient.getVolumeList("38401", "1710115200000").getVolumes().isEmpty());
    }

    @Test
    public void freeChapterIsSavedAndVipChapterAnswersItsPayPageUntilBought() throws Exception {
        // Fetching a free chapter also saves it, so hasDownload turns true without a separate
        // save.
        ChapterData free = ChapterContentLoader.obtain("38401").fetchChapterContent("38401001");
        assertTrue(new String(free.getData(), "UTF-8").startsWith("第一章 雨落青石"));
        assertTrue(Chapter.hasDownload("38401", "38401001"));

        // An unbought VIP chapter comes back with no data and the pay URL as its file path, and it
        // is not saved.
        ChapterData vip = ChapterContentLoader.obtain("38401").fetchChapterContent("38401006");
        assertNull(vip.getData());
        assertEquals("http://zwsc.reader.example/bookv3/buy/pay?bookid=38401&chapterid=38401006", vip.getFilePath());
        assertFalse(Chapter.hasDownload("38401", "38401006"));

        // After the server marks the chapter bought, the same fetch returns the chapter text
        // instead of the pay page.
        ReaderStubServer.markBought(0, "38401", "38401006");
        vip = ChapterContentLoader.obtain("38401").fetchChapterContent("38401006");
        assertTrue(new String(vip.getData(), "UTF-8").startsWith("第六章 书箱"));
    }

    @Test
    public void downloadBatchHoldsOnlyTheChaptersTheUserMayRead() throws Exception {
        // Each chapter row holds the chapter id as a Long in its first cell.
        ChargeVolumeBean allowed = ReaderApiClient.getChargeVolumeList("52766", -1, -1);
        assertEquals(2, allowed.getChapters().length);
        assertEquals(Long.valueOf(52766002), allowed.getChapters()[1][0]);

        // Two chapters are asked for but only the readable one comes back. The other is dropped
        // without an exception.
        List<ChapterData> got = ChapterContentLoader.obtain("52766").fetchChapterContents(
                new String[]{"52766002", "52766003"});
        assertEquals(1, got.size());
        assertEquals("52766002", got.get(0).getChapterId());
        assertTrue(Chapter.hasDownload("52766", "52766002"));
    }

    @Test
    public void noteRoundTrip() throws Exception {
        BookReadNote note = new Gson().fromJson("{\"bookId\":\"60912\",\"chapterId\":\"60912002\","
                + "\"noteContent\":\"锅是烫出来的\",\"bookContent\":\"炒茶的手是烫出来的\"}", BookReadNote.class);
        // The id returned by the server must be set as note_Id before updating or deleting the
        // note.
        String id = ReaderApiClient.createNote(note);

        note.note_Id = id;
        note.noteContent = "手也是";
        assertTrue(ReaderApiClient.updateNote(note));
        List<BookReadNote> notes = ReaderApiClient.getNotesByBookId("60912");
        assertEquals(1, notes.size());
        assertEquals(id, notes.get(0).note_Id);
        assertEquals("手也是", notes.get(0).noteContent);

        assertTrue(ReaderApiClient.deleteNote(id));
        assertTrue(ReaderApiClient.getNotesByBookId("60912").isEmpty());
        // A second delete of the same id must raise ErrorMsgException carrying the server's
        // message text.
        try {
            ReaderApiClient.deleteNote(id);
            fail("deleting a note twice must fail");
        } catch (ErrorMsgException e) {
            assertEquals("笔记不存在", e.getMessage());
        }
    }

    @Test
    public void unknownBookAnswersTheServersMessage() {
        try {
            ChapterContentLoader.obtain("99999").fetchChapterContent("1");
            fail("an unknown book must raise the server's message");
        } catch (ErrorMsgException e) {
            assertEquals("书籍不存在", e.getMessage());
        }
    }
}
