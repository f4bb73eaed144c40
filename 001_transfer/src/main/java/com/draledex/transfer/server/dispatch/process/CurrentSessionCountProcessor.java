/*
 * Answers a SESSION_COUNT request with the number of busy threads in the server socket's pool
 * minus two, sent as a decimal string. If the server socket is not set, it replies with
 * SERVER_EXCEPTION and no data.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.exception.ServerSideException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.common.ChannelSocket;
import com.draledex.transfer.server.common.ServerBootStrap;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.DispatcherListener;
import com.draledex.transfer.util.threads.ThreadPool;

import java.io.IOException;
import java.io.OutputStream;

public class CurrentSessionCountProcessor implements DispatcherListener {

	public String[] getCommandName() {
		return new String[] { MainMessage.SESSION_COUNT };
	}

	public void receivedMessageByDispatcher(MsgContext msg) throws ServerSideException {
		Logger.info("CurrentSessionCountProcssor is called.");
		MainMessage _mm = msg.getMainMessage();
		
		OutputStream os = (OutputStream)msg.getNote(3);
		
		// getting count message
		ChannelSocket cs = ServerBootStrap.getChannelSocket();
		// The socket comes from ServerBootStrap and is null until start has assigned it.
		if (cs != null) {
			ThreadPool tp = cs.getThreadPool();
			// 서버에서 사용중인 세션은 기본 update, gc 쓰레드 2개를 제외시킨다.
			int count = tp.getCurrentThreadsBusy() -2;
			MainMessage message = getSuccessMessage();
			StringPacket _sp = new StringPacket();
			// Example: 5 busy threads reports "3"; 1 busy thread reports "-1".
			_sp.setData(Integer.toString(count));
			message.setData(_sp);
			// An IOException becomes a ServerSideException, so the dispatcher sends a
			// SERVER_EXCEPTION reply. A FileNotAvailableException is ignored.
			try {
				message.write(new OutputStream[] {os});
			} catch (IOException ex) {
				throw new ServerSideException("exception", ex);
			} catch (FileNotAvailableException ex) {
			}
		} else {
			try {
				getFailMessage().write(new OutputStream[] {os});
			} catch (IOException ex) {
				throw new ServerSideException("exception", ex);
			} catch (FileNotAvailableException ex) {
			}
		}
	}

	private MainMessage getSuccessMessage() {
		// The success reply reuses the request's command; the caller fills in the data.
		MainMessage _mm = new MainMessage(MainMessage.SESSION_COUNT, "", "", "", null);
		return _mm;
	}

	private MainMessage getFailMessage() {
		MainMessage _mm = new MainMessage(MainMessage.SERVER_EXCEPTION, "", "", "", null);
		return _mm;
	}

}
