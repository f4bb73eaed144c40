/*
 * Replies to a REST_SIZE request with the free space StreamStorage reports, sent as a decimal
 * string in a StringPacket under the same REST_SIZE command.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.DispatcherListener;
import com.draledex.transfer.server.file.StreamStorage;

import java.io.IOException;
import java.io.OutputStream;

public class GetRestSizeProcessor implements DispatcherListener{

	public String[] getCommandName() {
		return new String[]{MainMessage.REST_SIZE};
	}

	/**
	 * Declares no checked exception; send failures are logged inside sendMessage rather than
	 * passed on.
	 */
	public void receivedMessageByDispatcher(MsgContext msg) {
		Logger.info("GetRestSizeProcessor is called.");
		MainMessage _mm = msg.getMainMessage();

		OutputStream os = (OutputStream) msg.getNote(3);
		
		long size = StreamStorage.getInstatnce().freeSpace();
		
		Logger.info("total free size : " + size);
		
		MainMessage message = getMessage(size);
		sendMessage(message,os);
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

	private MainMessage getMessage(long size) {
		StringPacket _data = new StringPacket();
		// The number travels as text, so a value of 1048576 is sent as the seven characters
		// "1048576".
		_data.setData(String.valueOf(size));
		MainMessage _mm = new MainMessage(MainMessage.REST_SIZE,"","","",_data);
		return _mm;
	}
}
