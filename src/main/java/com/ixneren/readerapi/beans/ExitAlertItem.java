package com.ixneren.readerapi.beans;

/**
 * The reminder shown when the user leaves the app: text, a link in the text, and the ok button's
 * label and link.
 */
public class ExitAlertItem {
	/**
	 * Every field is text, type included.
	 */
	private String title;
	private String content;
	private String contentUrl;
	private String okTxt;
	private String rurl;
	private String type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getOkTxt() {
		return okTxt;
	}

	public void setOkTxt(String okTxt) {
		this.okTxt = okTxt;
	}

	public String getRurl() {
		return rurl;
	}

	public void setRurl(String rurl) {
		this.rurl = rurl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
