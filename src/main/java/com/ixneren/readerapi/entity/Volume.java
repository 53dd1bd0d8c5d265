package com.ixneren.readerapi.entity;

import org.geometerplus.fbreader.bookmodel.TOCTree;

import java.util.List;

/**
 * A volume of a book's catalogue: its id, name and chapters, or the TOC leaves of an EPUB.
 */
public class Volume {
	private long vd;
	private String vn;
	private List<Chapter> chapters;
	/**
	 * An EPUB's catalogue goes in treeList, an online book's in chapters.
	 */
	private List<TOCTree> treeList;

	public void setVd(long vd) {
		this.vd = vd;
	}

	public void setVn(String vn) {
		this.vn = vn;
	}

	public List<Chapter> getChapters() {
		return chapters;
	}

	public void setChapters(List<Chapter> chapters) {
		this.chapters = chapters;
	}

	public void setTreeList(List<TOCTree> treeList) {
		this.treeList = treeList;
	}
}
