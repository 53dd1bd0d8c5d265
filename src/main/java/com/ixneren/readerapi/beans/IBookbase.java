/*
 * Marks list items that are books and defines their kinds, each with an int code from 0 to 3.
 */
package com.ixneren.readerapi.beans;

public interface IBookbase extends ListItem {
    public static enum BookType {

        Type_IxneRen(0),

        Type_Epub(1),

        Type_Txt(2),

        Type_Gift(3),

        ;

        BookType(int type) {
            mType = type;
        }

        private int mType;
    }
}
