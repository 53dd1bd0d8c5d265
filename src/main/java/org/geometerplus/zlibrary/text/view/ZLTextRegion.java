package org.geometerplus.zlibrary.text.view;

import java.io.Serializable;

/**
 * A run of text inside one paragraph.
 */
public class ZLTextRegion {
	/** What a region stands for in the model: a paragraph and its first and last element. */
	public static class Soul implements Serializable {
		public final int ParagraphIndex;
		public final int StartElementIndex;
		/**
		 * Both element indexes are inclusive, as ZLTextSelection reads them.
		 */
		public final int EndElementIndex;

		public Soul(int paragraphIndex, int startElementIndex, int endElementIndex) {
			ParagraphIndex = paragraphIndex;
			StartElementIndex = startElementIndex;
			EndElementIndex = endElementIndex;
		}
	}
}
