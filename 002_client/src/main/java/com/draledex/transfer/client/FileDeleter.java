/*
 * Requests deletion of the file named by dir and uuid with a FILE_DELETE_REQUEST message that
 * carries no packet. Success is silent; FILE_DELETE_FAIL becomes an IOException and FILE_NOT_FOUND
 * a FileNotFoundException, both naming only the uuid. A port of -1 makes the sender use the ip
 * alone.
 */
package com.draledex.transfer.client;

import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileDeleter {
	
	private String dir = null;
	private String uuid = null;
	
	private String ip = null;
	
	private int port = -1;
	
	public FileDeleter(String dir, String uuid, String ip, int port){
		this.dir = dir;
		this.uuid = uuid;
		this.ip = ip;
		this.port = port;
	}
	
	/**
	 * 파일 삭제를 요청한다. 삭제에 실패하면 예외를 던진다.
	 * @throws IOException
	 */
	public void sendMessage() throws IOException{
		
		MainMessage message = this.makeMessage();
		SocketSender sender = null;
		
		if(port == -1)
			sender = new SocketSender(ip);
		else
			sender = new SocketSender(ip, port);
		
		try {
			MainMessage returnMessage = sender.sendMessage(message);
			// A null reply or any command not listed here returns normally, the same as
			// FILE_DELETE_COMPLETE, so a caller cannot tell them apart.
			if(returnMessage != null){
				if(returnMessage.getCommand().equals(MainMessage.FILE_DELETE_COMPLETE)){
					/* 성공적으로 파일 삭제 완료됨. */
				}
				else if(returnMessage.getCommand().equals(MainMessage.FILE_DELETE_FAIL)){
					/* 파일 삭제 중 예외 발생. */
					throw new IOException("file deleting is failed - " + uuid + ".");
				}
				else if(returnMessage.getCommand().equals(MainMessage.FILE_NOT_FOUND)){
					/* 삭제할 파일이 존재하지 않음. */
					throw new FileNotFoundException("file not found - " + uuid + ".");
				}
			}
		} 
		catch (FileNotAvailableException ex) {
			// Only the message of the FileNotAvailableException is kept.
			throw new IOException(ex.getMessage());
		}
	}
	
	private MainMessage makeMessage() throws IOException{
		MainMessage message = 
			new MainMessage(MainMessage.FILE_DELETE_REQUEST,
					dir, uuid, "", null);
		return message;
	}

}
