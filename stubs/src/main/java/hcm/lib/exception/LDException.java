/*
 * Stand-in for the exception of the company library hcm.lib, which no registry serves.
 * Only the members this project calls are here.
 */
package hcm.lib.exception;

/**
 * Checked exception; the code names the module that raised it and is not kept.
 */
public class LDException extends Exception {

	public LDException(String code, String message) {
		super(message);
	}

	public LDException(String code, String message, Throwable cause) {
		super(message, cause);
	}
}
