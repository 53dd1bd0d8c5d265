/*
 * ORMLite row in t_book_note_load_state, keyed by book id, that holds one loaded flag. The public
 * no-argument constructor lets ORMLite build rows when it reads them.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_book_note_load_state")
public class BookNoteLoadState {

	public BookNoteLoadState(){
	}
	/**
	 * book id
	 */
	@DatabaseField(id = true, canBeNull = false)
	public String bookId;
	
	/**
	 * 是否已加载
	 */
	@DatabaseField
	public boolean isLoaded;
}
