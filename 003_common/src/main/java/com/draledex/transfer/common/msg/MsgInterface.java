/*
 * Contract for wire messages: write sends the message to every given stream, read decodes it from
 * one stream, and readHeader reads a leading header where the message has one.
 */
package com.draledex.transfer.common.msg;

import com.draledex.transfer.common.exception.FileNotAvailableException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MsgInterface {
	public void write(OutputStream[] os) throws FileNotAvailableException, IOException;
	public void readHeader(InputStream is) throws IOException;
	public void read(InputStream is) throws IOException;
}
