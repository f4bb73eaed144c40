package com.draledex.transfer.client.sender;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets a caller read a long reply straight from the socket stream, after the main reply message
 * has been read.
 */
public interface ReturnMessageCatcher {

	/**
	 *
	 * <pre>
	 *  1. 개요 : return message의 길이가 길때 바로 InputStream으로
	 *  부터 읽기 위한 interface임.
	 * </pre>
	 * @Method Name : catchReturnMessage
	 * @param istream
	 * @throws IOException
	 */
	
	public void catchReturnMessage( InputStream istream ) throws IOException;

}
