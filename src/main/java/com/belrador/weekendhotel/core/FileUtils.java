/*
 * Creates a folder path with all missing parents, and ignores null or empty paths.
 */
package com.belrador.weekendhotel.core;

import java.io.File;

public class FileUtils {
	/**
	 * Creates the folder and any missing parents. An empty path is left alone.
	 */
	public static void createPath(String path) {
		if (!StringUtils.isEmptyString(path)) {
			new File(path).mkdirs();
		}
	}
}
