package org.geometerplus.zlibrary.text.view;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * Lays a text model out in lines and pages and draws them. Lines are broken at any character,
 * except that a Latin word is kept whole and a closing punctuation mark never starts a line. The
 * current page is kept as the position of its first character, so it survives a new font size or
 * page size: the page then starts at the line holding that character.
 */
public abstract class ZLTextView {
	/** Reading aloud has passed the last sentence of the page. */
	public static class TTSPlayEndException extends Exception {
	}

	/**
	 * Characters that end a sentence when reading aloud.
	 */
	private static final String SENTENCE_ENDS = "\u3002\uff01\uff1f!?\uff1b;\u2026";
	/**
	 * Characters that may not begin a line. breakLines moves them down together with the char
	 * before them.
	 */
	private static final String CLOSING_MARKS = "\uff0c\u3002\u3001\uff1b\uff1a\uff1f\uff01\uff09\u300b\u300d\u300f\u201d\u2019,.;:?!)";
	/**
	 * Characters kept in a sentence when they follow its end mark.
	 */
	private static final String TRAILING_QUOTES = "\u201d\u2019\u300d\u300f\uff09)\"'";
	private static final ZLColor TTS_COLOR = new ZLColor(0xF6E08E);

	protected ZLTextModel myModel;
	protected Runnable myOnShiftChapterListener;

	/**
	 * The system density, so margins and font size scale with the screen: at density 2 the top
	 * margin is 72 px.
	 */
	private final float myDensity = Resources.getSystem().getDisplayMetrics().density;
	/**
	 * Has no canvas; it only measures char widths for line breaking.
	 */
	private final ZLPaintContext myMeasurer = new ZLPaintContext(null, 0, 0);
	private int myWidth;
	private int myHeight;
	private int myFontSize;
	/**
	 * Keyed by paragraph index and filled lazily by lineStarts. Both maps hold only for the
	 * current model, width and font size, and are always cleared together.
	 */
	private final HashMap<Integer, int[]> myLineStarts = new HashMap<Integer, int[]>();
	/**
	 * The char widths of a paragraph, filled together with its line starts. sum and the hit tests
	 * read them, so lineStarts(p) must have run first.
	 */
	private final HashMap<Integer, float[]> myCharWidths = new HashMap<Integer, float[]>();
	/** First character of the current page; snapped to a line start before use. */
	private ZLTextFixedPosition myStart;
	/** The page to show is the last one; myStart is found when the layout is known. */
	private boolean myToLastPage;
	/** The sentence being read aloud: paragraph, first char, end char (exclusive). */
	private int[] myTTS;
	private ZLTextSelection mySelection;
	private ZLTextFixedPosition mySelectionAnchor;

	/** A line of the layout: paragraph and line number in it. */
	private static final class Line {
		final int P;
		final int L;

		Line(int p, int l) {
			P = p;
			L = l;
		}
	}

	/** A line placed on a page: its chars [Start, End) and its top. */
	private static final class PageLine {
		final int P;
		final int L;
		final int Start;
		final int End;
		final int Top;

		PageLine(int p, int l, int start, int end, int top) {
			P = p;
			L = l;
			Start = start;
			End = end;
			Top = top;
		}
	}

	public synchronized ZLTextModel getModel() {
		return myModel;
	}

	/**
	 * Shows the model from the page holding the start position, or from its beginning when the
	 * start is null. A null model shows nothing.
	 */
	public synchronized void setModel(ZLTextModel model, ZLTextPosition start) {
		myModel = model;
		clearCaches();
		// A new model drops reading aloud and the selection, because their indexes refer to the
		// old text.
		myTTS = null;
		mySelection = null;
		myToLastPage = false;
		// Only paragraph and element are kept; the char index is dropped, one element being one
		// character.
		myStart = start != null ? new ZLTextFixedPosition(start.getParagraphIndex(), start.getElementIndex(), 0) : new ZLTextFixedPosition(0, 0, 0);
	}

