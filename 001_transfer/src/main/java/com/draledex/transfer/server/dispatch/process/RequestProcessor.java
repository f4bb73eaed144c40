/*
 * Sends a whole stored file in reply to FILE_REQUEST. It finds the owning Directory through
 * StreamStorage and opens an input stream on the file. That stream and its size are wrapped in a
 * RequestWritePacket and sent as a FILE_SEND_STREAM message, the command FileSendStreamProcessor
 * registers for.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.exception.ServerSideException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.RequestWritePacket;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.DispatcherListener;
import com.draledex.transfer.server.file.Directory;
import com.draledex.transfer.server.file.MyFileInputStream;
import com.draledex.transfer.server.file.StreamStorage;
import com.draledex.transfer.util.IOUtil;

import hcm.lib.exception.LDException;

import java.io.IOException;
import java.io.OutputStream;

public class RequestProcessor implements DispatcherListener{

	public String[] getCommandName() {
		return new String[]{MainMessage.FILE_REQUEST};
	}

	public void receivedMessageByDispatcher(MsgContext msg) throws ServerSideException {
		Logger.info("RequestProcessor is called.");
		MainMessage _mm = msg.getMainMessage();
		String uuid = _mm.getUuid();
		String path = _mm.getDir();
		OutputStream os = (OutputStream) msg.getNote(3);
		
		Directory directory = StreamStorage.getInstatnce().getDirectory4Reader(path, uuid);
		MyFileInputStream inputStream = null;
		
		try {
			// The stream is closed in the finally only after sendMessage returns, because the
			// packet being sent holds that stream.
			inputStream = directory.getFileInputStream(path, uuid);
			MainMessage message = getMessage(inputStream ,uuid);
			sendMessage(message,os);
		} catch (LDException e) {
			Logger.info(Logger.DefaultlogName, "RequestProcessorreceivedMessageByDispatcher(MsgContext msg)",e);
			throw new ServerSideException(e.getMessage());
		} catch (Exception e) {
			Logger.info(Logger.DefaultlogName, "RequestProcessorreceivedMessageByDispatcher(MsgContext msg)",e);
			throw new ServerSideException(e.getMessage());
		} finally {
			IOUtil.close(inputStream);
		}
	
		
	}

	
	private MainMessage getMessage(MyFileInputStream inputStream, String uuid) {
		// The packet carries both the open stream and the size that stream reports.
		RequestWritePacket packet = new RequestWritePacket(inputStream, inputStream.getSize());
		MainMessage _mm = new MainMessage(MainMessage.FILE_SEND_STREAM,"",uuid,"",packet);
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
