/*
 * Stand-in for the CMS repository server's client factory. In production it reaches the
 * repository over RMI; here every server type gets the list-file repository RespositoryImpl.
 */
package com.draledex.cms.driver;

import com.draledex.cms.RepositoryException;

import hcm.lib.exception.LDException;

public class RepositoryFactory {

	public static final String SERVER_TYPE_WEBLOGIC = "weblogic";

	private String serverURL;

	public RepositoryFactory(String serverType, String serverURL) {
		this.serverURL = serverURL;
	}

	/**
	 * The server URL names the list file that stands for the repository.
	 */
	public RespositoryImpl createRepository() throws RepositoryException, LDException {
		if (serverURL == null || serverURL.length() == 0) {
			throw new RepositoryException("no repository is named");
		}
		return new RespositoryImpl(serverURL);
	}
}
