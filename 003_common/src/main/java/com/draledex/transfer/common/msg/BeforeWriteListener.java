/*
 * FullStreamPacket.read calls this once it has the header and before it copies any body bytes.
 */
package com.draledex.transfer.common.msg;

import java.io.IOException;

public interface BeforeWriteListener {
	public void beforeWrite(FullStreamPacket packet) throws IOException;
}
