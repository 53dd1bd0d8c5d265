package com.ixneren.readerapi.beans;

/**
 * Title, subtitle and link for a label entry, held in public fields.
 */
public class LabelInfo {
	public String title;
	public String subtitle;
	public String url;
}
