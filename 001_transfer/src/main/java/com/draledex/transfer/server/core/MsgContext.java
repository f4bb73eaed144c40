package com.draledex.transfer.server.core;

import com.draledex.transfer.common.msg.MainMessage;

import java.util.HashMap;

/**
 * One connection's request: the message read from it and its notes
 * (1 the socket, 2 its input stream, 3 its output stream).
 */
public class MsgContext {

	private MainMessage mainMessage = null;
	private HashMap notes = new HashMap();

	public MainMessage getMainMessage() {
		return mainMessage;
	}

	public void setMainMessage(MainMessage mainMessage) {
		this.mainMessage = mainMessage;
	}

	public Object getNote(int id) {
		return notes.get(Integer.valueOf(id));
	}

	public void setNote(int id, Object note) {
		notes.put(Integer.valueOf(id), note);
	}
}
