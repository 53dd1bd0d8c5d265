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
	private final boolean myLoaded;

	/**
	 * @param id the path of the file the text came from; readers find the model's file by it
	 */
	public ZLTextModel(String id, List<String> paragraphs) {
		// A model made this way counts as loaded.
		this(id, paragraphs, true);
	}

	/**
	 * @param loaded false when the file was not there yet (a chapter not downloaded or not bought)
	 */
	public ZLTextModel(String id, List<String> paragraphs, boolean loaded) {
		myId = id;
		// Copied, so later changes to the caller's list do not reach the model.
		myParagraphs = new ArrayList<String>(paragraphs);
		myLoaded = loaded;
	}

	public String getId() {
		return myId;
	}

	/** Whether the text was read from the file; a model of a missing file is read again. */
	public boolean isLoaded() {
		return myLoaded;
	}

	public int getParagraphsNumber() {
		return myParagraphs.size();
	}

	public String getParagraphText(int index) {
		// An index outside 0..getParagraphsNumber()-1 throws IndexOutOfBoundsException.
		return myParagraphs.get(index);
	}
}
