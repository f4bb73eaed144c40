/*
 * Stand-in for hcm.lib.misc.LogUtil of the company library hcm.lib, which no registry serves.
 * It hands every call on to the log4j 1.2 API (reload4j). Only the members this project calls
 * are here.
 */
package hcm.lib.misc;

import hcm.lib.exception.LDException;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Each call names the configuration file; it is the one loadConfigurationXml loaded, so the
 * calls below only pick the logger by name.
 */
public class LogUtil {

	public static void loadConfigurationXml(String confXmlFile) throws LDException {
		if (confXmlFile == null || !new File(confXmlFile).isFile()) {
			throw new LDException("LogUtil", "log configuration is not found: " + confXmlFile);
		}
		DOMConfigurator.configure(confXmlFile);
	}

	private static boolean isEnabled(String logName, Level level) {
		return Logger.getLogger(logName).isEnabledFor(level);
	}

	public static boolean isDebugEnabled(String confXmlFile, String logName) {
		return isEnabled(logName, Level.DEBUG);
	}

	public static boolean isInfoEnabled(String confXmlFile, String logName) {
		return isEnabled(logName, Level.INFO);
	}

	public static boolean isWarnEnabled(String confXmlFile, String logName) {
		return isEnabled(logName, Level.WARN);
	}

	public static boolean isErrorEnabled(String confXmlFile, String logName) {
		return isEnabled(logName, Level.ERROR);
	}

	public static boolean isFatalEnabled(String confXmlFile, String logName) {
		return isEnabled(logName, Level.FATAL);
	}

	public static void debug(String confXmlFile, String logName, Object msg) {
		Logger.getLogger(logName).debug(msg);
	}

	public static void debug(String confXmlFile, String logName, Object msg, Throwable tr) {
		Logger.getLogger(logName).debug(msg, tr);
	}

	public static void info(String confXmlFile, String logName, Object msg) {
		Logger.getLogger(logName).info(msg);
	}

	public static void info(String confXmlFile, String logName, Object msg, Throwable tr) {
		Logger.getLogger(logName).info(msg, tr);
	}

	public static void warn(String confXmlFile, String logName, Object msg) {
		Logger.getLogger(logName).warn(msg);
	}

	public static void warn(String confXmlFile, String logName, Object msg, Throwable tr) {
		Logger.getLogger(logName).warn(msg, tr);
	}

	public static void error(String confXmlFile, String logName, Object msg) {
		Logger.getLogger(logName).error(msg);
	}

	public static void error(String confXmlFile, String logName, Object msg, Throwable tr) {
		Logger.getLogger(logName).error(msg, tr);
	}

	public static void fatal(String confXmlFile, String logName, Object msg) {
		Logger.getLogger(logName).fatal(msg);
	}

	public static void fatal(String confXmlFile, String logName, Object msg, Throwable tr) {
		Logger.getLogger(logName).fatal(msg, tr);
	}

	public static void fatal(String confXmlFile, String logName, LDException exc) {
		Logger.getLogger(logName).fatal(exc.getMessage(), exc);
	}
}
