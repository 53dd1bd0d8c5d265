package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of one chapter (or book) as paragraphs. An element of a paragraph is one of its
 * characters, so a position (paragraph, element) names a character.
 */
public class ZLTextModel {
	private final String myId;
	private final ArrayList<String> myParagraphs;

	/**
	 * @param id the path of the file the text came from; readers find the model's file by it
	 */
	public ZLTextModel(String id, List<String> paragraphs) {
		myId = id;
		myParagraphs = new ArrayList<String>(paragraphs);
	}

	public String getId() {
		return myId;
	}

	/** A model is built whole by its format plugin, so once it exists it is loaded. */
	public boolean isLoaded() {
		return true;
	}

	public int getParagraphsNumber() {
		return myParagraphs.size();
	}

	public String getParagraphText(int index) {
		return myParagraphs.get(index);
	}
}
