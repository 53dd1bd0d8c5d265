package com.ixneren.readerapi.beans;

import java.util.List;

/**
 * Which chapters show a banner ad: action "1" all, "0" none, "2" the listed chapter ids.
 */
public class ChapterAdInfo {
	/**
	 * action is text, so it compares against "1", "0" and "2", not numbers.
	 */
	private String action;
	/**
	 * The chapter ids are used when action is "2".
	 */
	private List<String> chapters;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public List<String> getChapters() {
		return chapters;
	}

	public void setChapters(List<String> chapters) {
		this.chapters = chapters;
	}
}
