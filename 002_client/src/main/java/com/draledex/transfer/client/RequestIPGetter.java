/*
 * Sends a REQUEST_IP message to the given ip and port and returns the string from the StringPacket
 * in the reply, without interpreting it.
 */
package com.draledex.transfer.client;

import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;

import java.io.IOException;

public class RequestIPGetter {
	
	private String ip = null;

	private int port = -1;
	
	private StringPacket packet = new StringPacket();
	
	public RequestIPGetter(String ip, int port){
		this.ip = ip;
		this.port = port;
	}
	
	/**
	 * 서버로부터 받은 REQUEST_IP 응답 문자열을 반환한다.
	 * @return String
	 * @throws IOException
	 */
	public String sendMessage() throws IOException{
		String result = null;
		
		MainMessage message = this.makeMessage();
		// The port is passed as is, with no separate case for -1.
		SocketSender sender = new SocketSender(ip, port);
		
		try {
			MainMessage returnMessage = sender.sendMessage(message);
			// A non-null reply must carry REQUEST_IP and a StringPacket or it becomes an
			// IOException; a null reply returns null.
			if(returnMessage != null){
				if(returnMessage.getCommand().equals(MainMessage.REQUEST_IP) &&
					returnMessage.getData() instanceof StringPacket){
					result = ((StringPacket)returnMessage.getData()).getData();
				}
				else{
					/* 알 수 없는 에러 */
					throw new IOException("server error.");
				}
			}
		} 
		catch (FileNotAvailableException ex) {
			// The FileNotAvailableException is rewrapped as an IOException that keeps only its
			// message.
			throw new IOException(ex.getMessage());
		}
		
		return result;
	}
	
	private MainMessage makeMessage() throws IOException{
		MainMessage message = 
			new MainMessage(MainMessage.REQUEST_IP, "", "", "", "", new StringPacket());
		
		return message;
	}



}
