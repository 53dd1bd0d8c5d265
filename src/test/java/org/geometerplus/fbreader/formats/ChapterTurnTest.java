package org.geometerplus.fbreader.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.readerapi.entity.Chapter;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.ReadBook;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A reading window joined as ReadActivity is: paging past the last page of a chapter brings the
 * next chapter in through the chapter reader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterTurnTest {
	/** A local book's chapter reader, with the chapters it has already read in its model cache. */
	static class Reader extends BasicChapterReader {
		Reader(FBReaderApp app, ZLFile file) {
			super(app, file);
		}

		@Override
		protected void init(ZLFile file) {
			// Sets only the book id; the chapter list and text models are filled in by the test.
			myBookId = "b";
		}

		@Override
		public void gotoChapter(Chapter chapter, ZLTextPosition position) {
		}

		@Override
		protected ZLFile createZLFile(String bookId, String bookName, String chapterId, String chapterName) {
			return new ZLTxtFile(bookId, bookName, chapterId, chapterName);
		}

		@Override
		public void destory() {
		}
	}

	static class Plugin extends NativeFormatPlugin {
		Plugin() {
			super(null, "test");
		}
	}

	/**
	 * Adds the chapter to the reader's list and puts a ready text model in the cache, keyed by its
	 * file, so the chapter opens from that model.
	 */
	static ZLTxtFile chapter(Reader reader, String id, int paragraphs) {
		Chapter chapter = new Chapter();
		chapter.setId(id);
		chapter.setName("Chapter " + id);
		reader.myChapters.add(chapter);
		ZLTxtFile file = new ZLTxtFile("b", "Book", id, chapter.getName());
		List<String> text = new ArrayList<String>();
		for (int i = 0; i < paragraphs; ++i) {
			// Each paragraph starts with the chapter id and its index, so the text of the two
			// chapters differs.
			text.add(id + "-" + i + "\u5929\u8272\u6e10\u665a\uff0c\u5c71\u8def\u4e0a\u53ea\u5269\u4e0b\u4ed6\u4e00\u4e2a\u4eba\u3002\u8fdc\u5904\u4f20\u6765\u949f\u58f0\uff0c\u4ed6\u505c\u4e0b\u811a\u6b65\uff0c\u56de\u5934\u671b\u4e86\u671b\u6765\u65f6\u7684\u8def\uff01");
		}
		reader.myCachedModelData.put(file, new ZLTextModel(file.getPath(), text));
		return file;
	}

	@Test
	public void pagingPastTheLastPageEntersTheNextChapter() throws Exception {
		// With no animation, each nextPage completes without animation frames.
		ReadSettings.setAnimation(Animation.none);
		// Cleared so the window opens with no book; the test sets the book model itself.
		LocalBooksTest.Window.File = null;
		LocalBooksTest.Window window = Robolectric.buildActivity(LocalBooksTest.Window.class).setup().get();
		final FBReaderApp app = (FBReaderApp) ZLApplication.Instance();
		final List<Message> messages = new ArrayList<Message>();
		MessageCenter.addHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4110) {
					// Copied because Android recycles a Message after handleMessage returns.
					messages.add(Message.obtain(msg));
				}
			}
		});

		ZLTxtFile first = new ZLTxtFile("b", "Book", "1", "Chapter 1");
		final Reader reader = new Reader(app, first);
		// 60 paragraphs spread chapter 1 over more than two pages, as asserted below; chapter 2
		// has only 3.
		chapter(reader, "1", 60);
		chapter(reader, "2", 3);
		Plugin plugin = new Plugin();
		reader.myBookModel = new BookModel(ReadBook.getByFile(first, plugin));
		plugin.init(reader, reader.myBookModel);
		app.setBookModel(reader.myBookModel);
		reader.setAnimationManager(window.animationManager());
		window.animationManager().setBookReader(reader);
		reader.gotoChapterById("1");
		reader.gotoChapter(first, null);
		LocalBooksTest.waitFor(() -> app.BookTextView.getModel() != null);
		// One draw at 480 by 800 before paging starts.
		window.getZLWidget().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		int pages = 0;
		while (app.BookTextView.canScroll(PageIndex.next)) {
			// Each turn waits until the read offset moves, so the next canScroll call sees the new
			// page.
			final int offset = app.BookTextView.getReadContentId();
			app.doAction("nextPage");
			LocalBooksTest.waitFor(() -> app.BookTextView.getReadContentId() != offset);
			pages++;
		}
		assertTrue(pages > 2);
		// One more nextPage on the last page must carry the reader into chapter 2.
		app.doAction("nextPage");

		LocalBooksTest.waitFor(() -> "2".equals(reader.getReadingChapter().getId()));
		LocalBooksTest.waitFor(() -> app.BookTextView.getModel().getId().equals(reader.createZLFile("b", "Book", "2", "").getPath()));
		// The new chapter opens at offset 0, and its start cursor is tagged with the chapter id.
		assertEquals(0, app.BookTextView.getReadContentId());
		assertEquals("2", app.BookTextView.getStartCursor().getTag());
		// the title follows on the render thread, after the view has entered the chapter
		LocalBooksTest.waitFor(() -> "Chapter 2".equals(app.Model.Book.getTitle()));
		LocalBooksTest.waitFor(() -> !messages.isEmpty());
		// The message object is a Pair: the chapter left first, the chapter entered second.
		Pair<?, ?> chapters = (Pair<?, ?>) messages.get(0).obj;
		assertEquals("1", ((Chapter) chapters.first).getId());
		assertEquals("2", ((Chapter) chapters.second).getId());
	}
}
