/*
 * A plain holder with a getter and setter for each field. Values are stored as given with no
 * checks; the strings start as null and the ints as 0 until they are set.
 */
package com.pelsarix.pinterest.util;

/** A picture's size text, width, height and colour count, as PicsHeight reads them. */
public class PicsModel {
	private String picsSize;
	private int picsWidth;
	private int picsHeight;
	private String picsColor;

	public String getPicsSize() {
		return picsSize;
	}

	public void setPicsSize(String picsSize) {
		this.picsSize = picsSize;
	}

	public int getPicsWidth() {
		return picsWidth;
	}

	public void setPicsWidth(int picsWidth) {
		this.picsWidth = picsWidth;
	}

	public int getPicsHeight() {
		return picsHeight;
	}

	public void setPicsHeight(int picsHeight) {
		this.picsHeight = picsHeight;
	}

	public String getPicsColor() {
		return picsColor;
	}

	public void setPicsColor(String picsColor) {
		this.picsColor = picsColor;
	}
}
