/*
 * Loads key/value settings once, in the static initializer, from conf/engine.properties under the
 * EZPDF_CMS_HOME home, then answers lookups from that table.
 */
package com.draledex.transfer.server.common;

import com.draledex.transfer.log.Logger;
import com.draledex.transfer.util.IOUtil;

import hcm.lib.misc.properties.HomeFetcher;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Values of $EZPDF_CMS_HOME/conf/engine.properties, loaded once when the class is first used.
 */
public class EngineProperty {

	private static Properties props = new Properties();

	static {
		InputStream is = null;
		try {
			String path = HomeFetcher.makeAbsolutePath("EZPDF_CMS_HOME", "/conf/engine.properties");
			is = new FileInputStream(path);
			props.load(is);
		} catch (Exception e) {
			// A failed load is logged, not thrown; lookups then return null for keys that were not
			// loaded.
			Logger.error(Logger.StartupLog, "can't load engine.properties", e);
		} finally {
			IOUtil.close(is);
		}
	}

	public static String getProperty(String key) {
		return props.getProperty(key);
	}
}
