package org.geometerplus.fbreader.formats.txt;

import com.ixneren.readerapi.entity.Chapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.BasicChapterReader;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.filesystem.ZLTxtFile;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * A local TXT book (UTF-8, else GBK), read chapter by chapter. The book's id is the path of its
 * file; the file is split into chapters at its heading lines, and a chapter's id is its number
 * from 0. Text before the first heading is a chapter of its own, named after the book.
 */
public class MTxtReader extends BasicChapterReader {
	/** A heading line: 第…章 (节, 回, 卷, 集, 部, 篇) or "Chapter n", with a short title after it. */
	private static final Pattern HEADING = Pattern.compile(
			"\u3000*(\u7b2c[0-9\uff10-\uff19\u96f6\u3007\u4e00\u4e8c\u4e24\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u767e\u5343\u4e07]+[\u7ae0\u8282\u56de\u5377\u96c6\u90e8\u7bc7]|Chapter\\s*\\d+).{0,30}",
			Pattern.CASE_INSENSITIVE);

	private Charset myCharset;
	/** Where each chapter begins in the file, in bytes, then the file's length. */
	private final List<Long> myChapterStarts = new ArrayList<Long>();

	public MTxtReader(FBReaderApp application, ZLFile file) {
		super(application, file);
	}

	/** Reads the book's file, finds its encoding and splits it into chapters. */
	public void load() throws IOException {
		File file = new File(myBookId);
		// The whole file is held in memory for the encoding test and the split.
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			// read may return fewer bytes than asked, so it loops until the buffer is full or the
			// stream ends.
			for (int read = 0; read < bytes.length; ) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		try {
			// A strict decode used only as a test, with its result discarded. Any malformed
			// sequence means GBK.
			Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
			myCharset = Charset.forName("UTF-8");
		} catch (CharacterCodingException e) {
			myCharset = Charset.forName("GBK");
		}
		synchronized (myChapters) {
			myChapters.clear();
			myChapterStarts.clear();
			// A UTF-8 BOM is skipped, so the first chapter's offset starts after it.
			boolean bom = bytes.length >= 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF;
			int lineStart = bom ? 3 : 0;
			// i == length ends a last line that has no newline. Testing the byte '\n' is sound for
			// both charsets, since 0x0A never occurs inside a multibyte character.
			for (int i = lineStart; i <= bytes.length; ++i) {
				if (i == bytes.length || bytes[i] == '\n') {
					// trim also removes "\r", so CRLF files work.
					String line = new String(bytes, lineStart, i - lineStart, myCharset).trim();
					if (HEADING.matcher(line).matches()) {
						addChapter(line, lineStart);
					} else if (myChapters.isEmpty() && !line.isEmpty()) {
						// Starts at the first non-blank line, so blank lines before it belong to
						// no chapter.
						addChapter(myBookName, lineStart);
					}
					lineStart = i + 1;
				}
			}
			if (myChapters.isEmpty()) {
				// A file of only blank lines still gets one, empty, chapter.
				addChapter(myBookName, 0);
			}
			// Headings at bytes 0 and 120 of a 300-byte file give [0, 120, 300]; chapter i spans
			// starts[i] to starts[i+1].
			myChapterStarts.add((long) bytes.length);
		}
	}

	private void addChapter(String name, long start) {
		Chapter chapter = new Chapter();
		// Ids are list positions, so "0" is the first chapter; readParagraphs parses them back.
		chapter.setId(String.valueOf(myChapters.size()));
		chapter.setName(name);
		chapter.setBookId(myBookId);
		myChapters.add(chapter);
		myChapterStarts.add(start);
	}

	/** The chapter's lines that are not blank, as its paragraphs (the heading first). */
	List<String> readParagraphs(String chapterId) throws BookReadingException {
		int index;
		long start;
		long end;
		synchronized (myChapters) {
			try {
				// A non-numeric id becomes -1 and fails the range check.
				index = Integer.parseInt(chapterId);
			} catch (NumberFormatException e) {
				index = -1;
			}
			if (index < 0 || index >= myChapters.size()) {
				throw new BookReadingException("\u7ae0\u8282\u4e0d\u5b58\u5728\uff01");
			}
			start = myChapterStarts.get(index);
			end = myChapterStarts.get(index + 1);
		}
		// Each start is a line start, so decoding a chapter alone never cuts a character.
		byte[] bytes = new byte[(int) (end - start)];
		try {
			RandomAccessFile file = new RandomAccessFile(myBookId, "r");
			try {
				file.seek(start);
				file.readFully(bytes);
			} finally {
				file.close();
			}
		} catch (IOException e) {
			throw new BookReadingException(e.getMessage());
		}
		List<String> paragraphs = new ArrayList<String>();
		// trim also drops the "\r" of CRLF lines.
		for (String line : new String(bytes, myCharset).split("\n")) {
			line = line.trim();
			if (!line.isEmpty()) {
				paragraphs.add(line);
			}
		}
		return paragraphs;
	}

	@Override
	protected ZLFile createZLFile(String bookId, String bookName, String chapterId, String chapterName) {
		return new ZLTxtFile(bookId, bookName, chapterId, chapterName);
	}

	@Override
	public void gotoChapter(Chapter chapter, ZLTextPosition position) {
		gotoChapter(createZLFile(myBookId, myBookName, chapter.getId(), chapter.getName()), position);
	}

	/** The chapter becomes the one being read, then its text is shown. */
	@Override
	public void gotoChapter(ZLFile file, ZLTextPosition position) {
		// The reader's current chapter is set before the base class shows the file.
		gotoChapterById(((ZLTxtFile) file).getChapterId());
		super.gotoChapter(file, position);
	}

	@Override
	public void destory() {
	}
}
