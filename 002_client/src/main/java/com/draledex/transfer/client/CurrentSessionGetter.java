/*
 * Asks the server at ip for its current session count by sending a SESSION_COUNT message and
 * parsing the number from the StringPacket in the reply. No port is given, so the sender is built
 * from the ip alone.
 */
package com.draledex.transfer.client;

import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;

import java.io.IOException;

public class CurrentSessionGetter {
	
	private String ip = null;

	private StringPacket packet = new StringPacket();
	
	public CurrentSessionGetter(String ip){
		this.ip = ip;
	}
	
	/**
	 * 서버의 현재 세션 수를 반환한다.
	 * @return int
	 * @throws IOException
	 */
	public int sendMessage() throws IOException{
		int result;
		
		String ret = null;
		MainMessage message = this.makeMessage();
		SocketSender sender = new SocketSender(ip);
		
		try {
			MainMessage returnMessage = sender.sendMessage(message);
			if(returnMessage != null){
				// Both the command and the packet type must match; any other non-null reply
				// becomes an IOException.
				if(returnMessage.getCommand().equals(MainMessage.SESSION_COUNT) &&
					returnMessage.getData() instanceof StringPacket){
					ret = ((StringPacket)returnMessage.getData()).getData();
				}
				else{
					/* 알 수 없는 에러 */
					throw new IOException("server error.");
				}
			}
		} 
		catch (FileNotAvailableException ex) {
			throw new IOException(ex.getMessage());
		}
		
		// A reply string "12" yields 12, and text that is not a decimal int makes parseInt throw
		// NumberFormatException.
		result = Integer.parseInt(ret);
		return result;
	}
	
	private MainMessage makeMessage() throws IOException{
		MainMessage message = 
			new MainMessage(MainMessage.SESSION_COUNT, "", "", "", "", new StringPacket());
		
		return message;
	}



}
