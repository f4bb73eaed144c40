/*
 * A manual check that requests the one-day download rate from a server on this machine and prints
 * it with a per-second unit label.
 */
package com.draledex.transfer.client.test;

import com.draledex.transfer.client.TransferRateGetter;

import java.io.IOException;

public class TransferRateTest {

	public static void main( String[] args ) {
		
		TransferRateGetter trg = new TransferRateGetter(
				TransferRateGetter.DOWNLOAD, 1, "127.0.0.1", 7001
				);
		
		try {
			
			// IOExceptions are printed. A NumberFormatException from a non-numeric reply is not
			// caught here.
			double rate = trg.sendMessage();
			
			System.out.println( "rate - " + rate + "kb/sec" );
			
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
	}
	
}
