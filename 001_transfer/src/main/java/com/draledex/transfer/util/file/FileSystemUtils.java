package com.draledex.transfer.util.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileSystemUtils {

	/**
	 * Free bytes, usable by this program, on the file system that holds path.
	 */
	public static long freeSpace(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			throw new FileNotFoundException(path + " does not exist");
		}
		return file.getUsableSpace();
	}
}
