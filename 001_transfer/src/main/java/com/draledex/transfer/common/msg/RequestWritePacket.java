/*
 * Writes a packet's data through the inherited write, timing it by the wall clock. It then passes
 * the start time, end time and getLength() to TransferLog.downloadLog, which keeps the latest
 * bytes-per-millisecond rate.
 */
package com.draledex.transfer.common.msg;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.log.TransferLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RequestWritePacket extends FullStreamPacket {

	public RequestWritePacket(InputStream is, int dataSize)
	{
		super(is, dataSize);
	}
	
	public RequestWritePacket() {
	}
	
	@Override
	public void write(OutputStream[] os) throws FileNotAvailableException, IOException
	{
		long startTime = System.currentTimeMillis();
		// If the inherited write throws, nothing is logged.
		super.write(os);
		long endTime = System.currentTimeMillis();
		
		TransferLog.downloadLog(startTime, endTime, getLength());
	}
}
