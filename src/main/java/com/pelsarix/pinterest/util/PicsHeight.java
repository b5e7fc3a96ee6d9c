/*
 * Reads file size, pixel width and height, and color depth from raw image bytes for GIF, JPG, BMP
 * and PNG, using fixed byte offsets chosen by the path's ending. getFileAttributes fills a
 * PicsModel, reading each header field through getFileAttribute. That method joins the bytes as
 * hex text, in a byte order picked from the path, and passes it to HexToDec. getPicColor turns a
 * bit count into a color count. readFromFile supplies the bytes, and getFileExtendName guesses a
 * format from the leading magic bytes.
 */
package com.pelsarix.pinterest.util;

import java.io.FileInputStream;
import java.io.IOException;

public class PicsHeight {

	public static PicsModel getFileAttributes(final String picpath, byte[] content) {
		PicsModel pm = null;
		try {
			int size = content.length;
			String picsize = null;
			// Below 1024 bytes the plain count is used; otherwise the size is whole kilobytes plus
			// one, e.g. 1500 → 1 → "2K" and 2048 → "3K". An empty array leaves the size null.
			if (size >= 1024) {
				size /= 1024;
				size++;
				picsize = size + "K";
			} else if (size > 0) {
				picsize = String.valueOf(size);
			}
			pm = new PicsModel();
			pm.setPicsSize(picsize);
		} catch (Exception e) {
			content = new byte[] {};
			e.printStackTrace();
		}
		int picwidth = 0;
		int picheight = 0;
		String piccolor = null;
		// Endings are matched case-sensitively; a path matching none keeps width and height 0 and
		// a null color.
		if (picpath.endsWith("gif")) {
			picwidth = getFileAttribute(content, 7, 2, picpath);
			picheight = getFileAttribute(content, 9, 2, picpath);
			int t = getFileAttribute(content, 10, 1, picpath);
			// The low three bits of byte 10 plus one give bits per pixel, e.g. 7 → 8 → "256".
			t = t % 8 + 1;
			piccolor = getPicColor(t);
		}
		if (picpath.endsWith("jpg")) {
			picwidth = getFileAttribute(content, 166, 2, picpath);
			picheight = getFileAttribute(content, 164, 2, picpath);
			int t = getFileAttribute(content, 167, 1, picpath);
			t *= 8;
			// More than 3 components (t above 3 * 8) means the first offsets missed the frame
			// header, so the second set of offsets is read.
			if (picwidth == 0 || picheight == 0 || t > 3 * 8) {
				picwidth = getFileAttribute(content, 197, 2, picpath);
				picheight = getFileAttribute(content, 195, 2, picpath);
				t = getFileAttribute(content, 198, 1, picpath);
				t *= 8;
			}
			piccolor = getPicColor(t);
		}
		if (picpath.endsWith("bmp")) {
			picwidth = getFileAttribute(content, 19, 2, picpath);
			picheight = getFileAttribute(content, 23, 2, picpath);
			int t = getFileAttribute(content, 28, 1, picpath);
			piccolor = getPicColor(t);
		}
		if (picpath.endsWith("png")) {
			picwidth = getFileAttribute(content, 19, 2, picpath);
			picheight = getFileAttribute(content, 23, 2, picpath);
			// Color is not read from the bytes; it is always reported as "16M".
			piccolor = "16M";
		}
		pm.setPicsWidth(picwidth);
		pm.setPicsHeight(picheight);
		pm.setPicsColor(piccolor);
		return pm;

	}

	public static byte[] readFromFile(String fileName) throws IOException {
		FileInputStream in = new FileInputStream(fileName);
		byte[] w = new byte[in.available()];
		in.read(w);
		in.close();
		return w;
	}

	/**
	 * Later matches overwrite earlier ones, the array needs at least 10 bytes, and null means no
	 * signature matched.
	 */
	public static String getFileExtendName(byte[] w) {
		String strFileExtendName = null;
		if ((w[0] == 'G') && (w[1] == 'I') && (w[2] == 'F') && (w[3] == '8')
				&& ((w[4] == '7') || (w[4] == '9')) && (w[5] == 'a')) {
			strFileExtendName = "GIF";
		}
		if ((w[6] == 'J') && (w[7] == 'F') && (w[8] == 'I') && (w[9] == 'F')) {
			strFileExtendName = "JPG";
		}
		if ((w[0] == 'B') && (w[1] == 'M')) {
			strFileExtendName = "BMP";
		}
		if ((w[1] == 'P') && (w[2] == 'N') && (w[3] == 'G')) {
			strFileExtendName = "PNG";
		}
		return strFileExtendName;
	}

	// Reads b bytes ending at offset a as a number; jpg and png are read big-endian, others little-endian
	public static int getFileAttribute(byte[] w, int a, int b, String picpath) {
		// E.g. a GIF width at a=7, b=2 reads w[7] then w[6]; with 0x01 and 0x40 the string is
		// "0140", which HexToDec turns into 320.
		String str = "";
		for (int i = 0; i < b; i++) {
			int space;
			// Java bytes are signed, so negatives get 256 added to land in 0–255 before two-digit
			// hex formatting.
			if (w[a - i] < 0) {
				space = w[a - i] + 256;
			} else {
				space = w[a - i];
			}
			String buf = Integer.toHexString(space);
			if (buf.length() < 2) {
				buf = "0" + buf;
			}
			if (picpath.endsWith("jpg") || picpath.endsWith("png")) {
				str = buf + str;
			} else {
				str += buf;
			}

		}
		return HexToDec(str);
	}

	public static int HexToDec(String cadhex) {
		int total = 0;
		int n = 0;
		int temp = 0;
		int pos = 0;
		// Length is taken before trimming. Digits 0–9 map by subtracting 48 and A–F by subtracting
		// 55, and each digit is weighted by 16 raised to its distance from the end, e.g. "0140" =
		// 256 + 64 = 320.
		n = cadhex.length();
		cadhex = cadhex.trim().toUpperCase();
		for (int i = 0; i < n; i++) {
			temp = cadhex.charAt(i);
			if (temp >= 48 && temp < 65) {
				temp -= 48;
			}
			if (temp >= 65) {
				temp -= 55;
			}
			pos = 1;
			for (int p = 0; p < (n - (i + 1)); p++) {
				pos *= 16;
			}
			total += temp * pos;
		}
		return total;
	}

	private static String getPicColor(int c) {
		String piccolor = null;
		// Computes 2 to the power c and scales it, e.g. 8 → "256", 16 → "64K", 24 → "16M"; c of 31
		// or more overflows to a non-positive value and null is returned.
		int splus = 1;
		for (int i = 0; i < c; i++) {
			splus *= 2;
		}
		if (splus >= 1048576) {
			splus /= 1048576;
			piccolor = splus + "M";
		} else if (splus >= 1024) {
			splus /= 1024;
			piccolor = splus + "K";
		} else if (splus > 0) {
			piccolor = String.valueOf(splus);
		}
		return piccolor;
	}
}