	/** Forgets the layout; it is made again, for the current font and page size, when needed. */
	public synchronized void clearCaches() {
		myLineStarts.clear();
		myCharWidths.clear();
	}

	public abstract void stopPendingLoadPageData();

	/** Runs once, after the view next moves into another chapter. */
	public synchronized void setOnShiftChapterListener(Runnable listener) {
		myOnShiftChapterListener = listener;
	}

	public int getTopMargin() {
		return (int) (36 * myDensity);
	}

	public int getBottomMargin() {
		return (int) (30 * myDensity);
	}

	protected int getLeftMargin() {
		return (int) (16 * myDensity);
	}

	public synchronized int getContextHeight() {
		return myHeight;
	}

	public synchronized int getTextAreaHeight() {
		return myHeight - getTopMargin() - getBottomMargin();
	}

	protected synchronized int getContextWidth() {
		return myWidth;
	}

	private int getTextWidth() {
		// The left margin is applied on both sides.
		return myWidth - 2 * getLeftMargin();
	}

	private int lineHeight() {
		return myFontSize * 3 / 2;
	}

	private int paragraphSpace() {
		return myFontSize / 2;
	}

	protected ZLColor getTextColor() {
		return new ZLColor(0);
	}

	/**
	 * Takes the font size from the base style and the page size; a change of either drops the
	 * layout. Returns false when there is nothing to lay out.
	 */
	private boolean prepare() {
		// The option value is scaled by density and rounded: 18 at density 1.5 gives 27 px.
		int fontSize = Math.round(ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue() * myDensity);
		if (fontSize != myFontSize) {
			myFontSize = fontSize;
			myMeasurer.setTextSize(fontSize);
			// Widths and line breaks depend on the font size, so the layout is dropped.
			clearCaches();
		}
		// Checked after the font size, so a font change drops the layout even while nothing is
		// shown.
		if (myModel == null || getTextWidth() <= 0 || myStart == null) {
			return false;
		}
		if (myModel.getParagraphsNumber() == 0) {
			return false;
		}
		if (myToLastPage) {
			myToLastPage = false;
			// Counts back from a line past the last paragraph, that is, from the very end of the
			// text. There is at least one line, so this is never null.
			myStart = position(pageBefore(new Line(myModel.getParagraphsNumber(), 0)));
		}
		// Snaps the start to the first char of its line, so a page always begins at a line start,
		// for example after a font change.
		myStart = position(lineOf(myStart));
		return true;
	}

	/** Shows the last page of the model. */
	protected synchronized void gotoLastPage() {
		// Deferred, because the last page depends on a layout that is known only in prepare().
		myToLastPage = true;
	}

	protected synchronized void setSize(int width, int height) {
		if (width != myWidth || height != myHeight) {
			if (width != myWidth) {
				// Only the width changes line breaks. A new height only changes how many lines fit
				// on a page, so the layout is kept.
				clearCaches();
			}
			myWidth = width;
			myHeight = height;
		}
	}

	private int[] lineStarts(int p) {
		int[] starts = myLineStarts.get(p);
		if (starts == null) {
			String text = myModel.getParagraphText(p);
			float[] widths = new float[text.length()];
			myMeasurer.getCharWidths(text, widths);
			starts = breakLines(text, widths, getTextWidth());
			myCharWidths.put(p, widths);
			myLineStarts.put(p, starts);
		}
		return starts;
	}

	private static boolean isWordChar(char c) {
		// Characters from U+2E80 up, which include the CJK blocks, are not word chars, so lines
		// may break between them anywhere.
		return c < '\u2e80' && Character.isLetterOrDigit(c);
	}

