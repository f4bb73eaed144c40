/*
 * Handles FILE_COPY. It takes the source and target dir and uuid from a CopyPacket, finds the
 * source Directory through StreamStorage, and asks that Directory to copy. The reply on note 3's
 * output stream is FILE_NOT_FOUND, FILE_COPY_FAIL or FILE_COPY_COMPLETE, each carrying the source
 * as "dir/uuid". No ServerSideException is declared, so the dispatcher never sends its error reply
 * for this command, and send errors are only logged.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.CopyPacket;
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

public class FileCopyProcessor implements DispatcherListener {

	public FileCopyProcessor() {
	}
	
	public String[] getCommandName() {
		return new String[] { MainMessage.FILE_COPY };
	}

	public void receivedMessageByDispatcher(MsgContext msg) {
		Logger.info("FileCopyProcessor is called.");
		MainMessage _mm = msg.getMainMessage();
		// The payload must be a CopyPacket; the cast fails for any other packet type.
		CopyPacket cp = (CopyPacket) _mm.getData();
		String sPath = cp.getSourceDir();
		String sUuid = cp.getSourceUuid();
		String tPath = cp.getTargetDir();
		String tUuid = cp.getTargetUuid();
		
		InputStream is = (InputStream)msg.getNote(2);
		OutputStream os = (OutputStream)msg.getNote(3);
		
		Directory sourceDir = StreamStorage.getInstatnce().getDirectory4Reader(sPath, sUuid);
		// A null Directory is treated as a missing source, and no copy is attempted.
		if (sourceDir == null) {
			// Example: dir "docs" and uuid "a1" put "docs/a1" into the reply's third argument.
			sendMessage(getFileNotFoundMessage(sPath + "/" + sUuid), os);
			return;
		}
		Logger.info(sPath + "/" + sUuid + " file is copying..");
		try {
			// The final false is passed as is to Directory.copy. Only LDException is caught, and
			// it is treated as a failed copy.
			sourceDir.copy(sPath, sUuid, tPath, tUuid, false);
		} catch (LDException e) {
			Logger.error(sPath + "/" + sUuid + " file copy is failed.");
			sendMessage(getFailMessage(sPath + "/" + sUuid), os);
			return;
		}
		
		Logger.info(sPath + "/" + sUuid + " file copy is successed.");
		sendMessage(getSuccessMessage(sPath + "/" + sUuid), os);
	}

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
		// In this class the uuid parameter receives the combined "dir/uuid" text.
		MainMessage _mm = new MainMessage(MainMessage.FILE_NOT_FOUND, "", uuid, "", null);
		return _mm;
	}
	private MainMessage getSuccessMessage(String uuid) {
		MainMessage _mm = new MainMessage(MainMessage.FILE_COPY_COMPLETE, "", uuid, "", null);
		return _mm;
	}
	private MainMessage getFailMessage(String uuid) {
		MainMessage _mm = new MainMessage(MainMessage.FILE_COPY_FAIL, "", uuid, "", null);
		return _mm;
	}
}
