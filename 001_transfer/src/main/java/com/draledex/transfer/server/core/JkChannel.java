package com.draledex.transfer.server.core;

import java.io.IOException;

public interface JkChannel {

	String getChannelName();

	int send(Msg msg, MsgContext ep) throws IOException;

	int receive(Msg msg, MsgContext ep) throws IOException;

	int flush(Msg msg, MsgContext ep) throws IOException;

	int invoke(Msg msg, MsgContext ep) throws IOException;

	// whether the given context is associated with this connection
	boolean isSameAddress(MsgContext ep);

	MsgContext createMsgContext();
}
