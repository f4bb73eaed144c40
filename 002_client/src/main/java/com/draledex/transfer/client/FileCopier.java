/*
 * Asks a server to copy the file named by sourceDir and sourceUuid to targetDir and targetUuid,
 * with all four carried in a CopyPacket inside a FILE_COPY message. sendMessage maps the reply
 * command to a result: FILE_COPY_COMPLETE gives true, FILE_COPY_FAIL an IOException and
 * FILE_NOT_FOUND a FileNotFoundException. A port of -1 makes the sender use the ip alone.
 */
package com.draledex.transfer.client;

import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.CopyPacket;
import com.draledex.transfer.common.msg.MainMessage;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileCopier {
	
	private String sourceDir = null;
	private String sourceUuid = null;
	
	private String targetDir = null;
	private String targetUuid = null;
	
	private String ip = null;
	
	private int port = -1;
	
	public FileCopier(String sourceDir, String sourceUuid, String targetDir, String targetUuid, String ip, int port){
		this.sourceDir = sourceDir;
		this.sourceUuid = sourceUuid;
		this.targetDir = targetDir;
		this.targetUuid = targetUuid;
		this.ip = ip;
		this.port = port;
	}
	
	/**
	 * 파일 복사가 성공적으로 완료될 경우 true를 반환한다.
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
			// A null reply or an unrecognised command falls through and returns false rather than
			// throwing.
			if(returnMessage != null){
				// Error messages name the source as dir/uuid, so dir "docs" and uuid "x1" give
				// "docs/x1.".
				if(returnMessage.getCommand().equals(MainMessage.FILE_COPY_COMPLETE)){
					result = true;
				}
				else if(returnMessage.getCommand().equals(MainMessage.FILE_COPY_FAIL)){
					/* 파일 복사 중 예외 발생. */
					throw new IOException("file copying is failed - " 
							+ sourceDir + "/" + sourceUuid + ".");
				}
				else if(returnMessage.getCommand().equals(MainMessage.FILE_NOT_FOUND)){
					/* source 파일이 존재하지 않음. */
					throw new FileNotFoundException("file not found - " 
							+ sourceDir + "/" + sourceUuid + ".");
				}
			}
		} 
		catch (FileNotAvailableException ex) {
			throw new IOException(ex.getMessage());
		}
		
		return result;
	}
	
	private MainMessage makeMessage() throws IOException{
		CopyPacket cp = null;
		cp = new CopyPacket(sourceDir, sourceUuid, targetDir, targetUuid);
		
		// sourceUuid is the only one of the four names also passed to the MainMessage constructor;
		// the rest go only in the CopyPacket.
		MainMessage message = new MainMessage(
				MainMessage.FILE_COPY, "", sourceUuid, "", cp);
		
		return message;
	}

}
