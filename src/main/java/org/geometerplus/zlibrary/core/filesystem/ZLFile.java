package org.geometerplus.zlibrary.core.filesystem;

import com.ixneren.readerapi.beans.ShelfItemBook;

import java.io.File;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * A file the reader opens, with the shelf book it belongs to and where reading should start.
 * Two files are equal when their paths are, whatever their kind, so a file rebuilt from a
 * model's id finds the request it answers.
 */
public class ZLFile {
	private final String myPath;
	private ShelfItemBook myShelfBook;
	private ZLTextPosition myStartPosition;

	protected ZLFile(String path) {
		myPath = path;
	}

	public static ZLFile createFileByPath(String path) {
		return new ZLFile(path);
	}

	/** Takes a path or a file: URI. */
	public static ZLFile createFileByUri(String uri) {
		return createFileByPath(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
	}

	public String getPath() {
		return myPath;
	}

	public boolean exists() {
		return new File(getPath()).exists();
	}

	/** The part of the name after the last dot, or "". */
	public String getExtension() {
		String name = new File(getPath()).getName();
		int dot = name.lastIndexOf('.');
		// "a.tar.gz" gives "gz".
		return dot >= 0 ? name.substring(dot + 1) : "";
	}

	/** The shelf book's name, else the file name without its extension. */
	public String getBookName() {
		if (myShelfBook != null && myShelfBook.getName() != null) {
			return myShelfBook.getName();
		}
		String name = new File(getPath()).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0, so a name such as ".txt" stays whole instead of becoming empty.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** A whole-book file has no chapter. */
	public String getChapterName() {
		return null;
	}

	public ShelfItemBook getShelfBook() {
		return myShelfBook;
	}

	public void setShelfBook(ShelfItemBook book) {
		myShelfBook = book;
	}

	public ZLTextPosition getStartPositioin() {
		return myStartPosition;
	}

	public void setStartPositioin(ZLTextPosition position) {
		myStartPosition = position;
	}

	@Override
	public boolean equals(Object o) {
		// Compares getPath() of both sides, so subclasses that build their path compare by the
		// built path. The path must not be null here or in hashCode.
		return o instanceof ZLFile && getPath().equals(((ZLFile) o).getPath());
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}
}
