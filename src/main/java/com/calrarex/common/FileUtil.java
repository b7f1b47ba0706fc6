package com.calrarex.common;

import java.io.File;
import java.util.Arrays;

public class FileUtil {

	/** The folder's entries, folders first, then by name ignoring case; null if it can't be listed. */
	public static FileWrapper[] listSortedFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		FileWrapper[] wrappers = new FileWrapper[files.length];
		for (int i = 0; i < files.length; i++) {
			wrappers[i] = new FileWrapper(files[i]);
		}
		Arrays.sort(wrappers);
		return wrappers;
	}
}
