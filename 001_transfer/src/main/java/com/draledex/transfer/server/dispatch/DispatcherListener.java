package com.draledex.transfer.server.dispatch;

import com.draledex.transfer.common.exception.ServerSideException;
import com.draledex.transfer.server.core.MsgContext;

public interface DispatcherListener {
	/**
	 * return command names
	 * 
	 * @return the commands handled by this listener
	 */
	public abstract String[] getCommandName();
	/**
	 * perform the message dispatching.
	 * 
	 * @param msgContext
	 */
	public abstract void receivedMessageByDispatcher(MsgContext msgContext)  throws ServerSideException;
}
