package org.geometerplus.zlibrary.text.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZLTextViewTest {
	/**
	 * Page size in pixels, used for the bitmap, the paint context and the text width the lines
	 * must fit.
	 */
	static final int W = 480, H = 800;

	static class View extends ZLTextView {
		@Override
		public void stopPendingLoadPageData() {
		}
	}

	/** Paints a page and keeps the lines drawn, with the width each takes. */
	static class Recorder extends ZLPaintContext {
		final List<String> lines = new ArrayList<String>();
		final List<Integer> widths = new ArrayList<Integer>();

		Recorder() {
			super(new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)), W, H);
		}

		@Override
		public void drawString(float x, float baseline, String text) {
			lines.add(text);
			widths.add(getStringWidth(text));
		}
	}

	static Recorder paint(ZLTextView view) {
		Recorder r = new Recorder();
		view.paint(r, PageIndex.current);
		return r;
	}

	/**
	 * Repeats the 39-character sample and cuts it to exactly n characters, so n = 150 gives three
	 * whole copies and 33 characters more.
	 */
	static String chinese(int n) {
		String s = "天色渐晚，山路上只剩下他一个人。远处传来钟声，他停下脚步，回头望了望来时的路！";
		StringBuilder b = new StringBuilder();
		while (b.length() < n) {
			b.append(s);
		}
		return b.substring(0, n);
	}

	@Test
	public void chineseAndSpacedParagraphsBreakIntoLinesThatFit() {
		String zh = chinese(150);
		String en = "The quick brown fox jumps over the lazy dog while the reader turns another page of the story.";
		View view = new View();
		view.setModel(new ZLTextModel("zh", Arrays.asList(zh, en)), null);
		Recorder r = paint(view);
		int textWidth = W - 2 * view.getLeftMargin();

		StringBuilder zhLines = new StringBuilder();
		int i = 0;
		for (; zhLines.length() < zh.length(); ++i) {
			assertTrue(r.widths.get(i) <= textWidth);
			// No line may start with a full-width comma, full stop or exclamation mark; these stay
			// with the character before them.
			assertFalse("，。！".indexOf(r.lines.get(i).charAt(0)) >= 0);
			zhLines.append(r.lines.get(i));
		}
		assertTrue(i > 2);
		assertEquals(zh, zhLines.toString());

		// The remaining lines are the English paragraph. Joining them with single spaces must give
		// it back, so each break drops exactly one space.
		List<String> enLines = r.lines.subList(i, r.lines.size());
		assertTrue(enLines.size() > 1);
		StringBuilder words = new StringBuilder();
		for (String line : enLines) {
			assertTrue(r.widths.get(r.lines.indexOf(line)) <= textWidth);
			words.append(words.length() > 0 ? " " : "").append(line);
		}
		assertEquals(en, words.toString());
	}

	static View chapter() {
		List<String> paragraphs = new ArrayList<String>();
		for (int i = 0; i < 40; ++i) {
			// Paragraph i is its number followed by 60 + (i * 7 % 50) characters; for example, i =
			// 9 gives 60 + 13 = 73.
			paragraphs.add(i + chinese(60 + i * 7 % 50));
		}
		View view = new View();
		view.setModel(new ZLTextModel("c1", paragraphs), null);
		return view;
	}

	@Test
	public void pagesForwardToTheEndAndBackToTheFirstLine() {
		View view = chapter();
		String firstLine = paint(view).lines.get(0);
		int forward = 0;
		while (view.canScroll(PageIndex.next)) {
			view.doShiftPage(PageIndex.next);
			paint(view);
			forward++;
		}
		assertTrue(forward > 3);
		int back = 0;
		while (view.canScroll(PageIndex.previous)) {
			view.doShiftPage(PageIndex.previous);
			back++;
		}
		assertTrue(back <= forward);
		assertEquals(firstLine, paint(view).lines.get(0));
		assertEquals(0, view.getReadContentId());
	}

	@Test
	public void pagePositionIsKeptAcrossFontSizeChange() {
		View view = chapter();
		paint(view);
		for (int i = 0; i < 3; ++i) {
			view.doShiftPage(PageIndex.next);
		}
		paint(view);
		int before = view.getReadContentId();
		int size = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
		// The base font size is shared by every view, so the finally block puts it back for the
		// tests that follow.
		ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(size + 8);
		try {
			String first = paint(view).lines.get(0);
			int after = view.getReadContentId();
			// The reading position from before the change must fall inside the new first line.
			assertTrue(after <= before && before < after + first.length());
		} finally {
			ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(size);
		}
	}

	@Test
	public void readingAloudGoesSentenceBySentenceToThePageEnd() throws Exception {
		View view = chapter();
		Recorder r = paint(view);
		StringBuilder page = new StringBuilder();
		for (String line : r.lines) {
			page.append(line);
		}
		StringBuilder read = new StringBuilder(view.startTTS());
		assertEquals("0\u5929\u8272\u6e10\u665a\uff0c\u5c71\u8def\u4e0a\u53ea\u5269\u4e0b\u4ed6\u4e00\u4e2a\u4eba\u3002", read.toString());
		try {
			// This loop ends only through TTSPlayEndException at the page's end, and by then the
			// sentences read must add up to the painted page.
			while (true) {
				String sentence = view.nextTTSSentence();
				assertEquals(sentence, view.getReadingTTSContent());
				read.append(sentence);
			}
		} catch (ZLTextView.TTSPlayEndException e) {
			// the page has been read
		}
		assertEquals(page.toString(), read.toString());
		view.closeTTS();
		assertEquals(null, view.getReadingTTSContent());
	}
}
