/*
 * Lets code read a chapter id from any type that implements it, such as LocalNote.
 */
package com.ixneren.readerapi.beans;

public interface ChapterIdHolder {
	public String getChapterId();
}
