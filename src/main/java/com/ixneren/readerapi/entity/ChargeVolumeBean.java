package com.ixneren.readerapi.entity;

import com.google.gson.annotations.Expose;

/**
 * Gson form of /book/payedChatper: the catalogue time and the rows of chapters the user may
 * download, each row starting with the chapter id.
 */
public class ChargeVolumeBean {
	@Expose
	private String ntime;
	/**
	 * Boxed Long, so an element can be null. row[0] is the chapter id.
	 */
	@Expose
	private Long[][] chapters;

	public String getNtime() {
		return ntime;
	}

	public Long[][] getChapters() {
		return chapters;
	}
}
