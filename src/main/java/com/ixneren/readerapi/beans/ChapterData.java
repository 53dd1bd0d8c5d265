/*
 * Mutable holder for one chapter's id, title, file path and raw byte content, which callers fill
 * and read through plain setters and getters.
 */
package com.ixneren.readerapi.beans;

public class ChapterData {
	private String chapterId;
	private String chapterTitle;
	private String filePath;
	/**
	 * The byte array is stored and returned by reference, so a caller who changes it also changes
	 * what later getData calls return.
	 */
	private byte[] data;
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public String getChapterId() {
		return chapterId;
	}
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}
	public String getChapterTitle() {
		return chapterTitle;
	}
	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	
}
