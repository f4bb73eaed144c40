/*
 * A manual timing harness that compares ways of copying one server file to numbered local files.
 * main starts ten threads, and each runs requestAll, which hands an output stream to a
 * FileRequester and prints the elapsed milliseconds. requestPartially reads the file through the
 * requester's InputStream instead. requestLogically copies the file straight from a network share
 * with FileChannel.transferTo. The static counter i supplies the number in each output file name.
 */
package com.draledex.transfer.client.test;

import com.draledex.transfer.client.FileRequester;
import com.draledex.transfer.common.exception.FileNotAvailableException;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class CompareTest {

	/**
	 * A shared counter for output file names. requestAll advances it while holding the class lock.
	 */
	static int i = 0;
	
	public static void main( String[] args ) {
		
		long start = -1, end = -1;
		
		// parallel-test
		
		for ( int j = 0; j < 10; j++ ) {
			
			// The threads are not joined, so main returns at once and each thread prints its own
			// time when it finishes.
			Thread requestlTest1Thread = new Thread( new Runnable() {
				
				public void run() {
					
					requestAll();
					
				}
				
			} );
			
			requestlTest1Thread.start();
			
		}
		
	}
	
	public static void requestPartially( ) {
		
		final String dir = "dir";
		final String uuid = "74CCE242-3FDA-EB8B-0F3E-CFE0A46C7257";
		
		FileRequester _fr = new FileRequester( dir, uuid, "10.201.201.50", 7001 );
		InputStream _is = null;
		OutputStream _os = null;
		
		int temp = 0;
		
		byte[] b;
		
		try {
			
			_is = _fr.getStream();
			_os = new BufferedOutputStream( new FileOutputStream( "D:/temp" + i++ + ".dat" ) );
			
			if ( _is != null ) {
				
				while ( true ) {
					
					// A new 100 KB buffer is allocated for each read, and only the first cnt bytes
					// are written.
					b = new byte[ 100 * 1024 ];
					
					int cnt = _is.read( b );
					
					// read returns -1 at the end of the stream. temp adds up the bytes read.
					if ( cnt == -1 ) {
						break;
					}
					
					temp += cnt;
					
					_os.write( b, 0, cnt );
					
				}
				
			}
			
		} catch (IOException ex1) {
			ex1.printStackTrace();
		} finally {
			
			if ( _is != null ) {
				try { _is.close(); } catch (IOException ex1) { }
			}
			
			if ( _os != null ) {
				try { _os.close(); } catch (IOException ex1) { }
			}
			
		}
		
	}
	
	public static void requestAll( ) {
		
		final String dir = "dir";
		final String uuid = "74CCE242-3FDA-EB8B-0F3E-CFE0A46C7257";
		
		long start = System.currentTimeMillis();
		
		OutputStream _os = null;
		
		String name;
		// Locking on the class gives each concurrent call from main's threads a distinct number.
		synchronized ( CompareTest.class ) {
			name = "D:/temp" + i++ + ".dat";
		}
		
		try {
			
			_os = new BufferedOutputStream( new FileOutputStream( name ) );
			
			// The constructor receives the output stream and performs the whole transfer itself.
			// The stream is closed in the finally block.
			new FileRequester( dir, uuid, "10.201.201.50", 7001, _os );
			
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex1) {
			ex1.printStackTrace();
		} catch (FileNotAvailableException ex1) {
			ex1.printStackTrace();
		} finally {

			if ( _os != null ) {
				try { _os.close(); } catch (IOException ex12) { }
			}

		}
		
		long end = System.currentTimeMillis();
		
		// The elapsed time includes opening the local file as well as the whole transfer.
		System.out.println( "time 4 requestAll() 4 " + name + " is " + ( end - start ) );
		
	}
	
	public static void requestLogically( ) {
		
		final String uuid = "74CCE242-3FDA-EB8B-0F3E-CFE0A46C7257";
		
		FileInputStream _fis = null;
		
		String name = "\\\\10.201.201.50\\edv_root\\storage\\9\\" + uuid;
		
		try {
			_fis = new FileInputStream( name );
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return;
		}
		
		try {
			
			int temp = 0;
			
			FileOutputStream _os = new FileOutputStream( "D:/temp" + i++ + ".dat" );
			FileChannel fcin = _fis.getChannel();
			FileChannel fcout = _os.getChannel();
			
			// Copies the whole file, from position 0 for size bytes, from one channel to the other
			// without a user buffer.
			fcin.transferTo( 0, fcin.size(), fcout );
			
			fcin.close();
			fcout.close();
			_fis.close();
			_os.close();
			
		} catch (IOException ex1) {
			ex1.printStackTrace();
		}
		
	}
	
	/**
	 * A thread version of requestAll that numbers its file from its own field instead of the
	 * shared counter.
	 */
	public class RequestAllThread extends Thread {
		
		int i = 0;
		
		public RequestAllThread( int i ) {
			
			this.i = i;
			
		}
		
		public void run() {
			
			final String dir = "dir";
			final String uuid = "70595674-CC56-D66A-D961-B4E39AE52287";

			OutputStream _os = null;

			try {

				_os = new BufferedOutputStream( new FileOutputStream( "D:/temp" + i + ".dat" ) );

				new FileRequester( dir, uuid, "127.0.0.1", 7001, _os );

			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex1) {
				ex1.printStackTrace();
			} catch (FileNotAvailableException ex1) {
				ex1.printStackTrace();
			} finally {

				if ( _os != null ) {
					try { _os.close(); } catch (IOException ex12) { }
				}

			}
			
		}
		
	}
	
}
