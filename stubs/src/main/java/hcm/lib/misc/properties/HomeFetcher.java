/*
 * Stand-in for hcm.lib.misc.properties.HomeFetcher of the company library hcm.lib, which no
 * registry serves. Only the members this project calls are here.
 */
package hcm.lib.misc.properties;

import hcm.lib.exception.LDException;

import java.io.File;

public class HomeFetcher {

	/**
	 * Resolves relative against the home named by key: the system property key, else the
	 * environment variable key.
	 */
	public static String makeAbsolutePath(String key, String relative) throws LDException {
		String home = System.getProperty(key);
		if (home == null) {
			home = System.getenv(key);
		}
		if (home == null) {
			throw new LDException("HomeFetcher", key + " is set neither as a system property nor in the environment");
		}
		return new File(home, relative).getAbsolutePath();
	}
}
