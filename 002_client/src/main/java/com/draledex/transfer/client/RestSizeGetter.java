/*
 * Asks a server for one number over a single SocketSender round trip and returns it as a long.
 * sendMessage builds the request with makeMessage and sends it to the ip and port given at
 * construction. It accepts only a reply whose command matches the request and whose payload is a
 * StringPacket, and it reports every other outcome as an IOException.
 */
package com.draledex.transfer.client;

import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;

import java.io.IOException;

public class RestSizeGetter {
	
	private String ip = null;
	private int port = -1;
	
	private StringPacket packet = new StringPacket();
	
	/**
	 * 
	 * <pre>
	 * 1. 개요 : 생성자
	 * </pre>
	 * @Method Name : RestSizeGetter
	 * @param ip
	 * @param port
	 */
	
	public RestSizeGetter( String ip, int port ) {
		
		this.ip = ip;
		this.port = port;
		
	}
	
	/**
	 * 
	 * <pre>
	 * 1. 개요 : 메시지를 보냄
	 * </pre>
	 * @Method Name : sendMessage
	 * @return
	 * @throws IOException
	 */
	public long sendMessage() throws IOException {
		
		String result = null;
		MainMessage _mm = this.makeMessage();
		
		SocketSender _ss = new SocketSender( ip , port );
		
		try {
			
			MainMessage _returnMessage = _ss.sendMessage( _mm );
			if ( _returnMessage != null ) {
				
				// A reply with any other command or payload type becomes an IOException and is not
				// parsed.
				if ( _returnMessage.getCommand().equals( MainMessage.REST_SIZE ) &&
						_returnMessage.getData() instanceof StringPacket ) {
					
					result = ( ( StringPacket ) _returnMessage.getData() ).getData();
					
				} else {
					
					throw new IOException( "server error." );
					
				}
				
			}
			
		} catch (FileNotAvailableException ex) {
			// A FileNotAvailableException from the sender is rethrown as an IOException with the
			// same message, so callers handle only one exception type.
			throw new IOException( ex.getMessage() );
		}
		
		// A null reply leaves result null and ends up here.
		if ( result == null ) {
			throw new IOException( "server error." );
		}
		
		// The text must be a decimal long; for example "1048576" gives 1048576. Other text throws
		// NumberFormatException, which is not an IOException.
		return Long.parseLong( result );
		
	}
	
	/**
	 * 
	 * <pre>
	 * 1. 개요 : 메시지를 생성함
	 * </pre>
	 * @Method Name : makeMessage
	 * @return
	 * @throws IOException
	 */
	
	private MainMessage makeMessage() throws IOException {
		
		// The request carries no data: three empty strings and an empty StringPacket.
		MainMessage _mm =
				new MainMessage( MainMessage.REST_SIZE,
						"",
						"",
						"",
						new StringPacket() );
		
		return _mm;
		
	}
	
}
