package com.calrarex.common;

import java.io.File;

/** One entry of a folder listing; folders sort before files, then names ignoring case. */
public class FileWrapper implements Comparable<FileWrapper> {
	public File mfile;

	public FileWrapper(File file) {
		this.mfile = file;
	}

	@Override
	public int compareTo(FileWrapper other) {
		boolean dir = mfile.isDirectory();
		if (dir != other.mfile.isDirectory()) {
			return dir ? -1 : 1;
		}
		return mfile.getName().compareToIgnoreCase(other.mfile.getName());
	}
}
