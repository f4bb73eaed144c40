/*
 * Checked exception that carries only a message and is declared by the packet write methods.
 */
package com.draledex.transfer.common.exception;

public class FileNotAvailableException extends Exception {
	public FileNotAvailableException(String message){
		super(message);
	}
}
