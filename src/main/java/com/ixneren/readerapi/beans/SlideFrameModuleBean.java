package com.ixneren.readerapi.beans;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Gson form of the side menu configuration (app_cfg/sideset.json): rows of module entries.
 */
public class SlideFrameModuleBean {
	/**
	 * error_code is a string, not a number.
	 */
	@Expose
	private String error_code;
	/**
	 * Each inner list is one row of the menu, with its entries in order.
	 */
	@Expose
	private List<List<SlideFrameModuleItem>> data;

	public String getError_code() {
		return error_code;
	}

	public List<List<SlideFrameModuleItem>> getData() {
		return data;
	}
}
