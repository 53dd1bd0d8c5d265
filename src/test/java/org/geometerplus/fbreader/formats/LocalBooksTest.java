package org.geometerplus.fbreader.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.ListView;
import com.cysanor.common.view.TabIndicateViewPage;
import com.ixneren.reader.ui.BookCategoryActivity;

import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Chapter;
import com.wuye.singlebook.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.txt.MTxtReader;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;
import org.geometerplus.zlibrary.ui.android.view.animation.AnimationManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Local TXT and EPUB books opened in a reading window joined as ReadActivity is, their tables of
 * contents, and the bookmarks and notes kept on their pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBooksTest {
	/**
	 * Every page, bitmap and read size here uses these dimensions, so their layouts agree.
	 */
	static final int W = 480, H = 800;

	public static class Window extends ZLAndroidActivity {
		/**
		 * Static because fileFromIntent reads it while Robolectric builds the activity; it must be
		 * set before buildActivity and stays set for later tests.
		 */
		static ZLFile File;
		ZLAndroidWidget widget;

		@Override
		protected ZLFile fileFromIntent(Intent intent) {
			return File;
		}

		@Override
		public ZLAndroidWidget getZLWidget() {
			return widget;
		}

		@Override
		protected void initLayout() {
			widget = new ZLAndroidWidget(this);
			setContentView(widget);
		}

		@Override
		protected boolean isNightMode() {
			return false;
		}

		@Override
		protected boolean isScreenBrightnessAuto() {
			return true;
		}

		@Override
		protected Pair<Integer, Integer> getReadSize() {
			return Pair.create(W, H);
		}

		AnimationManager animationManager() {
			return myAnimationManager;
		}
	}

	/** A page as painted: its strings and the rectangles filled in a colour other than the background's. */
	static class Page extends ZLPaintContext {
		/**
		 * Strings in the order they were drawn, so index 0 is the first line on the page.
		 */
		final List<String> lines = new ArrayList<String>();
		final List<String> fills = new ArrayList<String>();

		Page() {
			super(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)), W, H);
		}

		@Override
		public void drawString(float x, float baseline, String text) {
			lines.add(text);
		}

		@Override
		public void fillRectangle(int left, int top, int right, int bottom, ZLColor color) {
			// Recorded as "colour left,top,right,bottom", the colour as unsigned hex. For example,
			// -65536 at 10,20 to 200,40 gives "ffff0000 10,20,200,40".
			fills.add(Integer.toHexString(color.getIntValue()) + " " + left + "," + top + "," + right + "," + bottom);
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds: 10 s of looper time, and at least 5 s of real time from the sleeps, before
		// failing.
		for (int i = 0; i < 500; ++i) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	static FBReaderApp app() {
		return (FBReaderApp) ZLApplication.Instance();
	}

	static Page page() {
		Page page = new Page();
		// Paints the current page into a recording context, so each call reflects what is shown
		// right now.
		app().BookTextView.paint(page, PageIndex.current);
		return page;
	}

	/** Opens the file in a new window and waits for its text; the window's controller is returned. */
	static ActivityController<Window> open(ZLFile file, ShelfItemBook.BookType type) throws Exception {
		ReadSettings.setAnimation(Animation.none);
		ShelfItemBook book = new ShelfItemBook(type);
		// A TXT book from the shelf is keyed by the book id of its file (the path, as txt builds
		// it); other files are keyed by their path.
		book.setBookId(file instanceof ZLTxtFile ? ((ZLTxtFile) file).getBookId() : file.getPath());
		book.setName("book");
		file.setShelfBook(book);
		Window.File = file;
		ActivityController<Window> window = Robolectric.buildActivity(Window.class).setup();
		// Returns once the text view has a model. Callers read the page afterwards through page().
		waitFor(() -> app().BookTextView.getModel() != null);
		return window;
	}

	static String paragraphs(String prefix, int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; ++i) {
			// Each paragraph begins with two ideographic spaces, then the prefix and index (for
			// example "a0"), and ends with CRLF. Tests locate paragraphs by that start.
			text.append("\u3000\u3000").append(prefix).append(i).append("\u5929\u8272\u6e10\u665a\uff0c\u5c71\u8def\u4e0a\u53ea\u5269\u4e0b\u4ed6\u4e00\u4e2a\u4eba\u3002\u8fdc\u5904\u4f20\u6765\u949f\u58f0\u3002\r\n");
		}
		return text.toString();
	}

	static final String[] HEADINGS = { "\u7b2c\u4e00\u7ae0 \u51fa\u5c71", "\u7b2c\u4e8c\u7ae0 \u4e0b\u5c71", "\u7b2c\u4e09\u7ae0 \u5f52\u6765" };

	/** A GBK book of three chapters, the first of many pages. */
	static String gbkBook() throws Exception {
		// Forty paragraphs give chapter one many pages; the other two chapters have three each.
		// The text is written in GBK with no byte-order mark.
		String text = HEADINGS[0] + "\r\n" + paragraphs("a", 40) + "\r\n" + HEADINGS[1] + "\r\n" + paragraphs("b", 3) + HEADINGS[2] + "\r\n" + paragraphs("c", 3);
		return write("book.txt", text.getBytes("GBK"));
	}

	static String write(String name, byte[] bytes) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file.getPath();
	}

	/** As ReadActivity makes the file for a TXT book opened from the shelf. */
	static ZLTxtFile txt(String path) {
		// An empty chapter id and no chapter name. The book opens on its first chapter, as the
		// first test checks.
		return new ZLTxtFile(path, "book", "", null);
	}

	@Test
	public void txtWithThreeHeadingsOpensAsThreeChaptersAndItsTocJumpsToTheSecond() throws Exception {
		String path = gbkBook();
		open(txt(path), IBookbase.BookType.Type_Txt);
		final MTxtReader reader = (MTxtReader) app().getBookReader();
		List<String> names = new ArrayList<String>();
		for (Chapter chapter : reader.myChapters) {
			names.add(chapter.getName());
		}
		assertEquals(Arrays.asList(HEADINGS), names);
		assertEquals(HEADINGS[0], page().lines.get(0));

		// ReadActivity.onNewIntent for a chapter picked in the catalogue
		ZLTxtFile second = new ZLTxtFile(path, "book", reader.myChapters.get(1).getId(), HEADINGS[1]);
		// Position 0,0,0 is the start of the chapter's first paragraph.
		second.setStartPositioin(new ZLTextFixedPosition(0, 0, 0));
		reader.gotoChapter(second, null);
		// A model's id is its file's path, so this waits for the second chapter's model.
		waitFor(() -> app().BookTextView.getModel().getId().equals(second.getPath()));
		assertEquals(HEADINGS[1], reader.getReadingChapter().getName());
		List<String> lines = page().lines;
		assertEquals(HEADINGS[1], lines.get(0));
		// The heading is the first line, and the first paragraph of chapter two follows it.
		assertTrue(lines.get(1).startsWith("\u3000\u3000b0"));
		// the title follows on the render thread, after the view has taken the model
		waitFor(() -> HEADINGS[1].equals(app().Model.Book.getTitle()));
	}

	@Test
	public void aChapterOpenedOnAPaintedPageIsDrawn() throws Exception {
		String path = gbkBook();
		final ZLAndroidWidget widget = open(txt(path), IBookbase.BookType.Type_Txt).get().getZLWidget();
		final Bitmap first = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		// The first page is snapshotted, and the wait repaints until the bitmap differs. This
		// shows the chapter change reached the screen, not just the model.
		widget.draw(new Canvas(first));
		MTxtReader reader = (MTxtReader) app().getBookReader();
		reader.gotoChapter(new ZLTxtFile(path, "book", reader.myChapters.get(1).getId(), HEADINGS[1]), null);
		waitFor(() -> {
			Bitmap shown = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
			widget.draw(new Canvas(shown));
			return !shown.sameAs(first);
		});
	}

	@Test
	public void utf8TextBeforeTheFirstHeadingIsAChapterNamedAfterTheBook() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The UTF-8 byte-order mark comes first. The line after it precedes any heading.
		bytes.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
		bytes.write(("\u6954\u5b50\n" + HEADINGS[0] + "\n\u6b63\u6587\n").getBytes("UTF-8"));
		open(txt(write("u.txt", bytes.toByteArray())), IBookbase.BookType.Type_Txt);
		MTxtReader reader = (MTxtReader) app().getBookReader();
		assertEquals(2, reader.myChapters.size());
		// Text before the first heading becomes a chapter named after the book ("book").
		assertEquals("book", reader.myChapters.get(0).getName());
		assertEquals(HEADINGS[0], reader.myChapters.get(1).getName());
		assertEquals(Collections.singletonList("\u6954\u5b50"), page().lines.subList(0, 1));
	}

	static String epub(boolean ncx) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// A minimal EPUB. The ncx flag picks either an NCX or a nav document as the table of
		// contents; both list the same two entries, the second pointing at the anchor #s2.
		String[][] entries = {
			{ "mimetype", "application/epub+zip" },
			{ "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>" },
			{ "OEBPS/content.opf", "<package><manifest>"
					+ (ncx ? "<item id=\"ncx\" href=\"toc.ncx\"/>" : "<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\"/>")
					+ "<item id=\"c1\" href=\"text/c1.xhtml\"/><item id=\"c2\" href=\"text/c2.xhtml\"/></manifest>"
					+ "<spine" + (ncx ? " toc=\"ncx\"" : "") + "><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>" },
			{ "OEBPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>One</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>"
					+ "<navPoint><navLabel><text>Two</text></navLabel><content src=\"text/c2.xhtml#s2\"/></navPoint></navMap></ncx>" },
			{ "OEBPS/nav.xhtml", "<html><body><nav epub:type=\"toc\"><ol><li><a href=\"text/c1.xhtml\">One</a></li>"
					+ "<li><a href=\"text/c2.xhtml#s2\">Two</a></li></ol></nav></body></html>" },
			{ "OEBPS/text/c1.xhtml", "<html><head><title>x</title></head><body><h1>One</h1><p>Alpha <b>text</b></p></body></html>" },
			{ "OEBPS/text/c2.xhtml", "<html><body><p>Intro</p><h2 id=\"s2\">Two</h2><p>Beta text</p></body></html>" },
		};
		for (String[] entry : entries) {
			zip.putNextEntry(new ZipEntry(entry[0]));
			zip.write(entry[1].getBytes("UTF-8"));
		}
		zip.close();
		return write(ncx ? "a.epub" : "b.epub", bytes.toByteArray());
	}

	/** Opens the book as ReadActivity does an EPUB; returns its TOC entries as text:paragraph. */
	static List<String> openEpub(String path) throws Exception {
		open(ZLFile.createFileByPath(path), IBookbase.BookType.Type_Epub);
		List<String> toc = new ArrayList<String>();
		for (TOCTree entry : app().Model.TOCTree.subtrees()) {
			toc.add(entry.getText() + ":" + entry.getDumpReference().ParagraphIndex);
		}
		return toc;
	}

	@Test
	public void epubOpensWithItsNcxTocAndText() throws Exception {
		// c1 gives paragraphs 0 and 1, and c2 starts with "Intro" at 2. The anchor #s2 must
		// resolve to paragraph 3, not to the start of c2. The bold word stays on one line with
		// "Alpha".
		assertEquals(Arrays.asList("One:0", "Two:3"), openEpub(epub(true)));
		assertEquals(Arrays.asList("One", "Alpha text", "Intro", "Two", "Beta text"), page().lines.subList(0, 5));

		// NextTocJumpTask
		TOCTree two = app().Model.TOCTree.subtrees().get(1);
		// Jumping to the entry's paragraph must put its heading first and make it the reading
		// entry.
		app().BookTextView.gotoPosition(two.getDumpReference().ParagraphIndex, 0, 0);
		assertEquals("Two", page().lines.get(0));
		assertEquals(two.getDumpReference(), app().BookTextView.getReadingTOCTree());

		// a bookmark there (ReadActivity.createBookmark), chosen in the catalogue after going back
		app().Model.getAllBookmarks().add(app().addBookmark());
		// Going back to paragraph 0 makes the bookmark jump below observable.
		app().BookTextView.gotoPosition(0, 0, 0);
		BookCategoryActivity category = Robolectric.buildActivity(BookCategoryActivity.class,
				BookCategoryActivity.createIntent(RuntimeEnvironment.getApplication(), app().Model.Book.File.getShelfBook())).setup().get();
		// The click goes through the tab indicator's view tree: child 1 of its first row. The page
		// then shown holds the bookmark list as its first child.
		TabIndicateViewPage tabs = (TabIndicateViewPage) category.findViewById(R.id.act_book_category_viewpage);
		((ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView bookmarks = (ListView) tabs.getCurrView().getChildAt(0);
		bookmarks.performItemClick(bookmarks.getChildAt(0), 0, 0);
		// Choosing the bookmark must return the view to paragraph 3.
		waitFor(() -> app().BookTextView.getStartCursor().getParagraphIndex() == 3);
	}

	@Test
	public void epubWithoutNcxTakesTheNavToc() throws Exception {
		// Without an NCX, the nav document must give the same entries and paragraphs.
		assertEquals(Arrays.asList("One:0", "Two:3"), openEpub(epub(false)));
	}

	@Test
	public void bookmarkAddedOnAPageIsFoundOnThatPageAfterReopening() throws Exception {
		String path = gbkBook();
		ActivityController<Window> window = open(txt(path), IBookbase.BookType.Type_Txt);
		page();
		app().doAction("nextPage");
		// Waiting past the first page keeps the bookmark off offset 0.
		waitFor(() -> app().BookTextView.getReadContentId() > 0);
		// ReadActivity.onTurn on a page without bookmarks
		Chapter chapter = ((MTxtReader) app().getBookReader()).getReadingChapter();
		Bookmark bookmark = app().addBookmark(chapter.getId(), chapter.getName());
		app().Model.getAllBookmarks().add(bookmark);
		assertEquals(Collections.singletonList(bookmark), app().BookTextView.getBookmarksInCurPage());
		int offset = app().BookTextView.getReadContentId();
		// The window is destroyed before reopening, so the bookmark found afterwards can only come
		// from storage.
		window.pause().stop().destroy();

		// ReadActivity.createBookmarkIntent, then fileFromIntent
		ZLTxtFile file = new ZLTxtFile(path, "book", bookmark.getTag(), bookmark.getBookTitle());
		// The bookmark's tag is the chapter id and its book title is the chapter name, as asserted
		// below. The file opens at the bookmark itself.
		file.setStartPositioin(bookmark);
		open(file, IBookbase.BookType.Type_Txt);
		page();
		assertEquals(offset, app().BookTextView.getReadContentId());
		app().Model.loadBookmarks(null);
		List<Bookmark> found = app().BookTextView.getBookmarksInCurPage();
		assertEquals(1, found.size());
		// A different object that compares equal: it was loaded again rather than kept.
		assertNotSame(bookmark, found.get(0));
		assertEquals(0, found.get(0).compareTo(bookmark));
		assertEquals(chapter.getId(), found.get(0).getTag());
		assertEquals(HEADINGS[0], found.get(0).getBookTitle());

		// ReadActivity.onTurn on a page with one
		SQLiteBooksDatabase.Instance().deleteBookmark(found.get(0));
		// After deleting it from the database, a reload leaves the page with no bookmarks.
		app().Model.loadBookmarks(null);
		assertTrue(app().BookTextView.getBookmarksInCurPage().isEmpty());
	}

	static List<String> noteFills(Page page, BookReadNote note) {
		List<String> fills = new ArrayList<String>();
		for (String fill : page.fills) {
			// The trailing space stops one colour from matching a longer colour that starts with
			// the same hex digits.
			if (fill.startsWith(Integer.toHexString(note.mStyleColor) + " ")) {
				fills.add(fill);
			}
		}
		return fills;
	}

	@Test
	public void selectionMadeIntoANoteIsDrawnBackAsANoteRegionAfterReload() throws Exception {
		String path = gbkBook();
		ActivityController<Window> window = open(txt(path), IBookbase.BookType.Type_Txt);
		page();
		int top = app().BookTextView.getTopMargin();
		// The selection starts at x 60, 2 px below the top margin, and ends at three times the
		// margin. It must take in the heading's line break and the start of "a0".
		app().BookTextView.initSelection(60, top + 2);
		app().BookTextView.extendSelection(200, top * 3);
		String text = app().BookTextView.getSelectedText();
		assertTrue(text, text.contains("\n\u3000\u3000a0\u5929\u8272"));
		// SelectionNoteAction; the note dialog's message 4212 adds it to the view
		Chapter chapter = ((MTxtReader) app().getBookReader()).getReadingChapter();
		BookReadNote note = BookReadNote.createReadNodeData(path, "book", chapter.getId(), chapter.getName(), text,
				app().BookTextView.getEditSelection());
		app().BookTextView.clearSelection();
		app().BookTextView.doAddNewNote(note);
		List<String> region = noteFills(page(), note);
		// The selected region is drawn as three rectangles in the note's colour.
		assertEquals(3, region.size());
		window.pause().stop().destroy();

		// A round trip through Java serialization, so the note loaded back is a separate object.
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		new ObjectOutputStream(stored).writeObject(note);
		BookReadNote loaded = (BookReadNote) new ObjectInputStream(new ByteArrayInputStream(stored.toByteArray())).readObject();
		open(txt(path), IBookbase.BookType.Type_Txt);
		// The reopened book draws no note region until the notes are given to it.
		assertTrue(noteFills(page(), note).isEmpty());
		// MTxtNovelReader.onNotesLoaded
		app().Model.setBookNotes(new ArrayList<BookReadNote>(Collections.singletonList(loaded)));
		app().BookTextView.loadZLSelectionData(app().Model.getAllNotes(), app().Model.getAllLocalUnderLineBlocks());
		// The caches are cleared and the model is set again at the current start, so the page is
		// laid out anew with the note.
		app().clearTextCaches();
		ZLTextPosition start = app().BookTextView.getStartCursor();
		app().BookTextView.setModel(app().BookTextView.getModel(), start);
		// The region must come back with exactly the rectangles drawn before the reload.
		assertEquals(region, noteFills(page(), note));
	}
}
