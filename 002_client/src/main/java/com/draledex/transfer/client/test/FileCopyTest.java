/*
 * A manual check that sends a FileCopier request between two directory and uuid pairs to a server
 * on this machine and prints the boolean result.
 */
package com.draledex.transfer.client.test;

import com.draledex.transfer.client.FileCopier;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileCopyTest {

	public static void main( String[] args ) {
		
		try {
			
			FileCopier _fd = new FileCopier( "dir",
					"5A4B5C62-EF98-EB2D-85CA-B341C1328C7C",
					"dir",
					"5A4B5C62-EF98-EB2D-85CA-B341C1328C7D",
					"127.0.0.1",
					7001 );
			
			// sendMessage reports the outcome as a boolean. Failures arrive as IOException.
			boolean result = _fd.sendMessage();
			System.out.println( "copy - " + result );
			
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
