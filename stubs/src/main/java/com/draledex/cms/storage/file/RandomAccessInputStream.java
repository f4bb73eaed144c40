/*
 * Stand-in for the CMS repository's RandomAccessInputStream, not available here.
 * Only the members this project calls are here.
 */
package com.draledex.cms.storage.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can move its read position.
 */
public abstract class RandomAccessInputStream extends InputStream {

	public abstract void seek(long pos) throws IOException;
}
