/*
 * Record holder filled through setters. Only title and subtitle can be read back here; order,
 * name, label and summary have setters only. Each field stays null or 0 until it is set.
 */
package com.ixneren.readerapi.beans;

public class RecordInfo {
	private int order;
	private String name;
	private String title;
	private String subtitle;
	private String label;
	private String summary;
	/**
	 * 
	 * @param order
	 *            排序
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTitle() {
		return title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
