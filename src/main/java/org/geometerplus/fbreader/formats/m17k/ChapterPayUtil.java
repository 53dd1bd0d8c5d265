package org.geometerplus.fbreader.formats.m17k;

import android.content.Context;

import com.ixneren.readerapi.entity.Chapter;

/** Whether a chapter of an online book can be read without buying or fetching it. */
public class ChapterPayUtil {
	/**
	 * True only when the chapter's text is stored locally for this book.
	 */
	public static boolean isDownload(Context context, String bookId, Chapter chapter) {
		return Chapter.hasDownload(bookId, chapter.getId());
	}
}
