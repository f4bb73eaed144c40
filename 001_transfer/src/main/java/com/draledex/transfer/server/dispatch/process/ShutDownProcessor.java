/*
 * Handles the EXIT command by acknowledging it and then stopping the server. The reply is an EXIT
 * message carrying a fixed notice in a StringPacket, written before ServerLauncher.stop and
 * destroy are called.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.exception.ServerSideException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.DispatcherListener;
import com.draledex.transfer.server.main.ServerLauncher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShutDownProcessor implements DispatcherListener{

	public String[] getCommandName() {
		return new String[]{MainMessage.EXIT};
	}

	public void receivedMessageByDispatcher(MsgContext msg) throws ServerSideException {
		// The reply is written first, while the server and this connection are still running; send
		// errors are only logged, so shutdown goes ahead even when the client cannot be told.
		sendMessage(msg);
		ServerLauncher.stop();
		ServerLauncher.destroy();
	}
	
	private void sendMessage(MsgContext msg) {
		Logger.info("ShutDownProcessor is called.");
		MainMessage _mm = msg.getMainMessage();


		InputStream  is = (InputStream) msg.getNote(2);
		OutputStream os = (OutputStream) msg.getNote(3);

		String result = "Tranfer server will be shutdown..";
		Logger.info("generated network path is " + result);

		MainMessage message = getSuccessMessage();
		StringPacket sp = new StringPacket();
		sp.setData(result);
		// This replaces the empty StringPacket created in getSuccessMessage with one that holds
		// the notice text.
		message.setData(sp);

		sendMessage(message,os);
	}


	private MainMessage getSuccessMessage() {
		StringPacket _data = new StringPacket();
		MainMessage _mm = new MainMessage(MainMessage.EXIT,"","","",_data);
		return _mm;
	}

	private void sendMessage(MainMessage message, OutputStream output) {
		try {
			message.write(new OutputStream[]{output});
		} catch (FileNotAvailableException e) {
			Logger.error(Logger.DefaultlogName, "fail to send message", e);
		} catch (IOException e) {
			Logger.error(Logger.DefaultlogName, "fail to send message", e);
		}	
	}

}