	/**
	 * Returns the first char of every line, then the text length. A line holds at least one char.
	 */
	private static int[] breakLines(String text, float[] widths, int maxWidth) {
		ArrayList<Integer> starts = new ArrayList<Integer>();
		int len = text.length();
		int pos = 0;
		// "ab cd" with room for 4 chars gives {0, 3, 5}: lines "ab " and "cd". An empty text gives
		// {0, 0}, one empty line.
		do {
			starts.add(pos);
			float width = 0;
			int i = pos;
			// i == pos lets a char wider than the line still take a line of its own, so pos always
			// advances.
			while (i < len && (i == pos || width + widths[i] <= maxWidth)) {
				width += widths[i++];
			}
			if (i < len) {
				// a closing mark goes to the next line together with the char before it
				while (i - 1 > pos && CLOSING_MARKS.indexOf(text.charAt(i)) >= 0) {
					// i - 1 > pos keeps at least one char on this line.
					i--;
				}
				// a Latin word is broken only when it is longer than the line
				if (isWordChar(text.charAt(i - 1)) && isWordChar(text.charAt(i))) {
					int j = i;
					// Backs up to just after the last space on the line.
					while (j > pos && text.charAt(j - 1) != ' ') {
						j--;
					}
					// j == pos means there is no space on the line; the word is longer than the
					// line and is broken where it stands.
					if (j > pos) {
						i = j;
					}
				}
				// Spaces after a break stay at the end of this line rather than starting the next;
				// paintText leaves them undrawn.
				while (i < len && text.charAt(i) == ' ') {
					i++;
				}
			}
			pos = i;
		} while (pos < len);
		// Line L covers [starts[L], starts[L + 1]), so a paragraph has starts.length - 1 lines.
		starts.add(len);
		int[] result = new int[starts.size()];
		for (int k = 0; k < result.length; ++k) {
			result[k] = starts.get(k);
		}
		return result;
	}

	private Line lineOf(ZLTextPosition position) {
		int count = myModel.getParagraphsNumber();
		int p = position.getParagraphIndex();
		int c = position.getElementIndex();
		// A position past the last paragraph maps to the last line of the text; one before the
		// first maps to the first line.
		if (p >= count) {
			p = count - 1;
			c = Integer.MAX_VALUE;
		} else if (p < 0) {
			p = 0;
			c = 0;
		}
		int[] starts = lineStarts(p);
		int l = starts.length - 2;
		while (l > 0 && starts[l] > c) {
			l--;
		}
		return new Line(p, l);
	}

	private ZLTextFixedPosition position(Line line) {
		return new ZLTextFixedPosition(line.P, lineStarts(line.P)[line.L], 0);
	}

	private Line nextLine(Line line) {
		if (line.L + 1 < lineStarts(line.P).length - 1) {
			return new Line(line.P, line.L + 1);
		}
		// Null after the last line of the text.
		return line.P + 1 < myModel.getParagraphsNumber() ? new Line(line.P + 1, 0) : null;
	}

	private Line previousLine(Line line) {
		if (line.L > 0) {
			return new Line(line.P, line.L - 1);
		}
		// length - 2 is the last line of a paragraph, because the final entry is the text length.
		return line.P > 0 ? new Line(line.P - 1, lineStarts(line.P - 1).length - 2) : null;
	}

	/** The lines of the page that begins with the given line, with their tops. */
	private List<PageLine> layoutPage(Line first) {
		List<PageLine> lines = new ArrayList<PageLine>();
		int y = 0;
		int height = getTextAreaHeight();
		for (Line line = first; line != null; line = nextLine(line)) {
			// The first line of a page gets no paragraph space, even when it begins a paragraph.
			int h = lineHeight() + (!lines.isEmpty() && line.L == 0 ? paragraphSpace() : 0);
			// The first line is always placed, so a page is never empty even when the text area is
			// shorter than a line; pageEnd relies on that.
			if (y + h > height && !lines.isEmpty()) {
				break;
			}
			y += h;
			int[] starts = lineStarts(line.P);
			// Top is in view coordinates: with a 54 px top margin and 30 px lines, the first two
			// lines of a paragraph have tops 54 and 84.
			lines.add(new PageLine(line.P, line.L, starts[line.L], starts[line.L + 1], getTopMargin() + y - lineHeight()));
		}
		return lines;
	}

