package org.geometerplus.fbreader.formats.txt;

import android.text.TextUtils;

import com.cysanor.common.utils.LogUtils;
import com.ixneren.readerapi.entity.Chapter;

import java.io.IOException;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.fbreader.formats.NativeFormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.core.util.SystemInfo;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/** Reads local TXT books for MTxtReader, one chapter at a time. */
public class MTxtPlugin extends NativeFormatPlugin {
	public MTxtPlugin(SystemInfo systemInfo) {
		super(systemInfo, "txt");
	}

	/**
	 * Splits the book into chapters and picks the one to open: the file's chapter, else the one
	 * of its start position, else the one reading stopped in last time, else the first.
	 */
	@Override
	public void init(BookReader reader, BookModel model) {
		super.init(reader, model);
		// Expects an MTxtReader; any other reader throws ClassCastException here.
		MTxtReader txtReader = (MTxtReader) reader;
		try {
			txtReader.load();
		} catch (IOException e) {
			// A failed load is only logged, and opening goes on with the chapters as load left
			// them.
			LogUtils.debug("MTxtPlugin", "load: " + e);
		}
		ZLTxtFile file = (ZLTxtFile) txtReader.getStartFile();
		String tag = file.getChapterId();
		if (TextUtils.isEmpty(tag)) {
			ZLTextPosition position = file.getStartPositioin();
			if (position == null) {
				position = model.Book.getStoredPosition();
				// The stored position also becomes the file's start position.
				file.setStartPositioin(position);
			}
			if (position != null) {
				tag = position.getTag();
			}
		}
		// A position's tag is taken as a chapter id.
		Chapter chapter = txtReader.gotoChapterById(tag);
		if (chapter == null) {
			chapter = txtReader.gotoChapterById(null);
		}
		if (chapter != null) {
			file.setChapterId(chapter.getId());
			file.setChapterName(chapter.getName());
			model.Book.setTitle(chapter.getName());
		}
	}

	@Override
	public void readModel(ZLFile file, BookModel model) throws BookReadingException {
		ZLTxtFile txtFile = (ZLTxtFile) file;
		// The file's chapter id picks the text; an id with no chapter throws BookReadingException.
		myBookReader.onCreateTextModelSuccess(new ZLTextModel(file.getPath(), ((MTxtReader) myBookReader).readParagraphs(txtFile.getChapterId())));
	}
}
