package org.geometerplus.fbreader.fbreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.cysanor.common.utils.MessageCenter;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.readerapi.beans.BookReadNote;
import com.ixneren.readerapi.beans.LocalNote;
import com.ixneren.readerapi.entity.Chapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextRegion;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * The book's page view. Past the first or last page of a chapter it asks the reader for the
 * neighbouring chapter and shows a loading page until the chapter comes, then enters it. In place
 * of text it shows a tips page while loading, when loading failed, or when a chapter has to be
 * bought or fetched first.
 */
public final class FBView extends ZLTextView {
	private static final int TIPS_NONE = 0;
	private static final int TIPS_LOADING = 1;
	private static final int TIPS_ERROR = 2;
	private static final int TIPS_PAY = 3;
	private static final int TIPS_NO_NET = 4;

	private final FBReaderApp myReader;
	/**
	 * Starts as loading, so nothing is drawn as text before the first model is set.
	 */
	private int myTips = TIPS_LOADING;
	private String myTipsText;
	/** The chapter the tips are for; null when they are for whatever is being loaded. */
	private Chapter myTipsChapter;
	/** 1 or -1 while the loading page stands for the next or previous chapter, else 0. */
	private int myWaitingChapter;
	/** 1 or -1 when this view asked the reader for the next or previous chapter, else 0. */
	private int myRequestedChapter;
	private final HashMap<String, Bitmap> myImages = new HashMap<String, Bitmap>();
	private static final ZLColor BOOKMARK_COLOR = new ZLColor(0xD93A2B);
	/** The page's bookmark mark is not drawn while the pull-down header shows it. */
	private volatile boolean myForceHideBookMark;
	private final List<BookReadNote> myNotes = new ArrayList<BookReadNote>();
	private final List<LocalNote> myLocalNotes = new ArrayList<LocalNote>();

	FBView(FBReaderApp reader) {
		myReader = reader;
	}

	private BasicChapterReader chapterReader() {
		BookReader reader = myReader.getBookReader();
		return reader instanceof BasicChapterReader ? (BasicChapterReader) reader : null;
	}

	/** Whether the reader has a chapter after (or before) the one being read. */
	private boolean hasChapter(boolean next) {
		BasicChapterReader reader = chapterReader();
		return reader != null && (next ? reader.hasNextChapter() : reader.hasPreviousChapter());
	}

	/**
	 * Nothing is drawn when there is no widget yet.
	 */
	private void repaint() {
		ZLAndroidWidget widget = myReader.getViewWidget();
		if (widget != null) {
			widget.repaintForcely();
		}
	}

	/**
	 * Shows the model from the start position. A null model, or one not loaded (the file of a
	 * chapter not bought is missing), keeps the tips set for the chapter (see initChapterTips); a
	 * loaded model replaces them with its text.
	 */
	@Override
	public void setModel(ZLTextModel model, ZLTextPosition start) {
		synchronized (this) {
			super.setModel(model, start);
			// Any wait for a neighbouring chapter ends with the new model.
			myWaitingChapter = 0;
			myRequestedChapter = 0;
			if (model != null && model.isLoaded()) {
				myTips = TIPS_NONE;
				myTipsChapter = null;
			}
		}
		BasicChapterReader reader = chapterReader();
		if (reader != null && reader.getReadingChapter() != null && myReader.Model != null) {
			myReader.Model.Book.setTitle(reader.getReadingChapter().getName());
		}
		// Stored only when no tips stand in place of the text (see storePosition).
		storePosition();
	}

	/** The next chapter has come: the view enters it at its first page. */
	public void setNextModel(Chapter chapter, ZLTextModel model) {
		enterChapter(chapter, model, true, true);
	}

	/** The previous chapter has come: the view enters it at its first or last page. */
	public void setPrevModel(Chapter chapter, ZLTextModel model, boolean toFirstPage) {
		enterChapter(chapter, model, false, toFirstPage);
	}

