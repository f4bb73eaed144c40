/*
 * A thread that holds a request context (file uuid, server ip and target stream) and a loop flag.
 * run keeps looping until close clears the flag. getDataFromServer sends one part request, built
 * by getRequestMessage, to the ip on SocketSender's default port. It then copies the bytes from
 * the reply into a buffer supplied by the caller.
 */
package com.draledex.transfer.client.io;

import com.draledex.transfer.client.BufferedFileTransferInputStream;
import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.RequestPartPacket;

import java.io.IOException;

public class Thread4BufferedInputStream extends Thread {

	BufferedFileTransferInputStream stream = null;
	
	String uuid = null;
	String ip = null;
	
	/**
	 * volatile so that the loop in run sees a close call made from another thread.
	 */
	volatile boolean continuing = true;
	
	public Thread4BufferedInputStream( String uuid, String ip, BufferedFileTransferInputStream stream ) {
		
		this.stream = stream;
		
		this.uuid = uuid;
		this.ip = ip;
		
	}
	
	public void run() {
		
		while ( continuing ) {
			
			
			
		}
		
	}
	
	public void close() {
		
		this.continuing = false;
		
	}
	
	/**
	 * Returns the byte count from the reply packet, or -1 when the reply command is not a part
	 * reply.
	 */
	private int getDataFromServer( byte[] buf, int off, int len ) throws IOException {
		
		int result = -1;
		
		MainMessage requestMessage = this.getRequestMessage(off, len);
		
		// This is the single-IP constructor, so the request goes to SocketSender's default port
		// and not to a port the caller chooses.
		SocketSender _socketSender = new SocketSender( ip );
		MainMessage receivedMessage;
		
		try {
			
			receivedMessage = _socketSender.sendMessage( requestMessage );
			
			if ( receivedMessage.getCommand().equals( MainMessage.FILE_REQUEST_PART ) ) {
				
				// The cast assumes that a part reply always carries a RequestPartPacket; any other
				// payload throws ClassCastException.
				RequestPartPacket _rpp = ( RequestPartPacket ) receivedMessage.getData();
				
				result = _rpp.getLen();
				byte[] temp = _rpp.getData();
				
				// If the server reports a negative length, the copy is skipped and that length is
				// returned as is.
				if ( result >= 0 ) {
					// Bytes land in buf starting at index 0, not at off; off only gives the file
					// position in the request. buf must hold at least result bytes.
					System.arraycopy( temp, 0, buf, 0, result );
				}
				
			}
			
			return result;
			
		} catch (FileNotAvailableException ex) {
			// The message of the caught exception is replaced by a fixed text.
			throw new IOException( "can't send request message." );
		}
		
	}
	
	/**
	 * 
	 * <pre>
	 *  1. 개요 : 일부만 받기 위해서 클라이언트에서 서버로 보내게 되는 메시지임.
	 * </pre>
	 * @Method Name : getRequestMessage
	 * @param off 요청하게 되는 파일의 offset
	 * @param len 요청하게 되는 byte의 길이
	 * @return
	 */
	private MainMessage getRequestMessage( int off, int len ) {
		
		RequestPartPacket _rpp = new RequestPartPacket();
		MainMessage _mm =
				new MainMessage( MainMessage.FILE_REQUEST_PART,
						"",
						uuid,
						ip,
						_rpp );
		
		_rpp.setLen( len );
		_rpp.setOff( off );
		
		return _mm;
		
	}

}
