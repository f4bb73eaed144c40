/*
 * A manual check that uploads a local file with FileWriter to one receiver, given as parallel
 * address and port arrays.
 */
package com.draledex.transfer.client.test;

import com.draledex.transfer.client.FileWriter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileWriteTest {

	public static void main( String[] args ) {
		
		try {
			
			FileInputStream fis = new FileInputStream( "C:\\temp\\1.hwp" );
			
			String dir = "/3FB0E743-AFA2-CA92-4B42-C27AAEB0947A";
			String uuid = "9196E9AB-AAC9-44B3-0E40-459142C88FD4";
			
			// The two arrays pair up by index, which is the layout SocketSender uses for several
			// receivers.
			FileWriter _fw = new FileWriter( fis, dir, uuid, new String[] { "127.0.0.1" }, new int[] { 9011 } );
			
			_fw.sendMessage();
			
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch ( Exception e ) {
			// Anything else that FileWriter throws is only printed.
			e.printStackTrace();
		}
		
	}
	
}
