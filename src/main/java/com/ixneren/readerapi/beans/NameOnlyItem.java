/*
 * A ListItem that carries only a name: cover and PinYinHeadChar are null, sort is 0, and the date
 * is Long.MAX_VALUE - 1, above any ordinary millisecond timestamp.
 */
package com.ixneren.readerapi.beans;

public class NameOnlyItem implements ListItem {
	private String name;
	public NameOnlyItem(String name) {
		this.name = name;
	}
	@Override
	public String getCover() {
		return null;
	}

	@Override
	public long getDate() {
		return Long.MAX_VALUE - 1;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPinYinHeadChar() {
		return null;
	}

	@Override
	public int getSort() {
		return 0;
	}

}
