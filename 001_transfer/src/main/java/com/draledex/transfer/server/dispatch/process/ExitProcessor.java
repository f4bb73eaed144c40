/*
 * Handles EXIT by replying EXIT_COMPLETE with a notice text, waiting five seconds, then ending the
 * whole JVM with status 1. Failures to send the reply or to sleep are logged and do not stop the
 * shutdown.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.DispatcherListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ExitProcessor implements DispatcherListener {

	public ExitProcessor() {
		
	}
	public String[] getCommandName() {
		return new String[] { MainMessage.EXIT };
	}

	public  void receivedMessageByDispatcher(MsgContext msg) {
		Logger.info("ExitProcessor is called.");
		MainMessage _mm = msg.getMainMessage();
		InputStream is = (InputStream)msg.getNote(2);
		OutputStream os = (OutputStream)msg.getNote(3);
		Socket socket = (Socket) msg.getNote(1);
		
		MainMessage message = null;
			
			message = getSuccessMessage();
			StringPacket sp = new StringPacket();
			// The fixed text matches the 5000 ms sleep below.
			sp.setData("Server will be exit at 5 second");
			message.setData(sp);

			try {
				message.write(new OutputStream[]{os});
			} catch (FileNotAvailableException e) {
				e.printStackTrace();
				Logger.error(Logger.DefaultlogName, "exiting is failed.", e);
			} catch (IOException e) {
				e.printStackTrace();
				Logger.error(Logger.DefaultlogName, "exiting is failed.", e);
			}
			
			try {
				// The pause lets the reply be read before the exit, and it blocks the calling pool
				// thread meanwhile.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Logger.error(Logger.DefaultlogName, "exiting is failed.", e);
			}
			// System.exit stops every thread of the server, including other sessions, whatever
			// happened above.
			System.exit(1);
	}
	private MainMessage getSuccessMessage() {
		MainMessage _mm = new MainMessage(MainMessage.EXIT_COMPLETE, "", "", "", null);
		return _mm;
	}
	private MainMessage getFailMessage() {
		MainMessage _mm = new MainMessage(MainMessage.EXIT_FAIL, "", "", "", null);
		return _mm;
	}
}
