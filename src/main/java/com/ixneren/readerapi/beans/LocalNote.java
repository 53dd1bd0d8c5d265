/*
 * ORMLite entity for t_read_local_notes with one row per note, keyed by note_Id. Each row stores
 * the selected text, its book and chapter, timestamps, line colour, and the paragraph and element
 * indices of the selection's leftmost and rightmost regions. create builds a note from a
 * ZLTextSelection and copies its id, colour and both end regions. The no-argument constructor
 * serves ORMLite, which then fills the fields from the row. Notes compare equal by note_Id, and
 * getChapterId exposes the chapter through ChapterIdHolder.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.geometerplus.zlibrary.text.view.ZLTextRegion;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;

@DatabaseTable(tableName = "t_read_local_notes")
public class LocalNote implements ChapterIdHolder {
	/**
	 * 所属书籍id
	 */
	@DatabaseField(canBeNull = false)
	public String bookId = "";
	/**
	 * 章节id
	 */
	@DatabaseField(canBeNull = false)
	public String chapterId = "";
	/**
	 * 笔记id
	 */
	@DatabaseField(canBeNull = false,id=true)
	public String note_Id = "";
	/**
	 * 选中的内容
	 */
	@DatabaseField(canBeNull = false)
	public String bookContent = "";
	/**
	 * 章节名称
	 */
	@DatabaseField
	public String title = "";
	/**
	 * 书籍名称
	 */
	@DatabaseField
	public String bookName = "";
	/**
	 * 创建时间
	 */
	@DatabaseField
	public long createDate;
	/**
	 * 修改时间
	 */
	@DatabaseField
	public long lastUpateDate;
	
	/**
	 * 划线的颜色
	 */
	@DatabaseField
	public int mStyleColor;
	
	/**
	 * 选区最左端的段落索引
	 */
	@DatabaseField
	public int mostLeftPositionParaghIdx;
	
	/**
	 * 选区最左端的开始元素idx
	 */
	@DatabaseField
	public int mostLeftPositionStartElementIdx;
	
	/**
	 * 选区最左端的结束元素idx
	 */
	@DatabaseField
	public int mostLeftPositionEndElementIdx;
	
	
	/**
	 * 选区最右端的段落索引
	 */
	@DatabaseField
	public int mostRightPositionParaghIdx;
	
	/**
	 * 选区最右端的开始元素idx
	 */
	@DatabaseField
	public int mostRightPositionStartElementIdx;
	
	/**
	 * 选区最右端的结束元素idx
	 */
	@DatabaseField
	public int mostRightPositionEndElementIdx;

	
	/**
	 * Generates an id of "l" plus the current milliseconds, so 1234 gives "l1234"; two notes
	 * created in the same millisecond get the same id.
	 */
	public LocalNote() {
		note_Id = "l"+System.currentTimeMillis();
	}

	private LocalNote(String bookId,String bookName, String chapterId,  String chapterName,String bookContent, ZLTextSelection sel) {
		this.bookName = bookName;
		this.bookId = bookId;
		this.bookContent = bookContent;
		this.chapterId = chapterId;
		this.title = chapterName;
		// Both timestamps start as the same moment.
		createDate = System.currentTimeMillis();
		lastUpateDate = createDate;
		mStyleColor = sel.getStyleColor().getIntValue();
		
		/*
		 * 添加id号
		 */
		if(sel!=null) {
			mStyleColor = sel.getStyleColor().getIntValue();
			
			// Takes the selection's id as the note's primary key.
			note_Id = sel.id;
			
			// Each end region is stored as its paragraph index plus its start and end element
			// indices.
			ZLTextRegion.Soul mostLeftSoul = sel.getMostLeftSoul();
			mostLeftPositionParaghIdx = mostLeftSoul.ParagraphIndex;
			mostLeftPositionStartElementIdx = mostLeftSoul.StartElementIndex;
			mostLeftPositionEndElementIdx = mostLeftSoul.EndElementIndex;
			
			ZLTextRegion.Soul mostRightSoul = sel.getMostRightSoul();
			mostRightPositionParaghIdx = mostRightSoul.ParagraphIndex;
			mostRightPositionStartElementIdx = mostRightSoul.StartElementIndex;
			mostRightPositionEndElementIdx = mostRightSoul.EndElementIndex;
		}
	}

	

	public static LocalNote create(String bookId,String bookName, String chapterId,  String chapterName,String bookContent,ZLTextSelection sel) {
		return new LocalNote(bookId,bookName,  chapterId, chapterName,bookContent, sel);
	}

	

	@Override
	public boolean equals(Object o) {
		// The same object is equal. Another LocalNote compares by note_Id when both ids are
		// non-null; otherwise the fallback Object.equals checks identity, which is false here.
		if (this != o) {
			if (o instanceof LocalNote) {
				LocalNote other = (LocalNote)o;
				
				if(other.note_Id != null && note_Id != null)
				return other.note_Id.equals(note_Id);
			}
			return super.equals(o);
		}
		return true;

	}

	@Override
	public String getChapterId() {
		return chapterId;
	}
}
