/*
 * A manual check that downloads a file through FileRequester's InputStream and writes it to a
 * local path, reading 64 KB at a time.
 */
package com.draledex.transfer.client.test;

import com.draledex.transfer.client.FileRequester;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FilePartRequestTest {

	/**
	 * Creating an instance runs the whole download through main.
	 */
	public FilePartRequestTest() {
		
		FilePartRequestTest.main(null);
		
	}
	
	public static void main( String[] args ) {

		String dir = "/3FB0E743-AFA2-CA92-4B42-C27AAEB0947A";
		String uuid = "2196E9AB-AAC9-44B3-0E40-459142C88FDC";
		
		String ip = "10.201.201.47";
		int port = 7001;
		
		try {

			FileRequester _fr = new FileRequester( dir, uuid, ip, port );
			InputStream _is = _fr.getStream();
			int temp = 0;
			
			FileOutputStream _os = new FileOutputStream( "C:\\temp\\문서\\심사보고서.HWP" );
			BufferedOutputStream _os2 = new BufferedOutputStream( _os );
			
			byte[] b;

			if ( _is != null ) {
				while ( true ) {
					
					// A new 64 KB buffer is allocated on each pass, and only the first cnt bytes
					// are written.
					b = new byte[ 1024 * 64 ];
					
					int cnt = _is.read( b );

					// read returns -1 at the end of the stream. temp adds up the bytes read.
					if ( cnt == -1 ) {
						break;
					}

					temp += cnt;

					_os2.write( b, 0, cnt );

				}
			}
			
			_is.close();
			// Closing the buffered stream flushes it and closes the file stream underneath.
			_os2.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
}
