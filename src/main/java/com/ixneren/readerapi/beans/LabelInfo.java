package com.ixneren.readerapi.beans;

/**
 * Title, subtitle and link for a label entry, or a listed book's id, name and author, held in
 * public fields.
 */
public class LabelInfo {
	public String title;
	public String subtitle;
	public String url;
	public String bookId;
	public String bookName;
	public String author;
}