	private void enterChapter(Chapter chapter, ZLTextModel model, boolean next, boolean toFirstPage) {
		int direction = next ? 1 : -1;
		Runnable listener;
		synchronized (this) {
			// The chapter was asked for, but a turn back cleared the wait; entering it now would
			// jump away from the page being read.
			if (myRequestedChapter == direction && myWaitingChapter != direction) {
				// asked for by a page turn that was turned back before the chapter came
				myRequestedChapter = 0;
				return;
			}
			super.setModel(model, null);
			if (!toFirstPage) {
				gotoLastPage();
			}
			myTips = TIPS_NONE;
			myTipsChapter = null;
			myWaitingChapter = 0;
			myRequestedChapter = 0;
			// Taken and cleared under the lock and run after it, so it runs once per entered
			// chapter.
			listener = myOnShiftChapterListener;
			myOnShiftChapterListener = null;
		}
		BasicChapterReader reader = chapterReader();
		if (reader != null) {
			// Read before doShiftChapter, so left is the chapter being left.
			Chapter left = reader.getReadingChapter();
			reader.doShiftChapter(next);
			Message message = Message.obtain();
			message.what = 4110;
			// Going forward sends the chapter left and the chapter entered as a pair; going back
			// sends only the entered one, with arg1 -1.
			if (next) {
				message.arg1 = 1;
				message.obj = Pair.create(left, chapter);
			} else {
				message.arg1 = -1;
				message.obj = chapter;
			}
			MessageCenter.sendMessage(message);
		}
		if (myReader.Model != null && chapter != null) {
			myReader.Model.Book.setTitle(chapter.getName());
		}
		// After the tips are cleared, so the new chapter's start is the one stored.
		storePosition();
		repaint();
		if (listener != null) {
			listener.run();
		}
	}

	/** Turns a page; past a chapter's end it asks for the neighbouring chapter. */
	@Override
	public void doShiftPage(PageIndex index) {
		boolean next = index == PageIndex.next;
		boolean request = false;
		synchronized (this) {
			if (myTips != TIPS_NONE) {
				// Turning away from a pending chapter goes back to the text page that is still
				// set, without asking for anything.
				if (myModel != null && myWaitingChapter == (next ? -1 : 1)) {
					// back to the page that was left for the loading page
					myTips = TIPS_NONE;
					myWaitingChapter = 0;
				} else {
					// Any other turn from a tips page asks for the chapter that way.
					request = true;
				}
			} else if (canScroll(index)) {
				super.doShiftPage(index);
			} else {
				request = true;
			}
		}
		// Asked outside the lock, since requestChapter calls into the reader.
		if (request) {
			requestChapter(next);
		}
		storePosition();
	}

	private void requestChapter(boolean next) {
		BasicChapterReader reader = chapterReader();
		if (reader == null) {
			return;
		}
		// No chapter that way: the reader handles the book's end or start instead.
		if (!hasChapter(next)) {
			if (next) {
				reader.doLastChapter();
			} else {
				reader.doFirstChapter();
			}
			return;
		}
		int direction = next ? 1 : -1;
		boolean ask;
		synchronized (this) {
			myTips = TIPS_LOADING;
			myTipsChapter = null;
			myWaitingChapter = direction;
			// Asked once per direction: two quick forward turns call gotoNextChapter once, until
			// setModel, enterChapter, an error, chapter tips or stopPendingLoadPageData clears it.
			ask = myRequestedChapter != direction;
			myRequestedChapter = direction;
		}
		if (ask) {
			if (next) {
				reader.gotoNextChapter();
			} else {
				reader.gotoPreChapter(false);
			}
		}
	}

	/** Whether a turn that way shows another page (or a loading page). */
	public synchronized boolean canTurnPage(boolean next) {
		// Turning back toward the page left for the loading page is always possible.
		if (myTips != TIPS_NONE && myModel != null && myWaitingChapter == (next ? -1 : 1)) {
			return true;
		}
		// Otherwise text that can scroll that way, or a neighbouring chapter to load.
		return (myTips == TIPS_NONE && canScroll(next ? PageIndex.next : PageIndex.previous)) || hasChapter(next);
	}

	/** Lets a later page turn ask the reader for the neighbouring chapter again. */
	@Override
	public synchronized void stopPendingLoadPageData() {
		myRequestedChapter = 0;
	}

	/** Shows the message in place of the page. */
	public void initErrorInfo(String message) {
		synchronized (this) {
			myTips = TIPS_ERROR;
			myTipsText = message;
			myTipsChapter = null;
			myRequestedChapter = 0;
		}
		repaint();
	}

	/**
	 * The chapter cannot be shown yet: it has to be bought (the pay page was opened) or could not
	 * be fetched.
	 */
	public synchronized void initChapterTips(String bookId, Chapter chapter, boolean payPageOpened) {
		myTips = payPageOpened ? TIPS_PAY : TIPS_NO_NET;
		myTipsChapter = chapter;
		myWaitingChapter = 0;
		myRequestedChapter = 0;
		if (myReader.Model != null && chapter != null) {
			myReader.Model.Book.setTitle(chapter.getName());
		}
	}

