package org.geometerplus.zlibrary.core.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import org.geometerplus.zlibrary.core.util.ZLColor;

/**
 * Draws text and fills on an Android Canvas of a given size. Without a canvas it only measures.
 */
public class ZLPaintContext {
	/** How a wallpaper smaller or larger than the page covers it. */
	public enum FillMode {
		tileMirror, stretch
	}

	private final Canvas myCanvas;
	private final int myWidth;
	private final int myHeight;
	private final Paint myTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint myFillPaint = new Paint();

	/**
	 * A null canvas gives a context for measuring only; the draw and fill methods need a canvas.
	 */
	public ZLPaintContext(Canvas canvas, int width, int height) {
		myCanvas = canvas;
		myWidth = width;
		myHeight = height;
	}

	public int getWidth() {
		return myWidth;
	}

	public int getHeight() {
		return myHeight;
	}

	public void setTextSize(int size) {
		myTextPaint.setTextSize(size);
	}

	public void setTextColor(ZLColor color) {
		// ZLColor holds no alpha, so full opacity is added. Without it the text would be
		// transparent.
		myTextPaint.setColor(0xFF000000 | color.getIntValue());
	}

	/** Fills widths[i] with the advance of text.charAt(i). */
	public void getCharWidths(String text, float[] widths) {
		myTextPaint.getTextWidths(text, widths);
	}

	public int getStringWidth(String text) {
		// Rounded up, so a width of 10.2 counts as 11 px and the text fits the room measured for
		// it.
		return (int) Math.ceil(myTextPaint.measureText(text));
	}

	/** Distance from the baseline down to the lowest pixel of the font. */
	public int getDescent() {
		return (int) Math.ceil(myTextPaint.descent());
	}

	public void drawString(float x, float baseline, String text) {
		myCanvas.drawText(text, x, baseline, myTextPaint);
	}

	public void fillRectangle(int left, int top, int right, int bottom, ZLColor color) {
		// Drops any shader left by a wallpaper fill, so the rectangle is the plain colour.
		myFillPaint.setShader(null);
		myFillPaint.setColor(0xFF000000 | color.getIntValue());
		myCanvas.drawRect(left, top, right, bottom, myFillPaint);
	}

	public void clear(ZLColor color) {
		fillRectangle(0, 0, myWidth, myHeight, color);
	}

	/** Covers the whole page with the wallpaper, stretched or tiled with mirroring. */
	public void clear(Bitmap wallpaper, FillMode mode) {
		if (mode == FillMode.tileMirror) {
			myFillPaint.setShader(new BitmapShader(wallpaper, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
			myCanvas.drawRect(0, 0, myWidth, myHeight, myFillPaint);
			// Reset so that later fills and images are not painted with the wallpaper.
			myFillPaint.setShader(null);
		} else {
			// A null source rectangle scales the whole bitmap to the page, whatever its aspect
			// ratio.
			myCanvas.drawBitmap(wallpaper, null, new Rect(0, 0, myWidth, myHeight), myFillPaint);
		}
	}

	public void drawImage(Bitmap image, int left, int top) {
		myCanvas.drawBitmap(image, left, top, myFillPaint);
	}
}
