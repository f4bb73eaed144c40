/*
 * A manual check that calls RequestIPGetter against a fixed server address and port and prints the
 * address string it returns. I/O errors are only printed.
 */
package com.draledex.transfer.client.test;

import com.draledex.transfer.client.RequestIPGetter;

import java.io.FileNotFoundException;
import java.io.IOException;

public class RequestIPGetterTest {

	public static void main( String[] args ) {
		
		try {
			
			RequestIPGetter _fd = new RequestIPGetter( "10.201.210.93", 9011 );
			
			String realIP = _fd.sendMessage();
			System.out.println( "realIP - " + realIP );
			
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
