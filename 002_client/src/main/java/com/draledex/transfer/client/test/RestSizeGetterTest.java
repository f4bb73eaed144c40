/*
 * A manual check that asks a server on this machine for the size that RestSizeGetter returns, then
 * prints it.
 */
package com.draledex.transfer.client.test;

import com.draledex.transfer.client.RestSizeGetter;

import java.io.FileNotFoundException;
import java.io.IOException;

public class RestSizeGetterTest {

	public static void main( String[] args ) {
		
		try {
			
			RestSizeGetter _fd = new RestSizeGetter( "127.0.0.1", 7001 );
			
			// A non-numeric reply throws NumberFormatException, which these catch blocks do not
			// handle.
			long size = _fd.sendMessage();
			System.out.println( "size - " + size );
			
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
