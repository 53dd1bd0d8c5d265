package com.ixneren.readerapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's catalogue as /book/chapterList answers it.
 */
public class VolumeListBean {
	private String ntime;
	private String bookId;
	/**
	 * count is kept as text, not as a number.
	 */
	private String count;
	private int code;
	private int isRed;
	/**
	 * Starts empty rather than null, but setVolumes may replace it with null.
	 */
	private List<Volume> volumes = new ArrayList<Volume>();

	public void setNtime(String ntime) {
		this.ntime = ntime;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getIsRed() {
		return isRed;
	}

	public void setIsRed(int isRed) {
		this.isRed = isRed;
	}

	public List<Volume> getVolumes() {
		return volumes;
	}

	public void setVolumes(List<Volume> volumes) {
		this.volumes = volumes;
	}
}
