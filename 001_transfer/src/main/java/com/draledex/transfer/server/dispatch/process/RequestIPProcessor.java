/*
 * Answers a REQUEST_IP request with the server address configured under the property
 * "edv.transfer.ip". If the server's channel socket is available, it sends a REQUEST_IP reply
 * carrying that value; otherwise it sends a bare SERVER_EXCEPTION message.
 */
package com.draledex.transfer.server.dispatch.process;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.exception.ServerSideException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.common.ChannelSocket;
import com.draledex.transfer.server.common.EngineProperty;
import com.draledex.transfer.server.common.ServerBootStrap;
import com.draledex.transfer.server.core.MsgContext;
import com.draledex.transfer.server.dispatch.DispatcherListener;
import com.draledex.transfer.util.threads.ThreadPool;

import java.io.IOException;
import java.io.OutputStream;

public class RequestIPProcessor implements DispatcherListener{

	public String[] getCommandName() {
		return new String[]{MainMessage.REQUEST_IP};
	}

	public void receivedMessageByDispatcher(MsgContext msg) throws ServerSideException {
		Logger.info("RequestIPProcessor is called.");
		MainMessage _mm = msg.getMainMessage();
		OutputStream os = (OutputStream) msg.getNote(3);
		
		ChannelSocket cs = ServerBootStrap.getChannelSocket();
		// A null channel socket from ServerBootStrap is the only case that produces the failure
		// reply.
		if(cs != null){
			ThreadPool tp = cs.getThreadPool();
			// dispather thread(1) + getIP Thread (1)
			int count = (tp.getCurrentThreadsBusy() - 2);

			MainMessage message = getSuccessMessage();
			StringPacket _sp = new StringPacket();
			// The address is read from configuration, not from the socket the request arrived on.
			String serverIP = EngineProperty.getProperty("edv.transfer.ip");
			_sp.setData(serverIP);
			message.setData(_sp);

			try {
				// Unlike the other processors, an IOException on write is rethrown here as
				// ServerSideException, while FileNotAvailableException is ignored.
				message.write(new OutputStream[]{os});
			} catch (IOException e) {
				throw new ServerSideException("exception",e);
			} catch (FileNotAvailableException e) {
				//성공 전달이므로 예외 발생하지 않음.
			}
		}else{
			try {
				getFailMessage().write(new OutputStream[]{os});
			} catch (IOException e) {
				throw new ServerSideException("exception",e);
			} catch (FileNotAvailableException e) {
			}
		}
		
	}
	
	private MainMessage getSuccessMessage() {
		MainMessage _mm = new MainMessage(MainMessage.REQUEST_IP,"","","",null);
		return _mm;
	}
	
	/**
	 * The failure reply carries no data, so the client learns of the failure from the
	 * SERVER_EXCEPTION command alone.
	 */
	private MainMessage getFailMessage() {
		MainMessage _mm = new MainMessage(MainMessage.SERVER_EXCEPTION,"","","",null);
		return _mm;
	}
}
