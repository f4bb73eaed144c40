/*
 * Stand-in for the exception of the CMS repository server, reached over RMI in production and
 * not available here. Only the members this project calls are here.
 */
package com.draledex.cms;

public class RepositoryException extends Exception {

	public RepositoryException(String message) {
		super(message);
	}
}
