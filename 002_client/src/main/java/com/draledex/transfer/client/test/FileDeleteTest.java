/*
 * A manual check that sends one FileDeleter request for a fixed directory and uuid to a server on
 * this machine. Success prints nothing, and failures print a stack trace.
 */
package com.draledex.transfer.client.test;

import com.draledex.transfer.client.FileDeleter;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileDeleteTest {

	public static void main( String[] args ) {
		
		try {
			
			String dir = "/3FB0E743-AFA2-CA92-4B42-C27AAEB0947A";
			String uuid = "2196E9AB-AAC9-44B3-0E40-459142C88FDC";
			
			FileDeleter _fd = new FileDeleter( dir, uuid, "127.0.0.1", 9011 );
			
			_fd.sendMessage();
			
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
}