	/** The first line after the page that begins with the given line, or null at the end. */
	private Line pageEnd(Line first) {
		List<PageLine> lines = layoutPage(first);
		PageLine last = lines.get(lines.size() - 1);
		return nextLine(new Line(last.P, last.L));
	}

	/**
	 * The first line of the page that ends right before the given line: as many lines as fit,
	 * counted backwards. Null when the given line is the first of the text.
	 */
	private Line pageBefore(Line first) {
		int height = getTextAreaHeight();
		int y = 0;
		Line start = null;
		for (Line line = previousLine(first); line != null; line = previousLine(line)) {
			// Charges the paragraph space of the line below when it begins a paragraph. The
			// topmost line's own space is left out, as layoutPage leaves out the first line's.
			int h = lineHeight() + (start != null && start.L == 0 ? paragraphSpace() : 0);
			// At least one line is always taken.
			if (y + h > height && start != null) {
				break;
			}
			y += h;
			start = line;
		}
		return start;
	}

	/** The first character after the page that begins at the position, or null at the end. */
	protected synchronized ZLTextFixedPosition getPageEnd(ZLTextPosition start) {
		if (!prepare()) {
			return null;
		}
		Line end = pageEnd(lineOf(start));
		return end != null ? position(end) : null;
	}

	/** The first character of the page at the given index, or null when there is none. */
	protected synchronized ZLTextFixedPosition getPageStart(PageIndex index) {
		if (!prepare()) {
			return null;
		}
		Line current = lineOf(myStart);
		switch (index) {
			case next:
				Line end = pageEnd(current);
				return end != null ? position(end) : null;
			case previous:
				Line before = pageBefore(current);
				return before != null ? position(before) : null;
			default:
				return myStart;
		}
	}

	public synchronized boolean canScroll(PageIndex index) {
		// A view with nothing to lay out cannot scroll either way.
		return getPageStart(index) != null;
	}

	/** Moves to the next or previous page of the model, when there is one. */
	public synchronized void doShiftPage(PageIndex index) {
		ZLTextFixedPosition start = getPageStart(index);
		if (start != null) {
			myStart = start;
		}
	}

	public synchronized void paint(ZLPaintContext context, PageIndex pageIndex) {
		// The paint context's size becomes the page size, so painting at a new width lays the text
		// out again.
		setSize(context.getWidth(), context.getHeight());
		ZLTextFixedPosition start = getPageStart(pageIndex);
		if (start != null) {
			paintText(context, start);
		}
	}

	/** Draws the text of the page that begins at the given position. */
	protected synchronized void paintText(ZLPaintContext context, ZLTextPosition start) {
		if (!prepare()) {
			return;
		}
		context.setTextSize(myFontSize);
		context.setTextColor(getTextColor());
		int descent = context.getDescent();
		List<ZLTextSelection> notes = getNoteSelections();
		for (PageLine line : layoutPage(lineOf(start))) {
			String text = myModel.getParagraphText(line.P);
			int end = line.End;
			// Trailing spaces that breakLines left on the line are not drawn.
			while (end > line.Start && text.charAt(end - 1) == ' ') {
				end--;
			}
			// Highlights are filled before the string is drawn, so the text stays on top. The
			// selection's last char is included, hence ElementIndex + 1.
			if (mySelection != null) {
				highlight(context, line, mySelection.getFirst(), mySelection.getLast().ElementIndex + 1, mySelection.getLast().ParagraphIndex, mySelection.getStyleColor());
			}
			if (myTTS != null) {
				highlight(context, line, new ZLTextFixedPosition(myTTS[0], myTTS[1], 0), myTTS[2], myTTS[0], TTS_COLOR);
			}
			// Notes are a band at the bottom of the line, at least 2 px high: a 30 px font gives 3
			// px.
			for (ZLTextSelection note : notes) {
				highlight(context, line, note.getFirst(), note.getLast().ElementIndex + 1, note.getLast().ParagraphIndex, note.getStyleColor(),
						line.Top + lineHeight() - Math.max(2, myFontSize / 10));
			}
			int baseline = line.Top + lineHeight() - (lineHeight() - myFontSize) / 2 - descent;
			context.drawString(getLeftMargin(), baseline, text.substring(line.Start, end));
		}
	}

