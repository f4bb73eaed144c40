/*
 * Routes each incoming request to the processors registered for its command. A single lazily
 * created instance registers twelve processors when constructed. receivedMessage reads the
 * MainMessage from the MsgContext, collects every listener whose getCommandName includes that
 * command, and calls each in registration order. A ServerSideException from a listener becomes a
 * SERVER_EXCEPTION reply on the context's output stream (note 3), and the remaining matching
 * listeners still run.
 */
package com.draledex.transfer.server.dispatch;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.exception.ServerSideException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.process.CurrentSessionCountProcessor;
import com.draledex.transfer.server.dispatch.process.DownloadTransferRateProcessor;
import com.draledex.transfer.server.dispatch.process.ExitProcessor;
import com.draledex.transfer.server.dispatch.process.FileCopyProcessor;
import com.draledex.transfer.server.dispatch.process.FileDeleteProcessor;
import com.draledex.transfer.server.dispatch.process.FileSendStreamProcessor;
import com.draledex.transfer.server.dispatch.process.GetPathProcessor;
import com.draledex.transfer.server.dispatch.process.GetRestSizeProcessor;
import com.draledex.transfer.server.dispatch.process.RequestIPProcessor;
import com.draledex.transfer.server.dispatch.process.RequestPartProcessor;
import com.draledex.transfer.server.dispatch.process.RequestProcessor;
import com.draledex.transfer.server.dispatch.process.UploadTransferRateProcessor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class MessageDispatcher {

	/** registered listeners * */
	ArrayList listeners = new ArrayList();

	/** only one instance * */
	private static MessageDispatcher oneDispatcher = null;

	private MessageDispatcher() {
		initialize();
	}

	/**
	 * return the MessageDispatcher.
	 */
	public static MessageDispatcher getDispatcher() {
		// Created on first call; the constructor also registers all processors through initialize.
		if (oneDispatcher == null) {
			oneDispatcher = new MessageDispatcher();
		}
		return oneDispatcher;
	}

	/**
	 * add the dispatcher listener.
	 */
	public void addDispatcherListener(DispatcherListener listener) {
		// Listeners keep insertion order. A listener added twice is returned twice for its
		// command, and remove drops only its first occurrence.
		listeners.add(listener);
	}

	/**
	 * remove the dispatcher listener.
	 */
	public void removeDispatcherListener(DispatcherListener listener) {
		listeners.remove(listener);
	}

	/**
	 * initialize listener
	 * 
	 */
	private void initialize() {
		Logger.info(Logger.TransterLog, "MessageDispatcher is initialized");
		// The order here decides the order in which listeners sharing a command are invoked.
		addDispatcherListener(new FileSendStreamProcessor());
		addDispatcherListener(new RequestPartProcessor());
		addDispatcherListener(new RequestProcessor());
		addDispatcherListener(new FileDeleteProcessor());
		addDispatcherListener(new FileCopyProcessor());
		addDispatcherListener(new GetPathProcessor());
		addDispatcherListener(new ExitProcessor());
		addDispatcherListener(new GetRestSizeProcessor());
		addDispatcherListener(new CurrentSessionCountProcessor());
		addDispatcherListener(new UploadTransferRateProcessor());
		addDispatcherListener(new DownloadTransferRateProcessor());
		addDispatcherListener(new RequestIPProcessor());
	}

	/**
	 * Select the dispatchers of the incoming message and pass it to them.
	 */
	public void receivedMessage(MsgContext msgContext) {
		MainMessage _mm = msgContext.getMainMessage();

		// logging
		Logger.info(Logger.TransterLog,
				"####################################################");
		Logger.info(Logger.TransterLog,
				"[MessageDispatcher] : inputted message is "
						+ _mm.getCommand() + " from " + _mm.getFromIp());

		// The matching array is built fresh on each call. An unknown command yields an empty
		// array, so nothing runs and no reply is sent.
		if (_mm != null) {
			// select dispatcher
			DispatcherListener[] listeners = getDispatcherListener(_mm
					.getCommand());

			// fire message received.
			for (int i = 0; i < listeners.length; i++) {
				// Failures are handled inside the loop, so one failing listener does not stop the
				// others.
				try {
					Logger.info(Logger.TransterLog,
							"[MessageDispatcher] : selected dispatcher - "
									+ listeners[i].getClass());
					// processing dispatcher....
					fireMessageReceived(listeners[i], msgContext);
				} catch (ServerSideException e) {
					// Note 3 of the context holds the client's output stream, the same one the
					// processors write their replies to.
					OutputStream os = (OutputStream) msgContext.getNote(3);
					// send SERVER_EXCEPTION message to client.
					try {
						// A failure to write this error reply is only logged, and then the
						// original exception is logged too.
						getServerSideExcetpionMessage(e).write(new OutputStream[]{os});
					} catch (FileNotAvailableException ex) {
						Logger.error(Logger.TransterLog, this, ex);
					} catch (IOException ex) {
						Logger.error(Logger.TransterLog, this, ex);
					}
					Logger.error(Logger.TransterLog, this, e);
				}
			}
		}
		Logger.info(Logger.TransterLog,
				"####################################################\n\n");
	}

	/**
	 * get server side exception message.
	 * 
	 * @param ex
	 * @return
	 */
	private MainMessage getServerSideExcetpionMessage(ServerSideException ex) {
		// The reply carries only the exception text in a StringPacket; the other three string
		// arguments are empty.
		StringPacket _data = new StringPacket();
		_data.setData(ex.getMessage());
		MainMessage _mm = new MainMessage(MainMessage.SERVER_EXCEPTION, "", "",
				"", _data);
		return _mm;
	}

	/**
	 * Distribution message via DispatcherListener.
	 */
	private void fireMessageReceived(DispatcherListener listener,
			MsgContext message) throws ServerSideException {
		listener.receivedMessageByDispatcher(message);
	}

	/** 
	 * get DispatcherListener array via Command.
	 */
	private DispatcherListener[] getDispatcherListener(String command) {
		// Linear scan over all listeners. The break stops at the first matching name, so a
		// listener that lists the same command twice is still added once. Example: for command X
		// with listeners A{X}, B{Y}, C{X,X}, the result is [A, C].
		ArrayList result = new ArrayList();
		for (int i = 0; i < listeners.size(); i++) {
			String[] commandNames = ((DispatcherListener) listeners.get(i))
					.getCommandName();
			for (int j = 0; j < commandNames.length; j++) {
				if (commandNames[j].equals(command)) {
					result.add(listeners.get(i));
					break;
				}
			}
		}
		return (DispatcherListener[]) result.toArray(new DispatcherListener[0]);
	}
}
