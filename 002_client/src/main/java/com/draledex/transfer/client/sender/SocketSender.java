/*
 * Sends one MainMessage to one or more receivers over new TCP connections and returns a reply. The
 * constructors fill parallel arrays of receiver addresses and ports, and may also set a
 * ReturnMessageCatcher. Each sendMessage call opens one socket per receiver through
 * makeSocketStream and writes the message. It then reads a reply from each connection in order,
 * lets the catcher read any extra payload, and closes everything. Server and stream errors come
 * out as IOException after the connections are closed.
 */
package com.draledex.transfer.client.sender;

import com.draledex.transfer.common.exception.FileNotAvailableException;
import com.draledex.transfer.common.msg.MainMessage;
import com.draledex.transfer.common.msg.StringPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketSender {
	
	/**
	 * Indexed by receiver, in the same order as RECEIVER_IP and RECEIVER_PORT. These arrays are
	 * reallocated on every connect.
	 */
	private Socket[] socket = null;
	private DataOutputStream[] outputStream = null;
	private DataInputStream[] inputStream = null;
	
	private ReturnMessageCatcher catcher = null;
	
	private String[] RECEIVER_IP = {"127.0.0.1"};
	
	/**
	 * The port used by the constructors that take no port.
	 */
	private static int STATIC_RECEIVER_PORT = 6001;
	
	private int[] RECEIVER_PORT = { SocketSender.STATIC_RECEIVER_PORT };
	
	public SocketSender( String toIp ) {
		
		this( null, new String[] { toIp }, new int[] { STATIC_RECEIVER_PORT } );		
		
	}
	
	public SocketSender( String[] toIp ) {
		
		this( null, toIp, null );
		
		// The delegated constructor stored null for the ports, so one default port per address is
		// filled in here.
		RECEIVER_PORT = new int[ toIp.length ];
		
		for ( int i = 0; i < toIp.length; i++ ) {
			
			RECEIVER_PORT[i] = STATIC_RECEIVER_PORT;
			
		}
		
	}
	
	public SocketSender( String toIp, int port ) {
		
		this( null, new String[] { toIp }, new int[] { port } );		
		
	}
	
	public SocketSender( String[] toIp, int[] port ) {
		
		this( null, toIp, port );
		
	}
	
	public SocketSender( ReturnMessageCatcher catcher, String toIp ) {
		
		this( catcher, new String[] { toIp }, new int[] { STATIC_RECEIVER_PORT } );		
		
	}
	
	public SocketSender( ReturnMessageCatcher catcher, String toIp, int port ) {
		
		this( catcher, new String[] { toIp }, new int[] { port } );		
		
	}
	
	public SocketSender( ReturnMessageCatcher catcher, String[] toIp, int[] port ) {
		
		this.catcher = catcher;
		
		this.RECEIVER_IP = toIp;
		this.RECEIVER_PORT = port;
		
	}
	
	/**
	 * 
	 * <pre>
	 * 1. 개요 : inputStream, outputStream의 sETUP
	 * </pre>
	 * @Method Name : makeSocketStream
	 */
	
	private boolean makeSocketStream() {
		
		try {
			
			// The array sizes follow RECEIVER_IP. RECEIVER_PORT must be at least as long;
			// otherwise the index error is caught below and the connect returns false.
			this.socket = new Socket[ RECEIVER_IP.length ];
			this.outputStream = new DataOutputStream[ RECEIVER_IP.length ];
			this.inputStream = new DataInputStream[ RECEIVER_IP.length ];
			
			for ( int i = 0; i < socket.length; i++ ) {
				
				this.socket[i] = new Socket( RECEIVER_IP[i], RECEIVER_PORT[i] );
				
				this.outputStream[i] = new DataOutputStream(
										new BufferedOutputStream(
												this.socket[i].getOutputStream()
												)
											);
				
				this.inputStream[i] = new DataInputStream(
										new BufferedInputStream(
												this.socket[i].getInputStream()
												)
											);
				
			}
			
			return true;
			
		} catch (UnknownHostException ex1) {
			return false;
		} catch (IOException ex1) {
			return false;
		} catch (Exception ex1) {
			// Any failure returns false and leaves the remaining slots null.
			return false;
		}
		
	}
	
	public MainMessage sendMessage( MainMessage message ) throws FileNotAvailableException, IOException {
		
		MainMessage result = null;
		
		boolean inputStreamException = false;
		boolean outputStreamException = false;
		
		if ( this.makeSocketStream() ) {
			
			// The local address of the first connection is stamped as the sender address.
			message.setFromIp( socket[0].getLocalAddress().getHostAddress() );
			
			try {
				
				// A single write call receives all the output streams.
				message.write( outputStream );
				
			} catch (IOException ex) {
				inputStreamException = true;
			}
			
			for ( int i = 0; i < outputStream.length; i++ ) {
				
				try {
					
					outputStream[i].flush();
					
					// result is replaced on each pass, so with several receivers the last
					// receiver's reply is returned. A failure sets result to null, but a later
					// receiver's reply can replace that null.
					result = new MainMessage();
					result.read( inputStream[i] );
					
					// The catcher reads the rest of the stream right after the reply header,
					// except when the reply is a server exception.
					if ( catcher != null && !result.getCommand().equals( MainMessage.SERVER_EXCEPTION ) ) {
						catcher.catchReturnMessage( inputStream[i] );
					}
					
				} catch (IOException ex) {
					result = null;
					outputStreamException = true;
					ex.printStackTrace();
				}
				
			}
			
			this.close();
			
		} else {
			
			// No connection, or not to every receiver: the sockets opened so far are closed.
			this.close();
			throw new IOException( "can't connect to the server." );
			
		}
		
		
		// A server-exception reply is checked before the stream flags, and the text of its packet
		// becomes the IOException message.
		if ( result != null && result.getCommand().equals( MainMessage.SERVER_EXCEPTION ) ) {
			throw new IOException( ( ( StringPacket ) result.getData() ).getData() );
		}
		
		if ( inputStreamException || outputStreamException ) {
			throw new IOException( "Server IOException occured." ); 
		}
		
		return result;
		
	}
	
	/**
	 * 
	 * <pre>
	 * 1. 개요 : socket, inputStream, outputStream의 close()
	 * </pre>
	 * @Method Name : close
	 */
	
	public void close() {
		
		// Requires that makeSocketStream has already allocated the arrays. Each stream is closed
		// before its socket, and errors from close are ignored.
		for ( int i = 0; i < socket.length; i++ ) {
			
			if ( this.inputStream[i] != null ) {
				
				try { this.inputStream[i].close(); } catch (IOException ex) { }
				
			}
			
			if ( this.outputStream[i] != null ) {
				
				try { this.outputStream[i].close(); } catch (IOException ex) { }
				
			}
			
			if ( this.socket[i] != null ) {
				
				try { this.socket[i].close(); } catch (IOException ex) { }
				
			}
			
		}
		
	}
	
}
