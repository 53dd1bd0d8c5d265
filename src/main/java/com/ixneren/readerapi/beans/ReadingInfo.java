/*
 * Mutable holder for a reading snapshot: book name, progress, position text, chapter name and font
 * size. Setters store values as given with no range checks. Until set, progress and fontSize are 0
 * and the strings are null.
 */
package com.ixneren.readerapi.beans;

public class ReadingInfo {
	private String bookName;
	private int progress;
	private String position;
	private String chapterName;
	private int fontSize;

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

}
