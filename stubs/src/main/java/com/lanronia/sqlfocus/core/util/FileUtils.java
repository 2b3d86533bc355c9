/*
 * Stand-in for the SQLFocus host, written from the data storage plug-in's calls: not the product's code.
 */
package com.lanronia.sqlfocus.core.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the host.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Deletes a folder and all it holds; a folder that isn't there is no error.
	 * 
	 * @param directory the folder
	 * @throws IOException if something can't be deleted
	 */
	public static void deleteDirectory(File directory) throws IOException {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDirectory(file);
			}
		}
		if (directory.exists() && !directory.delete()) {
			throw new IOException("Can't delete " + directory); //$NON-NLS-1$
		}
	}
}
