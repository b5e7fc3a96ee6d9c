package com.pelsarix.pinterest.util;

import java.io.File;

public class FileOpration {
	/** Deletes what the folder holds, at every depth; the folder itself stays. */
	public static void deleteFile(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFile(f);
			}
			f.delete();
		}
	}
}
