/*
 * Fetches a stored file from a server in one of two ways. Built with an OutputStream, the
 * constructor at once sends a FILE_REQUEST and lets a FullStreamPacket read the reply stream into
 * that output. Built without one, getStream returns a BufferedFileRandomTransferInputStream that
 * pulls the file in FILE_REQUEST_PART chunks as it is read.
 */
package com.draledex.transfer.client;

import com.draledex.transfer.client.sender.ReturnMessageCatcher;
import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.FullStreamPacket;
import com.draledex.transfer.common.msg.MainMessage;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileRequester {
	
	private String dir = null;
	private String uuid = null;
	
	private String ip = null;
	
	private int port = -1;
	
	private OutputStream oStream = null;
	
	public FileRequester(String dir, String uuid, String ip, int port){
		this.dir = dir;
		this.uuid = uuid;
		this.ip = ip;
		this.port = port;
	}

	public FileRequester(String dir, String uuid, String ip, int port, OutputStream oStream) throws FileNotAvailableException, IOException{
		this(dir, uuid, ip, port);
		
		// The caller's stream is wrapped here and wrapped again inside the catcher, so bytes reach
		// it through two buffers.
		this.oStream = new BufferedOutputStream(oStream);
		this.write();
	}
	
	private void write() throws FileNotAvailableException, IOException{
		MainMessage message = this.getRequestAllMessage();
		
		ReturnMessageCatcher rmc = new ReturnMessageCatcher(){
			public void catchReturnMessage(InputStream stream)
				throws IOException {
				FullStreamPacket fsp = new FullStreamPacket();
				fsp.setDataOutputStream(new BufferedOutputStream(oStream));
				fsp.read(stream);
			}
		};
		
		SocketSender sender = null;
		if(port == -1)
			sender = new SocketSender(rmc, ip);
		else
			sender = new SocketSender(rmc, ip, port);
		
		sender.sendMessage(message);
	}
	
	private MainMessage getRequestAllMessage(){
		MainMessage message = new MainMessage(MainMessage.FILE_REQUEST,
				dir, uuid, ip, null);
		return message;
	}

	public InputStream getStream() throws IOException{
		// The two modes exclude each other: once an output stream was given, the constructor has
		// already written the data there, and asking for a stream throws
		// UnsupportedOperationException.
		if(oStream == null){
			InputStream iStream = new BufferedFileRandomTransferInputStream(dir, uuid, ip, port); 
			return iStream;
		}
		else{
			throw new UnsupportedOperationException();
		}
	}


}
