package org.geometerplus.fbreader.bookmodel;

import java.io.Serializable;

import org.geometerplus.zlibrary.core.tree.ZLTree;

/** The table of contents: entries with their text and the paragraph they point to. */
public class TOCTree extends ZLTree<TOCTree> {
	private String myText;
	private Reference myReference;

	/**
	 * The root: it has no text and no reference, so getDumpReference gives null for it.
	 */
	public TOCTree() {
	}

	/** A new last entry under the parent. */
	public TOCTree(TOCTree parent, String text, int paragraphIndex) {
		super(parent);
		myText = text;
		myReference = new Reference(paragraphIndex);
	}

	public String getText() {
		return myText;
	}

	public Reference getDumpReference() {
		return myReference;
	}

	/**
	 * Two references are equal when they point to the same paragraph, whatever entries hold them.
	 */
	public static class Reference implements Serializable {
		public final int ParagraphIndex;

		public Reference(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Reference && ((Reference) o).ParagraphIndex == ParagraphIndex;
		}

		@Override
		public int hashCode() {
			return ParagraphIndex;
		}
	}
}
