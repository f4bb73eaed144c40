/*
 * A manual check that downloads a file by passing a buffered file stream to the FileRequester
 * constructor, which completes the transfer before it returns.
 */
package com.draledex.transfer.client.test;

import com.draledex.transfer.client.FileRequester;
import com.draledex.transfer.common.exception.FileNotAvailableException;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileRequestTest {
	
	public static void main( String[] args ) {
		
		String dir = "/3FB0E743-AFA2-CA92-4B42-C27AAEB0947A";
		String uuid = "2196E9AB-AAC9-44B3-0E40-459142C88FDC";
		
		String ip = "127.0.0.1";
		int port = 9011;
		
		String file_path = "C:\\temp\\7.hwp";
		
		try {

			FileOutputStream _os = new FileOutputStream( file_path );
			BufferedOutputStream _os2 = new BufferedOutputStream( _os );
			
			// The requester writes into _os2. No reference to the requester object is kept here.
			new FileRequester( dir, uuid, ip, port, _os2 );
			
			// flush and close are called on the inner file stream.
			_os.flush();
			_os.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FileNotAvailableException e) {
			e.printStackTrace();
		}
		
	}
	
}