	/** Whether tips stand in place of the chapter's text; a null chapter means the one shown. */
	public synchronized boolean needPainTips(Chapter chapter) {
		// A null chapter on either side matches, so tips for whatever is loading cover any
		// chapter.
		return myTips != TIPS_NONE
				&& (chapter == null || myTipsChapter == null || TextUtils.equals(chapter.getId(), myTipsChapter.getId()));
	}

	public synchronized void destroyTips() {
		myTips = TIPS_NONE;
		myTipsChapter = null;
		myWaitingChapter = 0;
	}

	public void toastFirstPage() {
		final Context context = myReader.getAppContext();
		if (context != null) {
			// Posted to the main looper, so this can be called from any thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "\u5df2\u7ecf\u662f\u7b2c\u4e00\u9875\u4e86", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** The page start, tagged with the id of the chapter being read. */
	@Override
	public synchronized ZLTextWordCursor getStartCursor() {
		ZLTextWordCursor cursor = super.getStartCursor();
		BasicChapterReader reader = chapterReader();
		if (cursor != null && reader != null && reader.getReadingChapter() != null) {
			cursor.setTag(reader.getReadingChapter().getId());
		}
		return cursor;
	}

	private void storePosition() {
		BookModel model = myReader.Model;
		ZLTextWordCursor cursor;
		synchronized (this) {
			// A tips page has no text position, so the last one stored is kept.
			cursor = myTips == TIPS_NONE ? getStartCursor() : null;
		}
		if (model != null && cursor != null) {
			model.Book.storePosition(cursor);
		}
	}

	/** The id of the chapter being read; null for a book read whole. */
	private String readingChapterId() {
		BasicChapterReader reader = chapterReader();
		Chapter chapter = reader != null ? reader.getReadingChapter() : null;
		return chapter != null ? chapter.getId() : null;
	}

	/** The book's notes and its local underlines, to draw under their text. */
	public synchronized void loadZLSelectionData(List<BookReadNote> notes, List<LocalNote> localNotes) {
		myNotes.clear();
		myNotes.addAll(notes);
		myLocalNotes.clear();
		myLocalNotes.addAll(localNotes);
	}

	public void doAddNewNote(BookReadNote note) {
		synchronized (this) {
			// Removes an equal note first, so an updated note is held and drawn once.
			myNotes.remove(note);
			myNotes.add(note);
		}
		repaint();
	}

	public void doUpdateNewNote(BookReadNote note) {
		doAddNewNote(note);
	}

	public void doDeleteNewNote(BookReadNote note) {
		synchronized (this) {
			myNotes.remove(note);
		}
		repaint();
	}

	private static ZLTextSelection region(String id, int color, int leftParagraph, int leftStart, int leftEnd,
			int rightParagraph, int rightStart, int rightEnd) {
		return new ZLTextSelection(id, new ZLColor(color), new ZLTextRegion.Soul(leftParagraph, leftStart, leftEnd),
				new ZLTextRegion.Soul(rightParagraph, rightStart, rightEnd));
	}

	/** The regions of the notes of the chapter shown (of all notes for a book read whole). */
	@Override
	protected synchronized List<ZLTextSelection> getNoteSelections() {
		String chapterId = readingChapterId();
		List<ZLTextSelection> regions = new ArrayList<ZLTextSelection>();
		for (BookReadNote n : myNotes) {
			// A null chapter id means a book read whole, so every note is drawn.
			if (chapterId == null || chapterId.equals(n.chapterId)) {
				regions.add(region(n.note_Id, n.mStyleColor, n.mostLeftPositionParaghIdx, n.mostLeftPositionStartElementIdx,
						n.mostLeftPositionEndElementIdx, n.mostRightPositionParaghIdx, n.mostRightPositionStartElementIdx,
						n.mostRightPositionEndElementIdx));
			}
		}
		for (LocalNote n : myLocalNotes) {
			if (chapterId == null || chapterId.equals(n.chapterId)) {
				regions.add(region(n.note_Id, n.mStyleColor, n.mostLeftPositionParaghIdx, n.mostLeftPositionStartElementIdx,
						n.mostLeftPositionEndElementIdx, n.mostRightPositionParaghIdx, n.mostRightPositionStartElementIdx,
						n.mostRightPositionEndElementIdx));
			}
		}
		return regions;
	}

	/** The note of the chapter shown whose text is under the point, or null. */
	public synchronized BookReadNote getNoteAt(int x, int y) {
		// No text is hit while tips are shown.
		ZLTextFixedPosition position = myTips == TIPS_NONE ? charAt(x, y) : null;
		String chapterId = readingChapterId();
		if (position != null) {
			for (BookReadNote n : myNotes) {
				// Inclusive at both ends, from the left paragraph and start element to the right
				// paragraph and end element, char 0 at each; the first note in list order wins.
				if ((chapterId == null || chapterId.equals(n.chapterId))
						&& position.compareTo(new ZLTextFixedPosition(n.mostLeftPositionParaghIdx, n.mostLeftPositionStartElementIdx, 0)) >= 0
						&& position.compareTo(new ZLTextFixedPosition(n.mostRightPositionParaghIdx, n.mostRightPositionEndElementIdx, 0)) <= 0) {
					return n;
				}
			}
		}
		return null;
	}

	/** The book's bookmarks of the chapter shown that lie on the page beginning at start. */
	private List<Bookmark> bookmarksOnPage(ZLTextPosition start) {
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		BookModel model = myReader.Model;
		if (model == null || start == null || myTips != TIPS_NONE) {
			return bookmarks;
		}
		ZLTextPosition end = getPageEnd(start);
		String chapterId = readingChapterId();
		for (Bookmark bookmark : model.getAllBookmarks()) {
			// Start inclusive, end exclusive; a null end takes everything from start on.
			if ((chapterId == null || chapterId.equals(bookmark.getTag()))
					&& bookmark.compareTo(start) >= 0 && (end == null || bookmark.compareTo(end) < 0)) {
				bookmarks.add(bookmark);
			}
		}
		return bookmarks;
	}

	@Override
	public synchronized List<Bookmark> getBookmarksInCurPage() {
		return bookmarksOnPage(getPageStart(PageIndex.current));
	}

	public void setForceHideBookMark(boolean hide) {
		myForceHideBookMark = hide;
	}

	/** The table of contents entry the current page belongs to: the last one starting before it. */
	public synchronized TOCTree.Reference getReadingTOCTree() {
		BookModel model = myReader.Model;
		ZLTextPosition start = getStartCursor();
		if (model == null || start == null) {
			return null;
		}
		return readingReference(model.TOCTree, start.getParagraphIndex(), null);
	}

	private static TOCTree.Reference readingReference(TOCTree tree, int paragraph, TOCTree.Reference found) {
		for (TOCTree entry : tree.subtrees()) {
			TOCTree.Reference reference = entry.getDumpReference();
			// Walks depth first and keeps the last entry at or before the paragraph: with entries
			// at 0, 10 and 25, a page starting at paragraph 17 gives the one at 10. An equal index
			// later in the walk replaces the earlier.
			if (reference != null && reference.ParagraphIndex <= paragraph
					&& (found == null || reference.ParagraphIndex >= found.ParagraphIndex)) {
				found = reference;
			}
			found = readingReference(entry, paragraph, found);
		}
		return found;
	}

	/** The view will show another book: it forgets this one. */
	public synchronized void destroy() {
		super.setModel(null, null);
		myNotes.clear();
		myLocalNotes.clear();
		// Back to loading, as in a new view, so the next book shows no text until its model is
		// set.
		myTips = TIPS_LOADING;
		myTipsChapter = null;
		myWaitingChapter = 0;
		myRequestedChapter = 0;
		myOnShiftChapterListener = null;
		myImages.clear();
	}

	@Override
	protected ZLColor getTextColor() {
		return myReader.getColorProfile().RegularTextOption.getValue();
	}

	@Override
	public synchronized void paint(ZLPaintContext context, PageIndex pageIndex) {
		setSize(context.getWidth(), context.getHeight());
		drawBackground(context);
		boolean next = pageIndex == PageIndex.next;
		if (myTips != TIPS_NONE) {
			// The neighbouring page back toward the text left for a loading page draws that text
			// page.
			if (pageIndex != PageIndex.current && myModel != null && myWaitingChapter == (next ? -1 : 1)) {
				paintTextPage(context, PageIndex.current);
			} else {
				// A neighbouring page with a chapter that way shows loading, whatever the current
				// tips are.
				drawTips(context, pageIndex != PageIndex.current && hasChapter(next) ? TIPS_LOADING : myTips);
			}
		} else if (pageIndex == PageIndex.current || canScroll(pageIndex)) {
			paintTextPage(context, pageIndex);
		} else if (hasChapter(next)) {
			drawTips(context, TIPS_LOADING);
		} else {
			// At the book's edge the neighbouring page repeats the current one.
			paintTextPage(context, PageIndex.current);
		}
	}

	/** Draws the page's text, the chapter title above it and how far into the chapter it is. */
	private void paintTextPage(ZLPaintContext context, PageIndex pageIndex) {
		ZLTextFixedPosition start = getPageStart(pageIndex);
		if (start == null) {
			return;
		}
		paintText(context, start);
		if (!myForceHideBookMark && !bookmarksOnPage(start).isEmpty()) {
			int right = getContextWidth() - getLeftMargin();
			// A mark at the top right: as wide as the left margin, two thirds of the top margin
			// high.
			context.fillRectangle(right - getLeftMargin(), 0, right, getTopMargin() * 2 / 3, BOOKMARK_COLOR);
		}
		context.setTextSize(getTopMargin() / 3);
		context.setTextColor(getTextColor());
		BookModel model = myReader.Model;
		String title = model != null ? model.Book.getTitle() : null;
		if (title != null) {
			context.drawString(getLeftMargin(), getTopMargin() * 2 / 3, title);
		}
		int length = getReadContentLength();
		if (length > 0) {
			// E.g. offset 250 of a length of 1000 gives "25.0%"; with no length nothing is drawn.
			String progress = String.format("%.1f%%", 100f * getContentOffset(start) / length);
			context.drawString(getContextWidth() - getLeftMargin() - context.getStringWidth(progress),
					getContextHeight() - getBottomMargin() / 3, progress);
		}
	}

	private void drawBackground(ZLPaintContext context) {
		ColorProfile profile = myReader.getColorProfile();
		Bitmap wallpaper = image(profile.WallpaperOption.getValue());
		if (wallpaper != null) {
			ZLPaintContext.FillMode mode = ReadSettings.getFillMode();
			// Stretch when the settings give no fill mode.
			context.clear(wallpaper, mode != null ? mode : ZLPaintContext.FillMode.stretch);
		} else {
			context.clear(profile.BackgroundOption.getValue());
		}
	}

	/** An icon and a line of text in the middle of the page. */
	private void drawTips(ZLPaintContext context, int tips) {
		String text;
		String icon;
		switch (tips) {
			case TIPS_LOADING:
				text = "\u6b63\u5728\u52a0\u8f7d\u2026";
				icon = ReadSettings.getLoadingImage();
				break;
			case TIPS_PAY:
				text = "\u672c\u7ae0\u4e3a\u4ed8\u8d39\u7ae0\u8282\uff0c\u8d2d\u4e70\u540e\u5373\u53ef\u9605\u8bfb";
				icon = ReadSettings.getPayIcon();
				break;
			case TIPS_NO_NET:
				text = "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
				icon = ReadSettings.getNoNetIcon();
				break;
			// Used for TIPS_ERROR: the message given to initErrorInfo, with the no-network icon; a
			// null message draws the icon alone.
			default:
				text = myTipsText;
				icon = ReadSettings.getNoNetIcon();
				break;
		}
		int y = context.getHeight() / 2;
		Bitmap image = image(icon);
		if (image != null) {
			context.drawImage(image, (context.getWidth() - image.getWidth()) / 2, y - image.getHeight() - getTopMargin() / 2);
		}
		if (text != null) {
			context.setTextSize(getTopMargin() / 2);
			context.setTextColor(getTextColor());
			context.drawString((context.getWidth() - context.getStringWidth(text)) / 2, y, text);
		}
	}

	/** The picture from the app's assets, or null when there is none at that path. */
	private Bitmap image(String assetPath) {
		if (TextUtils.isEmpty(assetPath) || myReader.getAppContext() == null) {
			return null;
		}
		if (!myImages.containsKey(assetPath)) {
			Bitmap bitmap = null;
			try {
				InputStream stream = myReader.getAppContext().getAssets().open(assetPath);
				try {
					bitmap = BitmapFactory.decodeStream(stream);
				} finally {
					stream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null is cached too, so a missing or unreadable asset is tried only once.
			myImages.put(assetPath, bitmap);
		}
		return myImages.get(assetPath);
	}
}
