package com.draledex.transfer.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

	/**
	 * Closes the stream, if there is one, and ignores a failure to close.
	 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ignore) {
		}
	}
}
