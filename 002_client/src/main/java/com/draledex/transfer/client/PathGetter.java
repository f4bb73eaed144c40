/*
 * Asks a server for the path under which the file named by dir and uuid is stored, sending a
 * FILE_PATH message and reading the path from the StringPacket in the reply. FILE_NOT_FOUND
 * becomes a FileNotFoundException naming the uuid and the server ip.
 */
package com.draledex.transfer.client;

import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PathGetter {
	
	private String dir = null;
	private String uuid = null;
	
	private String ip = null;
	
	private int port = -1;
	
	private StringPacket packet = new StringPacket();
	
	public PathGetter(String dir, String uuid, String ip, int port){
		this.dir = dir;
		this.uuid = uuid;
		this.ip = ip;
		this.port = port;
	}
	
	/**
	 * 서버에 저장된 파일의 경로를 반환한다.
	 * @return String
	 * @throws IOException
	 */
	public String sendMessage() throws IOException{
		String result = null;
		
		MainMessage message = this.makeMessage();
		// Unlike the other port-taking classes in this package, the port is passed as is, with no
		// separate case for -1.
		SocketSender sender = new SocketSender(ip, port);
		
		try {
			MainMessage returnMessage = sender.sendMessage(message);
			// A null reply, or any other command or packet type, leaves the result null.
			if(returnMessage != null){
				if(returnMessage.getCommand().equals(MainMessage.FILE_PATH) &&
					returnMessage.getData() instanceof StringPacket){
					result = ((StringPacket)returnMessage.getData()).getData();
				}
				else if(returnMessage.getCommand().equals(MainMessage.FILE_NOT_FOUND)){
					/* target 파일이 존재하지 않음. */
					throw new FileNotFoundException(uuid + " file is not found in server("
							+ ip + ").");
				}
			}
		} 
		catch (FileNotAvailableException ex) {
			throw new IOException(ex.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Replaces the packet field with one read from the given stream; a read failure is printed,
	 * not thrown.
	 */
	public void setStringPacket(InputStream stream){
		packet = new StringPacket();
		try {
			packet.read(stream);
		} 
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	private MainMessage makeMessage() throws IOException{
		MainMessage message = 
			new MainMessage(MainMessage.FILE_PATH,
					dir, uuid, "", new StringPacket());
		return message;
	}

}
