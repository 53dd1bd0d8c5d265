package com.ixneren.readerapi.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixneren.generalize.model.GeneralizeInfo;
import com.ixneren.readerapi.beans.BookNoteLoadState;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.LocalNote;
import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

	@Test
	public void everyTableKeepsItsRows() throws Exception {
		// A fresh helper on Robolectric's application. Each block below writes to one table and
		// reads the row back through that table's DAO.
		DataHelper helper = new DataHelper(RuntimeEnvironment.getApplication());

		Dao<ShelfItemBook, String> books = helper.getDao(ShelfItemBook.class);
		ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_Txt);
		book.setBookId("/sdcard/a.txt");
		book.setName("A");
		book.setGroupId(3);
		books.create(book);
		// The book's primary key is its path, so it is looked up by that string.
		ShelfItemBook readBook = books.queryForId("/sdcard/a.txt");
		assertEquals("A", readBook.getName());
		assertEquals(IBookbase.BookType.Type_Txt, readBook.getBookType());
		assertEquals(3, readBook.getGroupId());

		Dao<ShelfGroup, Long> groups = helper.getDao(ShelfGroup.class);
		ShelfGroup group = new ShelfGroup();
		group.setName("G");
		groups.create(group);
		// The id is generated by the database on create, so it is above zero only after the
		// insert.
		assertTrue(group.getId() > 0);
		assertEquals("G", groups.queryForId(group.getId()).getName());

		Dao<BookReadNote, String> notes = helper.getDao(BookReadNote.class);
		BookReadNote note = new BookReadNote();
		note.note_Id = "12";
		note.bookId = "7";
		note.bookContent = "text";
		notes.create(note);
		assertEquals("text", notes.queryForId("12").bookContent);
		// The helper's delete returns the number of rows removed: 1 for the stored note.
		assertEquals(1, helper.delete(note));
		assertNull(notes.queryForId("12"));

		Dao<LocalNote, String> localNotes = helper.getDao(LocalNote.class);
		LocalNote localNote = new LocalNote();
		localNote.bookId = "7";
		localNote.chapterId = "70";
		localNote.bookContent = "line";
		localNotes.create(localNote);
		// No id is set on this note, so it is found by its bookId column instead.
		assertEquals("line", localNotes.queryForEq("bookId", "7").get(0).bookContent);

		Dao<BookNoteLoadState, String> states = helper.getDao(BookNoteLoadState.class);
		BookNoteLoadState state = new BookNoteLoadState();
		state.bookId = "7";
		state.isLoaded = true;
		states.create(state);
		assertTrue(states.queryForId("7").isLoaded);

		// These two tables have their own accessors on the helper rather than getDao.
		Dao<GeneralizeInfo, Integer> infos = helper.getGeneralizeDao();
		GeneralizeInfo info = new GeneralizeInfo();
		info.setPosition(4);
		info.setData("{}");
		infos.create(info);
		assertEquals("{}", infos.queryForEq("position", 4).get(0).getData());

		Dao<PluginInfo, Integer> plugins = helper.getPluginDao();
		PluginInfo plugin = new PluginInfo();
		plugin.setType("font");
		plugin.setSize(10);
		plugins.create(plugin);
		assertEquals(10, plugins.queryForEq("type", "font").get(0).getSize());
		// Closed here because the test opened this helper itself.
		helper.close();
	}
}
