/*
 * Wraps one entry found while browsing storage. The constructor fixes its file type from the
 * extension and a display name without the extension. FileScanner may then overwrite name, path
 * and author from book metadata. computeInitial sets an A–Z index letter.
 */
package com.ixneren.file;

import android.text.TextUtils;

import com.ixneren.reader.util.ChineseUtil;

import java.io.File;

import net.sourceforge.pinyin4j.PinyinHelper;

public class FileItem {
    /**
     * Stays '#' unless computeInitial finds a first letter between A and Z.
     */
    private char initial = '#';

    private FileItem parent;
    private File file;

    private String path;
    private String name;
    private FileType type;
    private String displayName;
    private String author;

    public FileItem(FileItem parent, File file) {
        this.parent = parent;
        this.file = file;
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        if (file.isDirectory()) {
            this.type = FileType.DIR;
        } else {
            String lowerName = name.toLowerCase();
            if (lowerName.endsWith(".txt")) {
                type = FileType.TXT;
            } else if (lowerName.endsWith(".epub")) {
                type = FileType.EPUB;
            } else if (lowerName.endsWith(".zb")) {
                type = FileType.CHINESE_ALL;
            } else {
                type = FileType.UNKNOWN;
            }
            // Only files get a display name here: "novel.txt" gives "novel", ".txt" gives an empty
            // string and a directory leaves it null, and getDisplayName replaces the last two with
            // name.
            int dotIndex = name.lastIndexOf(".");
            if (dotIndex != -1) {
                displayName = name.substring(0, dotIndex);
            }
        }
    }

    public void computeInitial() {
        if (name.length() > 0) {
            // For a name ChineseUtil reports as Chinese, the letter comes from the first pinyin
            // reading of the first character, so a reading "zhong1" yields 'Z'. Otherwise the
            // name's first character is upper-cased, so "abc" yields 'A' and "1abc" keeps '#'.
            if (ChineseUtil.isChinese(name)) {
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
                if (pinyins != null && pinyins.length > 0 && !TextUtils.isEmpty(pinyins[0])) {
                    char upperInitial = pinyins[0].toUpperCase().charAt(0);
                    if (upperInitial >= 'A' && upperInitial <= 'Z') {
                        initial = upperInitial;
                    }
                }
            } else {
                char upperInitial = name.toUpperCase().charAt(0);
                if (upperInitial >= 'A' && upperInitial <= 'Z') {
                    initial = upperInitial;
                }
            }
        }

    }

    public boolean isDirectory() {
        return FileType.DIR.equals(this.type);
    }

    public FileType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        // Filled lazily from name on the first call when empty, so it reflects the name at that
        // moment; a later setName does not change a non-empty display name.
        if(TextUtils.isEmpty(displayName)){
            displayName = name;
        }
        return displayName;
    }

    public char getInitial() {
        return this.initial;
    }

    public FileItem getParent() {
        return this.parent;
    }


    public File getFile() {
        return file;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
