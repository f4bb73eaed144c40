/*
 * Uploads one stream under a directory and uuid, optionally with a file name, as a
 * FILE_SEND_STREAM message carrying a FullStreamPacket. The length sent comes from available(), so
 * streams other than file and byte-array ones are first copied into memory. Success needs a
 * FILE_TRANSFER_END reply; anything else, including no reply, is an IOException.
 */
package com.draledex.transfer.client;

import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.FullStreamPacket;
import com.draledex.transfer.common.msg.MainMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileWriter {
	
	private InputStream stream = null;
	private String uuid = null;
	private String directory = null;
	/**
	 * Parallel arrays of server addresses and ports, handed together to SocketSender; the
	 * constructor requires them to have equal lengths.
	 */
	private String[] ip = null;
	private int[] port = null;
	private String name = null;
	
	public FileWriter(InputStream stream, String directory, String uuid, String[] ip, int[] port) throws Exception{
		this(stream, directory, uuid, null, ip, port);
	}
	
	public FileWriter(InputStream stream, String directory, String uuid, String name, String[] ip, int[] port) throws Exception{
		
		// Two ips with one port, for example, throw here before any field is set.
		if(ip.length != port.length){
			throw new Exception("ip array's length is different with port's length.");
		}
		
		this.stream = stream;
		this.directory = directory;
		this.uuid = uuid;
		this.name = name;
		this.ip = ip;
		this.port = port;
	}
	
	public void sendMessage() throws IOException{
		MainMessage message = this.makeMessage();
		SocketSender sender = null;
		
		if(port == null)
			sender = new SocketSender(ip);
		else
			sender = new SocketSender(ip, port);
		
		try {
			MainMessage returnMessage = sender.sendMessage(message);
			if(returnMessage != null && returnMessage.getCommand().equals(MainMessage.FILE_TRANSFER_END)){
				/* 성공적으로 파일 저장이 완료됨. */
			}
			else{
				throw new IOException("File writing error is occured.");
			}
		} 
		catch (FileNotAvailableException ex) {
			throw new IOException(ex.getMessage());
		}
	}
	
	private MainMessage makeMessage() throws IOException{
		// available() is all that is left only in a file or a byte array; any other stream is read
		// to its end first, so that the length sent is the length of the data.
		if(!(stream instanceof FileInputStream || stream instanceof ByteArrayInputStream)){
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[50 * 1024];
			int cnt;
			while((cnt = stream.read(b)) != -1){
				buffer.write(b, 0, cnt);
			}
			// The caller's stream is closed once copied, and the field is replaced by the
			// in-memory copy.
			stream.close();
			stream = new ByteArrayInputStream(buffer.toByteArray());
		}
		FullStreamPacket packet =
			new FullStreamPacket(stream, stream.available());
		
		// A name "a.txt" gives the option "name=a.txt;", while a null or empty name sends an empty
		// option.
		String option = "";
		if(name != null && name.length() > 0){
			option = "name=" + name + ";";
		}
		
		MainMessage msg =
			new MainMessage(MainMessage.FILE_SEND_STREAM, option, directory, uuid, "", packet);
		
		return msg;
	}

}
