package com.ixneren.file;

/**
 * The kinds of FileItem: a folder, or a file told by its extension.
 */
public enum FileType {
    /**
     * UNKNOWN is for files whose extension matches none of the other kinds.
     */
    DIR, TXT, EPUB, CHINESE_ALL, UNKNOWN
}
