/*
 * Stores a reading note as a row in t_read_notes through ORMLite: the book and chapter it belongs
 * to, the quoted book text, the user's note, a colour, and the left and right ends of the text
 * selection as paragraph and element indexes. createReadNodeData is the factory that fills these
 * fields from a ZLTextSelection. getMarkPosition turns the stored left end back into a reader
 * position tagged with the chapter id.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextRegion;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;

@DatabaseTable(tableName = "t_read_notes")
public class BookReadNote implements ChapterIdHolder, Serializable {

    private static final long serialVersionUID = 3928128017146416895L;

    public BookReadNote() {
    }

    @DatabaseField(canBeNull = false)
    public String bookId = "";

    @DatabaseField(canBeNull = false)
    public String chapterId = "";

    /**
     * Primary key, taken from the selection id, so it stays "" when the note is built without a
     * selection.
     */
    @DatabaseField(canBeNull = false, id = true)
    public String note_Id = "";

    @DatabaseField()
    public String noteContent = "";

    @DatabaseField(canBeNull = false)
    public String bookContent = "";

    @DatabaseField()
    public String title = "";

    @DatabaseField()
    public String bookName = "";

    @DatabaseField()
    public long createDate;

    /**
     * Starts equal to createDate when the note is created.
     */
    @DatabaseField()
    public long lastUpateDate;

    @DatabaseField()
    public int mStyleColor;

    /**
     * These six fields copy the selection's leftmost and rightmost souls; getMarkPosition reads
     * back only the left paragraph and left start element.
     */
    @DatabaseField()
    public int mostLeftPositionParaghIdx;
    @DatabaseField()
    public int mostLeftPositionStartElementIdx;
    @DatabaseField()
    public int mostLeftPositionEndElementIdx;
    @DatabaseField()
    public int mostRightPositionParaghIdx;
    @DatabaseField()
    public int mostRightPositionStartElementIdx;
    @DatabaseField()
    public int mostRightPositionEndElementIdx;


    @Override
    public String getChapterId() {
        return chapterId;
    }


    /**
     * Both timestamps start at the same instant. A null selection leaves the note id, colour and
     * position fields unset.
     */
    private BookReadNote(String bookId, String bookName, String chapterId, String title,
                         String bookContent, ZLTextSelection selection) {
        this.bookName = bookName;
        this.bookId = bookId;
        this.bookContent = bookContent;
        this.chapterId = chapterId;
        this.title = title;
        this.createDate = System.currentTimeMillis();
        this.lastUpateDate = createDate;
        if (selection != null) {
            this.note_Id = selection.id;
            this.mStyleColor = selection.getStyleColor().getIntValue();
            ZLTextRegion.Soul soul = selection.getMostLeftSoul();
            this.mostLeftPositionParaghIdx = soul.ParagraphIndex;
            this.mostLeftPositionStartElementIdx = soul.StartElementIndex;
            this.mostLeftPositionEndElementIdx = soul.EndElementIndex;
            soul = selection.getMostRightSoul();
            this.mostRightPositionParaghIdx = soul.ParagraphIndex;
            this.mostRightPositionStartElementIdx = soul.StartElementIndex;
            this.mostRightPositionEndElementIdx = soul.EndElementIndex;
        }
    }

    public ZLTextFixedPosition getMarkPosition() {
        // The offset inside the element is fixed at 0, so a note whose left soul is paragraph 12,
        // element 3 maps to position (12, 3, 0).
        ZLTextFixedPosition markPosition = new ZLTextFixedPosition(mostLeftPositionParaghIdx,
                mostLeftPositionStartElementIdx, 0);
        markPosition.setTag(chapterId);
        return markPosition;
    }

    /**
     * 创建书摘添加批注数据
     */
    public static BookReadNote createReadNodeData(String bookId, String bookName, String chapterId, String title,
                                                  String bookContent, ZLTextSelection selection) {
        // Only route to the private constructor from outside the class.
        return new BookReadNote(bookId, bookName, chapterId, title, bookContent, selection);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Notes match by note_Id alone; a null id on either side makes them unequal unless they
        // are the same object, while two notes both left at the default "" compare equal.
        if (o instanceof BookReadNote) {
            BookReadNote another = (BookReadNote) o;
            if (another.note_Id != null && this.note_Id != null) {
                return another.note_Id.equals(this.note_Id);
            }
        }
        return false;
    }

    public String getBookId() {
        return this.bookId;
    }

    public String getBookName() {
        return this.bookName;
    }
}
