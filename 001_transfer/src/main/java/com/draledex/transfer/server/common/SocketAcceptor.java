/*
 * A thread-pool task that runs the given ChannelSocket's acceptConnections. It uses no per-thread
 * data, so getInitData returns null.
 */
package com.draledex.transfer.server.common;

import com.draledex.transfer.util.threads.ThreadPoolRunnable;

class SocketAcceptor implements ThreadPoolRunnable {
	ChannelSocket channelSocket;

	SocketAcceptor(ChannelSocket channelSocket) {
		this.channelSocket = channelSocket;
	}

	public Object[] getInitData() {
		return null;
	}

	public void runIt(Object thData[]) {
		channelSocket.acceptConnections();
	}

}
