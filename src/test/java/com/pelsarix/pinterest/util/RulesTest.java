/*
 * Checks the plain helpers of MathOperation and PicsHeight, which need no Android: view ids made
 * from status ids, "how long ago" labels, growing a boolean array, and the size, width, height and
 * colour count read from image headers. The headers are byte arrays in which only the listed
 * offsets are set, so each format's fields can be traced byte by byte.
 */
package com.pelsarix.pinterest.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class RulesTest {
	@Test
	public void viewIdsOfStatusesDifferAndStayBelowResourceIds() {
		// Two neighbouring ids near 3.5e15 must still map to different view ids.
		long[] ids = { 1, 1028, 3512345678901234L, 3512345678901235L };
		for (int i = 0; i < ids.length; i++) {
			int id = MathOperation.getIdFromLong(ids[i]);
			// Android gives app resource ids the package byte 0x7f, so view ids kept below
			// 0x7f000000 cannot clash with generated R ids.
			assertTrue(id > 0 && id < 0x7f000000);
			if (i > 0) {
				assertNotEquals(MathOperation.getIdFromLong(ids[i - 1]), id);
			}
		}
	}

	@Test
	public void dateDifferenceSaysHowLongAgo() {
		// Each age has an extra second, so the difference stays past the whole unit despite the
		// time the call itself takes. For example, 5 min 1 s gives 5分钟前, while 30 s gives 刚刚.
		long now = System.currentTimeMillis();
		assertEquals("刚刚", MathOperation.getDateDifferFromNow(new Date(now - 30 * 1000)));
		assertEquals("5分钟前", MathOperation.getDateDifferFromNow(new Date(now - 5 * 60000 - 1000)));
		assertEquals("3小时前", MathOperation.getDateDifferFromNow(new Date(now - 3 * 3600000 - 1000)));
		assertEquals("2天前", MathOperation.getDateDifferFromNow(new Date(now - 2 * 86400000 - 1000)));
	}

	@Test
	public void addToArrayKeepsEntriesAndAppendsFalse() {
		// Growing by 2 keeps the three entries and appends two false ones.
		assertArrayEquals(new boolean[] { true, false, true, false, false },
				MathOperation.addToArray(new boolean[] { true, false, true }, 2));
	}

	/**
	 * Takes pairs of offset and value; every other byte stays 0. The cast wraps values above 127,
	 * so 0xF0 is stored as -16.
	 */
	private static byte[] header(int length, int... offsetsAndBytes) {
		byte[] w = new byte[length];
		for (int i = 0; i < offsetsAndBytes.length; i += 2) {
			w[offsetsAndBytes[i]] = (byte) offsetsAndBytes[i + 1];
		}
		return w;
	}

	private static void assertPicture(PicsModel pm, String size, int width, int height, String color) {
		assertEquals(size, pm.getPicsSize());
		assertEquals(width, pm.getPicsWidth());
		assertEquals(height, pm.getPicsHeight());
		assertEquals(color, pm.getPicsColor());
	}

	@Test
	public void picsHeightReadsGifPngAndBmpHeaders() {
		// GIF: little-endian width at 6, height at 8, bits per pixel in the packed byte at 10.
		byte[] gif = header(13, 0, 'G', 1, 'I', 2, 'F', 3, '8', 4, '9', 5, 'a', 6, 0x40, 7, 0x01, 8, 0xF0, 10, 0xF7);
		assertEquals("GIF", PicsHeight.getFileExtendName(gif));
		// Width 0x0140 is 320 and height 0xF0 is 240. The low three bits of 0xF7 are 7, giving
		// 2^(7+1) = 256 colours.
		assertPicture(PicsHeight.getFileAttributes("a.gif", gif), "13", 320, 240, "256");
		// PNG: big-endian width at 16, height at 20.
		byte[] png = header(1500, 1, 'P', 2, 'N', 3, 'G', 18, 0x02, 19, 0x80, 22, 0x01, 23, 0xE0);
		assertEquals("PNG", PicsHeight.getFileExtendName(png));
		// Width bytes 0x02 0x80 make 640, and height 0x01 0xE0 makes 480.
		assertPicture(PicsHeight.getFileAttributes("a.png", png), "2K", 640, 480, "16M");
		// BMP: little-endian width at 18, height at 22, bits per pixel at 28.
		byte[] bmp = header(1024, 0, 'B', 1, 'M', 18, 0x20, 22, 0x10, 28, 16);
		assertEquals("BMP", PicsHeight.getFileExtendName(bmp));
		// 32 by 16 pixels, and 16 bits per pixel gives 2^16, shown as 64K.
		assertPicture(PicsHeight.getFileAttributes("a.bmp", bmp), "2K", 32, 16, "64K");
	}

	@Test
	public void picsHeightReadsAJpgFrameHeaderAtEitherOffset() {
		// Height at 163, width at 165 (big-endian), then the component count.
		byte[] jpg = header(200, 6, 'J', 7, 'F', 8, 'I', 9, 'F', 163, 0x01, 164, 0x2C, 165, 0x01, 166, 0x90, 167, 3);
		assertEquals("JPG", PicsHeight.getFileExtendName(jpg));
		// Height 0x012C is 300 and width 0x0190 is 400. Three components give 16M colours.
		assertPicture(PicsHeight.getFileAttributes("a.jpg", jpg), "200", 400, 300, "16M");
		// Nothing at the first offsets: the second frame header, 31 bytes on, is read.
		byte[] later = header(200, 194, 0x00, 195, 0x64, 196, 0x00, 197, 0xC8, 198, 1);
		assertPicture(PicsHeight.getFileAttributes("b.jpg", later), "200", 200, 100, "256");
	}
}
