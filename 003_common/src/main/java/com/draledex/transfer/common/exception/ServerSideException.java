/*
 * Checked exception that carries a message and, optionally, the cause that triggered it.
 */
package com.draledex.transfer.common.exception;

public class ServerSideException extends Exception {
	public ServerSideException(String message){
		super(message);
	}
	public ServerSideException(String message, Throwable t){
		super(message, t);
	}
}
