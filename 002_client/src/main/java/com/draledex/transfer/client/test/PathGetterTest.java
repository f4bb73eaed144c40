/*
 * A manual check that asks a server, through PathGetter, for the path stored under a directory and
 * uuid, then prints the returned string.
 */
package com.draledex.transfer.client.test;

import com.draledex.transfer.client.PathGetter;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PathGetterTest {

	public static void main( String[] args ) {
		
		try {
			
			String dir = "/3FB0E743-AFA2-CA92-4B42-C27AAEB0947A";
			String uuid = "E9690CDD-F32E-69E4-BDC7-3835446A9FF4";
			
			PathGetter _fd = new PathGetter( dir, uuid, "10.201.201.47", 7001 );
			
			// Errors from the request arrive as IOException and are printed, not rethrown.
			String path = _fd.sendMessage();
			System.out.println( "path - " + path );
			
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
