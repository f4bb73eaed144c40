/*
 * Answers a FILE_PATH request with a path by which a stored file can be reached. It finds the
 * directory holding path and uuid through StreamStorage, asks that directory for the public path,
 * and writes the path back in a StringPacket inside a FILE_PATH message that echoes the uuid.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.exception.ServerSideException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.DispatcherListener;
import com.draledex.transfer.server.file.Directory;
import com.draledex.transfer.server.file.StreamStorage;

import hcm.lib.exception.LDException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * 파일 위치를 반환한다.
 *
 */
public class GetPathProcessor implements DispatcherListener{

	public String[] getCommandName() {
		return new String[]{MainMessage.FILE_PATH};
	}

	public void receivedMessageByDispatcher(MsgContext msg) throws ServerSideException {
		Logger.info("GetPathProcessor is called.");
		MainMessage _mm = msg.getMainMessage();
		Logger.info("required uuid : " +_mm.getUuid());
		String uuid = _mm.getUuid();
		String path = _mm.getDir();
		InputStream is = (InputStream) msg.getNote(2);
		OutputStream os = (OutputStream) msg.getNote(3);
		Directory sourceDir = StreamStorage.getInstatnce().getDirectory4Reader(path,uuid);
		// A missing file is reported to the client as FILE_NOT_FOUND, and the method returns
		// normally without throwing to the dispatcher.
		if (sourceDir == null) {
			sendMessage(getFileNotFoundMessage(uuid),os);
			return;
		}

		Logger.info(path+"/"+uuid+" generating network path..");

		String result = null;
		try {
			// An LDException from this step is logged and rethrown as ServerSideException, and
			// this method then writes no reply.
			result = sourceDir.getPublicFilePath(path,uuid);
		} catch (LDException e) {
			Logger.error("fail to generate network path");
			throw new ServerSideException(e.getMessage(), e);
		}
		Logger.info("generated network path is " + result);
		
		MainMessage message = getSuccessMessage(uuid);
		StringPacket sp = new StringPacket();
		sp.setData(result);
		message.setData(sp);

		sendMessage(message,os);
	}

	/**
	 * Write failures are logged and swallowed, so the handler returns normally even when the reply
	 * cannot be delivered.
	 */
	private void sendMessage(MainMessage message, OutputStream output) {
		try {
			message.write(new OutputStream[]{output});
		} catch (FileNotAvailableException e) {
			Logger.error(Logger.DefaultlogName, "fail to send message", e);
		} catch (IOException e) {
			Logger.error(Logger.DefaultlogName, "fail to send message", e);
		}
	}

	private MainMessage getFileNotFoundMessage(String uuid) {
		MainMessage _mm = new MainMessage(MainMessage.FILE_NOT_FOUND,"",uuid,"",null);
		return _mm;
	}


	private MainMessage getSuccessMessage(String uuid) {
		MainMessage _mm = new MainMessage(MainMessage.FILE_PATH,"",uuid,"",null);
		return _mm;
	}


	private MainMessage getFailMessage(String uuid) {
		MainMessage _mm = new MainMessage(MainMessage.SERVER_EXCEPTION,"",uuid,"",null);
		return _mm;
	}



}
