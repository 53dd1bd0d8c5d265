package com.ixneren.readerapi.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ChapterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

	/**
	 * The first argument is stored as the chapter title, not as a book id; the tests pass the book
	 * id there.
	 */
	private static ChapterData chapterData(String bookId, String chapterId, byte[] data) {
		ChapterData chapterData = new ChapterData();
		chapterData.setChapterTitle(bookId);
		chapterData.setChapterId(chapterId);
		chapterData.setData(data);
		return chapterData;
	}

	@Test
	public void savedChapterIsDownloadedAndPayPageIsNot() throws Exception {
		assertFalse(Chapter.hasDownload("7", "70"));
		Chapter.saveChapterContent(chapterData("7", "70", "第一章".getBytes("UTF-8")));
		assertTrue(Chapter.hasDownload("7", "70"));
		assertTrue(Chapter.isInBookPath("7", "70"));

		// A pay page has no data, only the pay URL as its file path. Saving it must not count the
		// chapter as downloaded.
		ChapterData payPage = chapterData("7", "71", null);
		payPage.setFilePath("http://zwsc.reader.example/pay");
		Chapter.saveChapterContent(payPage);
		assertFalse(Chapter.hasDownload("7", "71"));
	}

	@Test
	public void bundledChapterIsDownloadedButNotInTheBookPath() {
		// A chapter file name listed under book "8" counts as downloaded even though no file is in
		// the book path. Chapter 81 is not listed, so it stays not downloaded.
		GlobalApp.getApp().addUrlGroups(
				Collections.singletonMap("8", Collections.singletonList(Chapter.getFileName("80"))));
		assertTrue(Chapter.hasDownload("8", "80"));
		assertFalse(Chapter.isInBookPath("8", "80"));
		assertFalse(Chapter.hasDownload("8", "81"));
	}
}
