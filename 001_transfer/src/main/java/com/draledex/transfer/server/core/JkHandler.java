package com.draledex.transfer.server.core;

/**
 * Result codes of handler calls.
 */
public class JkHandler {

	public static final int OK = 0;

	public static final int LAST = 1;

	public static final int ERROR = 2;
}
