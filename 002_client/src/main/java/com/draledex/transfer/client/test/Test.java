/*
 * Turns a local path under a root into a path under a shared storage prefix and prints the result.
 */
package com.draledex.transfer.client.test;

public class Test {

	public static void main( String[] args ) {

		String filePath = "c:\\abc\\a\\a.hwp";
		String path = filePath;
		String root = "c:\\abc\\a\\";
		
		String publicpath = "\\\\10.201.201.47\\public\\storage\\";
		
		// Removes the root's 9 characters, which leaves "a.hwp" to append to the prefix.
		path = path.substring( root.length(), path.length() );
		
		path = publicpath + path;
		
		System.out.println( path );
		
	}

}
