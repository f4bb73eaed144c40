/*
 * Answers a TRANSFER_RATE_DOWNLOAD request. The request's StringPacket holds a day count,
 * TransferLog gives the download speed for it, and the speed is sent back as text in a reply with
 * the same command.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.exception.ServerSideException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.log.TransferLog;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.DispatcherListener;

import java.io.IOException;
import java.io.OutputStream;

public class DownloadTransferRateProcessor implements DispatcherListener {

	@Override
	public String[] getCommandName() {
		return new String[] { MainMessage.TRANSFER_RATE_DOWNLOAD };
	}

	public void receivedMessageByDispatcher(MsgContext msg) throws ServerSideException {
		Logger.info("DownloadTransferRateProcessor is called.");
		MainMessage _mm = msg.getMainMessage();
		
		OutputStream os = (OutputStream)msg.getNote(3);
		
		// The payload must be a StringPacket holding integer text. A ClassCastException or
		// NumberFormatException is raised here, outside the try below.
		int day = Integer.parseInt(((StringPacket)_mm.getData()).getData());
		double speed = TransferLog.getDownloadSpeed(day);
		
		MainMessage returnMessage = getSuccessMessage();
		StringPacket sp = new StringPacket();
		// Double.toString gives text such as "12.5", or "1.0E7" for large values.
		sp.setData(Double.toString(speed));
		returnMessage.setData(sp);
		
		// Every write failure is wrapped in a ServerSideException that carries the original
		// message.
		try {
			returnMessage.write(new OutputStream[] { os });
		} catch (IOException e) {
			throw new ServerSideException(e.getMessage(), e);
		} catch (FileNotAvailableException e) {
			throw new ServerSideException(e.getMessage(), e);
		} catch (Exception e) {
			throw new ServerSideException(e.getMessage(), e);
		}
	}
	private MainMessage getSuccessMessage() {
		MainMessage _mm = new MainMessage(MainMessage.TRANSFER_RATE_DOWNLOAD, "", "", "", null);
		return _mm;
	}

	private MainMessage getFailMessage() {
		MainMessage _mm = new MainMessage(MainMessage.SERVER_EXCEPTION, "", "", "", null);
		return _mm;
	}

}
