/*
 * Handles FILE_DELETE_REQUEST. It reads dir and uuid from the MainMessage, finds the Directory
 * through StreamStorage, and asks it to delete that entry. The reply on note 3's output stream is
 * FILE_NOT_FOUND, FILE_DELETE_FAIL or FILE_DELETE_COMPLETE, and it carries only the uuid, not the
 * dir. Send errors are only logged.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.DispatcherListener;
import com.draledex.transfer.server.file.Directory;
import com.draledex.transfer.server.file.StreamStorage;

import hcm.lib.exception.LDException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDeleteProcessor implements DispatcherListener {

	public FileDeleteProcessor() {
	}

	public String[] getCommandName() {
		return new String[] { MainMessage.FILE_DELETE_REQUEST };
	}

	public void receivedMessageByDispatcher(MsgContext msg) {
		Logger.info("FileDeleteProcessor is called.");
		MainMessage _mm = msg.getMainMessage();
		// Unlike the copy request, dir and uuid come from the main message itself, not from a data
		// packet.
		String path = _mm.getDir();
		String uuid = _mm.getUuid();

		InputStream is = (InputStream)msg.getNote(2);
		OutputStream os = (OutputStream)msg.getNote(3);

		Directory sourceDir = StreamStorage.getInstatnce().getDirectory4Reader(path, uuid);
		// A null Directory short-circuits with FILE_NOT_FOUND, and delete is not attempted.
		if (sourceDir == null) {
			sendMessage(getFileNotFoundMessage(uuid), os);
			return;
		}
		Logger.info(path + "/" + uuid + " file is deleting..");
		try {
			// An LDException means the delete failed. The reply is then FILE_DELETE_FAIL, and the
			// method returns before the success log.
			sourceDir.delete(path, uuid);
		} catch (LDException e) {
			Logger.error(uuid + " file deleting is failed.");
			sendMessage(getFailMessage(uuid), os);
			return;
		}
		
		Logger.info(uuid + " file deleting is successed.");
		sendMessage(getSuccessMessage(uuid), os);
	}

	/**
	 * Every reply goes through this helper, so a broken stream is logged and never reported back
	 * to the dispatcher.
	 */
	private void sendMessage(MainMessage message, OutputStream output) {
		try {
			message.write(new OutputStream[] { output });
		} catch (FileNotAvailableException e) {
			Logger.error(Logger.DefaultlogName, "fail to send message", e);
		} catch (IOException e) {
			Logger.error(Logger.DefaultlogName, "fail to send message", e);
		}
	}

	private MainMessage getFileNotFoundMessage(String uuid) {
		MainMessage _mm = new MainMessage(MainMessage.FILE_NOT_FOUND, "", uuid, "", null);
		return _mm;
	}
	private MainMessage getSuccessMessage(String uuid) {
		MainMessage _mm = new MainMessage(MainMessage.FILE_DELETE_COMPLETE, "", uuid, "", null);
		return _mm;
	}
	private MainMessage getFailMessage(String uuid) {
		MainMessage _mm = new MainMessage(MainMessage.FILE_DELETE_FAIL, "", uuid, "", null);
		return _mm;
	}
}
