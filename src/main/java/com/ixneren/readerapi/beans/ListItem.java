/*
 * An entry shown in a list, which exposes the name, cover, date, sort value and PinYinHeadChar
 * that callers read.
 */
package com.ixneren.readerapi.beans;

public interface ListItem {
	public String getName();
	public String getCover();
	public long getDate();
	public int getSort();
	public String getPinYinHeadChar();
}
