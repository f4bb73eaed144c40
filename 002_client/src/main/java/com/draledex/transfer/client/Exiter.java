/*
 * Sends an EXIT request to a server and reports whether it answered EXIT_COMPLETE. main reads ip
 * and port from the command line and sends empty source and target values, while the constructor
 * lets callers supply them; all four travel in a CopyPacket. A port of -1 makes the sender use the
 * ip alone.
 */
package com.draledex.transfer.client;

import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.CopyPacket;
import com.draledex.transfer.common.msg.MainMessage;

import java.io.IOException;

public class Exiter {
	
	private String sourceDir = null;
	private String sourceUuid = null;
	
	private String targetDir = null;
	private String targetUuid = null;
	
	private String ip = null;
	
	private int port = -1;
	
	public static void main(String[] args){
		
		// Both ip and port are required; with fewer arguments only the usage line is printed and
		// nothing is sent.
		if(args.length < 2){
			System.out.println("Usage Exiter ip port");
			return;
		}
		String ip = args[0];
		// A port that is not a number makes parseInt throw NumberFormatException before anything
		// is sent.
		int port = Integer.parseInt(args[1]);
		
		Exiter exiter = new Exiter("", "", "", "", ip, port);
		try {
			exiter.sendMessage();
			System.out.println("done!!");
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Exiter(String sourceDir, String sourceUuid, String targetDir, String targetUuid, String ip, int port){
		this.sourceDir = sourceDir;
		this.sourceUuid = sourceUuid;
		this.targetDir = targetDir;
		this.targetUuid = targetUuid;
		this.ip = ip;
		this.port = port;
	}
	
	/**
	 * 서버 종료가 성공적으로 완료될 경우 true를 반환한다.
	 * @return boolean
	 * @throws IOException
	 */
	public boolean sendMessage() throws IOException{
		boolean result = false;
		
		MainMessage message = this.makeMessage();
		SocketSender sender = null;
		
		if(port == -1)
			sender = new SocketSender(ip);
		else
			sender = new SocketSender(ip, port);
		
		try {
			MainMessage returnMessage = sender.sendMessage(message);
			// EXIT_FAIL throws, while a null reply or any other command leaves the result false.
			if(returnMessage != null){
				if(returnMessage.getCommand().equals(MainMessage.EXIT_COMPLETE)){
					System.out.println("success to exit");
					result = true;
				}
				else if(returnMessage.getCommand().equals(MainMessage.EXIT_FAIL)){
					throw new IOException("fail to exit");
				}
			}
		} 
		catch (FileNotAvailableException ex) {
			// Only the message of the FileNotAvailableException is kept in the new IOException.
			throw new IOException(ex.getMessage());
		}
		
		return result;
	}
	
	private MainMessage makeMessage() throws IOException{
		CopyPacket cp = null;
		cp = new CopyPacket(sourceDir, sourceUuid, targetDir, targetUuid);
		
		MainMessage message = new MainMessage(
				MainMessage.EXIT, "", "", "", null, cp);
		
		return message;
	}

}
