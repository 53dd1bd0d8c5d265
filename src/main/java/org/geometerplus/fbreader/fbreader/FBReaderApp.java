package org.geometerplus.fbreader.fbreader;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.SystemInfo;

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
		addAction("volumeKeyScrollForward", new TurnPageAction(true));
		addAction("volumeKeyScrollBackward", new TurnPageAction(false));
	}

	public void setBookModel(BookModel model) {
		Model = model;
	}

	/** The reader of the open book, or null while none is open. */
	public BookReader getBookReader() {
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

	private final class TurnPageAction extends ZLAction {
		private final boolean myForward;

		TurnPageAction(boolean forward) {
			myForward = forward;
		}

		@Override
		protected void run(Object... params) {
			BookReader reader = getBookReader();
			if (reader != null && reader.getAnimationManager() != null) {
				reader.getAnimationManager().turnPage(myForward);
			}
		}
	}
}