	/** Fills behind the chars of the line that lie from the first position to (lastPara, endChar). */
	private void highlight(ZLPaintContext context, PageLine line, ZLTextFixedPosition first, int endChar, int lastPara, ZLColor color) {
		highlight(context, line, first, endChar, lastPara, color, line.Top);
	}

	/** The same, filling only from the given top down to the bottom of the line. */
	private void highlight(ZLPaintContext context, PageLine line, ZLTextFixedPosition first, int endChar, int lastPara, ZLColor color, int top) {
		if (line.P < first.ParagraphIndex || line.P > lastPara) {
			return;
		}
		// Clips the range to the line's chars [Start, End).
		int from = line.P == first.ParagraphIndex ? Math.max(line.Start, first.ElementIndex) : line.Start;
		int to = line.P == lastPara ? Math.min(line.End, endChar) : line.End;
		if (from >= to) {
			return;
		}
		// Uses the widths cached for the paragraph, which layoutPage has filled through
		// lineStarts.
		float x = getLeftMargin() + sum(line.P, line.Start, from);
		context.fillRectangle((int) x, top, (int) (x + sum(line.P, from, to)), line.Top + lineHeight(), color);
	}

	private float sum(int p, int from, int to) {
		// Null unless lineStarts(p) has run since the last clearCaches.
		float[] widths = myCharWidths.get(p);
		float total = 0;
		for (int i = from; i < to; ++i) {
			total += widths[i];
		}
		return total;
	}

	public synchronized ZLTextWordCursor getStartCursor() {
		if (!prepare()) {
			// Without a layout this is the unsnapped start, or null when there is no model.
			return myModel != null && myStart != null ? new ZLTextWordCursor(myStart) : null;
		}
		return new ZLTextWordCursor(myStart);
	}

