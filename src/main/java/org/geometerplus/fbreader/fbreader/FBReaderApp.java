package org.geometerplus.fbreader.fbreader;

import org.geometerplus.android.fbreader.SQLiteBooksDatabase;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.SystemInfo;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

/**
 * The reader application: the open book's model, the view showing it and the page-turn actions
 * that keys and taps run.
 */
public final class FBReaderApp extends ZLApplication {
	public final ZLBooleanOption IsAutoPayVIPChapter = new ZLBooleanOption("Options", "IsAutoPayVIPChapter", false);
	public final ZLStringOption TextSearchPatternOption = new ZLStringOption("TextSearch", "Pattern", "");
	public final SystemInfo SystemInfo = new SystemInfo();
	public final FBView BookTextView;
	public volatile BookModel Model;
	private final ColorProfile myColorProfile = new ColorProfile();

	public FBReaderApp() {
		BookTextView = new FBView(this);
		setView(BookTextView);
		addAction("nextPage", new TurnPageAction(true));
		addAction("previousPage", new TurnPageAction(false));
		// Volume keys turn pages just as the page-turn actions do.
		addAction("volumeKeyScrollForward", new TurnPageAction(true));
		addAction("volumeKeyScrollBackward", new TurnPageAction(false));
	}

	public void setBookModel(BookModel model) {
		Model = model;
	}

	/** The reader of the open book, or null while none is open. */
	public BookReader getBookReader() {
		// Model is read once, so a book closed on another thread between the test and the use
		// cannot throw here.
		BookModel model = Model;
		return model != null ? model.Book.getReader() : null;
	}

	public FBView getTextView() {
		return BookTextView;
	}

	/** Drops the page layout, so pages are laid out again for the current style. */
	public void clearTextCaches() {
		BookTextView.clearCaches();
	}

	public ColorProfile getColorProfile() {
		return myColorProfile;
	}

	/**
	 * A bookmark at the start of the page, named by the title, not saved; null when no page is
	 * shown. A bookmark keeps no text, so the length and visibility asked for change nothing.
	 */
	public Bookmark addBookmark(int maxLength, boolean visible, String title) {
		// FBView.getStartCursor tags the cursor with the id of the chapter being read.
		ZLTextWordCursor cursor = BookTextView.getStartCursor();
		return cursor != null ? new Bookmark(cursor, title) : null;
	}

	/** Marks the start of the page of the chapter and saves the bookmark. */
	public Bookmark addBookmark(String chapterId, String chapterName) {
		Bookmark bookmark = addBookmark(0, true, chapterName);
		if (bookmark != null) {
			// The tag is set before saving, since saveBookmark writes it as the bookmark's chapter
			// id.
			bookmark.setTag(chapterId);
			SQLiteBooksDatabase.Instance().saveBookmark(Model.Book, bookmark);
		}
		return bookmark;
	}

	/** Marks the start of the page of a book read whole and saves the bookmark under its title. */
	public Bookmark addBookmark() {
		// Model must be set; with no book open this throws.
		Bookmark bookmark = addBookmark(0, true, Model.Book.getTitle());
		if (bookmark != null) {
			SQLiteBooksDatabase.Instance().saveBookmark(Model.Book, bookmark);
		}
		return bookmark;
	}

	private final class TurnPageAction extends ZLAction {
		private final boolean myForward;

		TurnPageAction(boolean forward) {
			myForward = forward;
		}

		@Override
		protected void run(Object... params) {
			BookReader reader = getBookReader();
			// With no book or no animation manager a page turn does nothing.
			if (reader != null && reader.getAnimationManager() != null) {
				reader.getAnimationManager().turnPage(myForward);
			}
		}
	}
}
