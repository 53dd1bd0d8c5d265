package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

/** The colours a page is drawn in. */
public class ColorProfile {
	/** Asset path of the page's wallpaper; "" for a plain background colour. */
	public final ZLStringOption WallpaperOption = new ZLStringOption("Colors", "Wallpaper", "");
	/**
	 * Used when WallpaperOption is empty or its picture cannot be read.
	 */
	public final ZLColorOption BackgroundOption = new ZLColorOption("Colors", "Background", new ZLColor(0xF3EBD9));
	/**
	 * Also the colour of the page title, the progress and the tips text.
	 */
	public final ZLColorOption RegularTextOption = new ZLColorOption("Colors", "Text", new ZLColor(0x3A2E22));
}