	public synchronized void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		// Snapped to a line start at the next prepare().
		myStart = new ZLTextFixedPosition(paragraphIndex, elementIndex, charIndex);
		myToLastPage = false;
	}

	public synchronized void gotoPosition(ZLTextPosition position) {
		gotoPosition(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
	}

	/**
	 * Goes to the page holding the character with the given offset from the start of the text, as
	 * getReadContentId counts it.
	 */
	public synchronized void gotoPositionByElementId(int elementId, boolean exact) {
		if (myModel == null) {
			return;
		}
		int offset = 0;
		int p = 0;
		// Stops at the last paragraph, so an offset past the text lands there and lineOf clamps it
		// to the last line. With paragraphs 5 and 7 long, id 8 gives paragraph 1, element 3.
		for (; p < myModel.getParagraphsNumber() - 1; ++p) {
			int length = myModel.getParagraphText(p).length();
			if (offset + length > elementId) {
				break;
			}
			offset += length;
		}
		gotoPosition(p, Math.max(0, elementId - offset), 0);
	}

	/** Offset of the first character of the current page from the start of the text. */
	public synchronized int getReadContentId() {
		// 0 when there is nothing to lay out.
		return prepare() ? getContentOffset(myStart) : 0;
	}

	/** Offset of the position's character from the start of the text. */
	protected synchronized int getContentOffset(ZLTextPosition position) {
		// The inverse of gotoPositionByElementId: (1, 3) after a first paragraph 5 long gives 8.
		int offset = position.getElementIndex();
		for (int p = 0; p < position.getParagraphIndex(); ++p) {
			offset += myModel.getParagraphText(p).length();
		}
		return offset;
	}

	/** Number of characters in the text. */
	public synchronized int getReadContentLength() {
		int length = 0;
		if (myModel != null) {
			for (int p = 0; p < myModel.getParagraphsNumber(); ++p) {
				length += myModel.getParagraphText(p).length();
			}
		}
		return length;
	}

	/** The lines of the current page; empty when there is nothing to show. */
	private List<PageLine> currentPage() {
		return prepare() ? layoutPage(lineOf(myStart)) : new ArrayList<PageLine>();
	}

	/** Starts reading aloud from the first sentence of the current page. */
	public synchronized String startTTS() throws TTSPlayEndException {
		List<PageLine> page = currentPage();
		if (page.isEmpty()) {
			throw new TTSPlayEndException();
		}
		return readSentence(page, page.get(0).P, page.get(0).Start);
	}

	public synchronized String nextTTSSentence() throws TTSPlayEndException {
		if (myTTS == null) {
			return startTTS();
		}
		// Continues from the end of the last sentence. If that lies before the current page,
		// readSentence starts at the page's first line.
		return readSentence(currentPage(), myTTS[0], myTTS[2]);
	}

	/** The sentence being read, when it begins on the current page; otherwise null. */
	public synchronized String getReadingTTSContent() {
		if (myTTS != null) {
			for (PageLine line : currentPage()) {
				// The sentence's first char must lie on one of the page's lines; an empty line
				// still counts one char wide.
				if (line.P == myTTS[0] && line.Start <= myTTS[1] && myTTS[1] < Math.max(line.End, line.Start + 1)) {
					return myModel.getParagraphText(myTTS[0]).substring(myTTS[1], myTTS[2]).trim();
				}
			}
		}
		return null;
	}

	public synchronized void closeTTS() {
		myTTS = null;
	}

	/**
	 * Finds the first non-blank sentence that begins at or after (p, from) on the page. A
	 * sentence ends after its closing mark and any quotes that follow, or where the paragraph's
	 * part on this page ends.
	 */
	private String readSentence(List<PageLine> page, int p, int from) throws TTSPlayEndException {
		for (int i = 0; i < page.size(); ) {
			PageLine line = page.get(i);
			int limit = line.End;
			int first = line.Start;
			int j = i + 1;
			// Joins the page's consecutive lines of one paragraph. limit is the end of its last
			// line on the page, so a sentence is cut at the page end.
			for (; j < page.size() && page.get(j).P == line.P; ++j) {
				limit = page.get(j).End;
			}
			i = j;
			if (line.P < p) {
				continue;
			}
			if (line.P > p) {
				p = line.P;
				from = first;
			}
			String text = myModel.getParagraphText(p);
			from = Math.max(from, first);
			while (from < limit) {
				int end = from;
				while (end < limit) {
					char c = text.charAt(end++);
					if (SENTENCE_ENDS.indexOf(c) >= 0) {
						// Several end marks in a row, and the quotes after them, stay with the
						// sentence.
						while (end < limit && (SENTENCE_ENDS.indexOf(text.charAt(end)) >= 0 || TRAILING_QUOTES.indexOf(text.charAt(end)) >= 0)) {
							end++;
						}
						break;
					}
				}
				String sentence = text.substring(from, end).trim();
				// Blank runs are skipped. myTTS keeps the untrimmed range, so the next search
				// starts at end.
				if (!sentence.isEmpty()) {
					myTTS = new int[] { p, from, end };
					return sentence;
				}
				from = end;
			}
		}
		// No non-blank sentence remains on this page.
		throw new TTSPlayEndException();
	}

	/** The character of the current page under the point, or the nearest one. */
	private ZLTextFixedPosition positionAt(int x, int y) {
		List<PageLine> page = currentPage();
		if (page.isEmpty()) {
			return null;
		}
		PageLine line = page.get(0);
		for (PageLine l : page) {
			// Takes the last line whose top is at or above y: a point above the page picks the
			// first line, one below it the last.
			if (l.Top <= y) {
				line = l;
			}
		}
		float[] widths = myCharWidths.get(line.P);
		float left = getLeftMargin();
		int i = line.Start;
		// Stops at End - 1, so a point past the end of the line picks its last char.
		while (i < line.End - 1 && left + widths[i] <= x) {
			left += widths[i++];
		}
		return new ZLTextFixedPosition(line.P, i, 0);
	}

	/** The character drawn at the point on the current page, or null when there is none. */
	protected synchronized ZLTextFixedPosition charAt(int x, int y) {
		for (PageLine line : currentPage()) {
			// Unlike positionAt, a point in a margin or outside every line gives null.
			if (y >= line.Top && y < line.Top + lineHeight()) {
				float[] widths = myCharWidths.get(line.P);
				float left = getLeftMargin();
				for (int i = line.Start; i < line.End; ++i) {
					if (x >= left && x < left + widths[i]) {
						return new ZLTextFixedPosition(line.P, i, 0);
					}
					left += widths[i];
				}
			}
		}
		return null;
	}

	/** Starts a selection at the character under the point. */
	public synchronized void initSelection(int x, int y) {
		mySelectionAnchor = positionAt(x, y);
		// The anchor stays fixed; extendSelection puts the two ends in order through set.
		mySelection = mySelectionAnchor != null ? new ZLTextSelection(mySelectionAnchor, mySelectionAnchor) : null;
	}

	/** Moves the loose end of the selection to the character under the point. */
	public synchronized void extendSelection(int x, int y) {
		ZLTextFixedPosition position = positionAt(x, y);
		if (mySelection != null && position != null) {
			mySelection.set(mySelectionAnchor, position);
		}
	}

	public synchronized void clearSelection() {
		mySelection = null;
	}

	public synchronized ZLTextSelection getEditSelection() {
		return mySelection;
	}

	/** The selected text, its paragraphs joined by line breaks; null without a selection. */
	public synchronized String getSelectedText() {
		if (mySelection == null) {
			return null;
		}
		ZLTextFixedPosition first = mySelection.getFirst();
		ZLTextFixedPosition last = mySelection.getLast();
		StringBuilder text = new StringBuilder();
		for (int p = first.ParagraphIndex; p <= last.ParagraphIndex; ++p) {
			String paragraph = myModel.getParagraphText(p);
			int from = p == first.ParagraphIndex ? first.ElementIndex : 0;
			// The last char is included. A selection from (0,2) to (1,1) over "abcd" and "xyz"
			// gives "cd\nxy".
			int to = p == last.ParagraphIndex ? Math.min(last.ElementIndex + 1, paragraph.length()) : paragraph.length();
			if (p > first.ParagraphIndex) {
				text.append('\n');
			}
			text.append(paragraph, from, to);
		}
		return text.toString();
	}

	/** The notes to draw underlined on the pages. */
	protected List<ZLTextSelection> getNoteSelections() {
		return Collections.emptyList();
	}

	/** The bookmarks that lie on the current page. */
	public List<Bookmark> getBookmarksInCurPage() {
		return Collections.emptyList();
	}

	/** Top of the first selected line on the page (the page top if it begins before the page). */
	public synchronized int getSelectionStartY() {
		List<PageLine> page = currentPage();
		if (mySelection != null) {
			for (PageLine line : page) {
				// The first line whose end comes after the selection's first char. Without one, or
				// without a selection, the top margin is returned.
				if (new ZLTextFixedPosition(line.P, line.End, 0).compareTo(mySelection.getFirst()) > 0) {
					return line.Top;
				}
			}
		}
		return getTopMargin();
	}

	/** Bottom of the last selected line on the page (the page bottom if it ends after the page). */
	public synchronized int getSelectionEndY() {
		List<PageLine> page = currentPage();
		int y = getTopMargin();
		for (PageLine line : page) {
			// Keeps the bottom of the last line starting at or before the selection's last char.
			// Without a selection the top margin is returned.
			if (mySelection != null && new ZLTextFixedPosition(line.P, line.Start, 0).compareTo(mySelection.getLast()) <= 0) {
				y = line.Top + lineHeight();
			}
		}
		return y;
	}
}
