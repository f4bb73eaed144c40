/*
 * Asks a server for a transfer rate over a number of days and returns it as a double. The type
 * field chooses between the upload and download request commands, and the day count travels as
 * text in a StringPacket. sendMessage makes one SocketSender round trip and parses the text of the
 * reply.
 */
package com.draledex.transfer.client;

import com.draledex.transfer.client.sender.SocketSender;
import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;

import java.io.IOException;

public class TransferRateGetter {
	
	/**
	 * Values for the type argument. makeMessage tests only for UPLOAD.
	 */
	public static final short UPLOAD = 1;
	public static final short DOWNLOAD = 2;
	
	private String ip = null;
	private int port = -1;
	private short type = UPLOAD;
	private int day = 1;
	
	public TransferRateGetter( short type, int day, String ip, int port ) {
		
		this.type = type;
		this.day = day;
		this.ip = ip;
		this.port = port;
		
	}
	
	public double sendMessage() throws IOException {
		
		String result = null;
		MainMessage _mm = this.makeMessage();
		
		SocketSender _ss = new SocketSender( ip , port );
		
		try {
			
			MainMessage _returnMessage = _ss.sendMessage( _mm );
			if ( _returnMessage != null ) {
				
				// Either rate command is accepted, whichever type was requested.
				if ( ( _returnMessage.getCommand().equals( MainMessage.TRANSFER_RATE_DOWNLOAD ) || 
						_returnMessage.getCommand().equals( MainMessage.TRANSFER_RATE_UPLOAD ) ) &&
						_returnMessage.getData() instanceof StringPacket ) {
					
					result = ( ( StringPacket ) _returnMessage.getData() ).getData();
					
				} else {
					
					throw new IOException( "server error." );
					
				}
				
			}
			
		} catch (FileNotAvailableException ex) {
			throw new IOException( ex.getMessage() );
		}
		
		// Reached when the sender returned null.
		if ( result == null ) {
			throw new IOException( "server error." );
		}
		
		// For example, "12.5" returns 12.5. Non-numeric text throws NumberFormatException.
		return Double.parseDouble( result );
		
	}
	
	private MainMessage makeMessage() throws IOException {
		
		StringPacket sp = new StringPacket();
		// day is sent as its decimal string; for example 7 becomes "7".
		sp.setData( Integer.toString( day ) );
		
		// Any type other than UPLOAD, including DOWNLOAD, selects the download command.
		MainMessage _mm =
				new MainMessage( type == UPLOAD ? MainMessage.TRANSFER_RATE_UPLOAD : MainMessage.TRANSFER_RATE_DOWNLOAD,
						"",
						"",
						"",
						sp );
		
		return _mm;
		
	}
	
}
