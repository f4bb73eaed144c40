/*
 * Routes all logging to LogUtil and passes it the path of one configuration file with every call.
 * HomeFetcher resolves that path from EZPDF_CMS_HOME and /conf/Log.xml, and the file is loaded
 * once, when the class is initialised. Every method then forwards to LogUtil, and the overloads
 * without a log name use DefaultlogName.
 */
package com.draledex.transfer.log;

import hcm.lib.exception.LDException;
import hcm.lib.misc.LogUtil;
import hcm.lib.misc.properties.HomeFetcher;

public class Logger {

	/**
	 * These fields are public and non-final, so any caller can reassign them. The three names
	 * below copy this value at class initialisation and do not follow later changes to it.
	 */
	public static String TransterLog = "com.ezpdf.edv.engine.stream";
	public static String StartupLog = TransterLog + ".startup";
	public static String GCLog = TransterLog + ".gc";
	/**
	 * Every overload without a log name reads this field at call time, so reassigning it redirects
	 * all of them.
	 */
	public static String DefaultlogName = TransterLog;


	/**
	 * Set only by the static block, and passed as the first argument of every LogUtil call below.
	 */
	private static String confXmlFile=null;
	
	static {
		try {
			confXmlFile = HomeFetcher.makeAbsolutePath("EZPDF_CMS_HOME", "/conf/Log.xml");
			

			LogUtil.loadConfigurationXml(confXmlFile);
		} catch (LDException e) {
			System.err.println("\n\nERROR... in loading EDV Log Configuration XML.\n\n");
			// Thrown from a static initialiser, this surfaces as ExceptionInInitializerError on
			// the first use of the class. Later uses then fail with NoClassDefFoundError, so
			// logging stays unavailable for the rest of the run.
			throw new RuntimeException("Fails to loading EDV Log Configuration XML.",e);
		}
	}

	/**
	 * Callers can test a level before building a costly message, because the named logging methods
	 * below make no level test of their own before delegating.
	 */
	public static boolean isDebugEnabled(String logName ) {
		return LogUtil.isDebugEnabled( confXmlFile  ,logName );
	}
	
	public static boolean isInfoEnabled(String logName ) {
		return LogUtil.isInfoEnabled(confXmlFile, logName);
	}
	
	public static boolean isWarnEnabled(String logName ) {
		return LogUtil.isWarnEnabled(confXmlFile, logName);
	}
	
	public static boolean isErrorEnabled(String logName ) {
		return LogUtil.isErrorEnabled(confXmlFile, logName);
	}
	
	public static boolean isFatalEnabled(String logName ) {
		return LogUtil.isFatalEnabled(confXmlFile, logName);
	}
	
	
	/**
	 * Unlike debug(Object) further down, this makes no isDebugEnabled test here.
	 */
	public static void debug(String logName, Object msg ) {
		LogUtil.debug( confXmlFile, logName, msg);
	}
	public static void debug(String logName, Object msg, Throwable tr ) {
		LogUtil.debug( confXmlFile, logName, msg, tr);
	}

	public static void info(String logName, Object msg ) {
		LogUtil.info( confXmlFile, logName, msg);
	}
	
	public static void info(String logName, Object msg, Throwable tr ) {
		LogUtil.info( confXmlFile, logName, msg, tr);
	}
	public static void warn(String logName, Object msg ) {
		LogUtil.warn( confXmlFile, logName, msg);
	}
	
	public static void warn(String logName, Object msg, Throwable tr ) {
		LogUtil.warn( confXmlFile, logName, msg, tr);
	}
	public static void error(String logName, Object msg ) {
		LogUtil.error( confXmlFile, logName, msg);
	}
	
	public static void error(String logName, Object msg, Throwable tr ) {
		LogUtil.error( confXmlFile, logName, msg, tr);
	}
	public static void fatal(String logName, Object msg ) {
		LogUtil.fatal( confXmlFile, logName, msg);
	}
	
	public static void fatal(String logName, Object msg, Throwable tr ) {
		LogUtil.fatal( confXmlFile, logName, msg, tr);
	}
	/**
	 * This separate overload hands an LDException to LogUtil as that type, rather than as a plain
	 * message object.
	 */
	public static void fatal(String logName, LDException exc ) {
		LogUtil.fatal( confXmlFile, logName, exc);
	}
	
	
	

	
	/**
	 * These are the default-name counterparts of the checks above, each querying DefaultlogName as
	 * it stands when called.
	 */
	public static boolean isDebugEnabled( ) {
		return LogUtil.isDebugEnabled(confXmlFile, DefaultlogName);
	}
	
	public static boolean isInfoEnabled() {
		return LogUtil.isInfoEnabled(confXmlFile, DefaultlogName);
	}
	
	public static boolean isWarnEnabled( ) {
		return LogUtil.isWarnEnabled(confXmlFile, DefaultlogName);
	}
	
	public static boolean isErrorEnabled() {
		return LogUtil.isErrorEnabled(confXmlFile, DefaultlogName);
	}
	
	public static boolean isFatalEnabled( ) {
		return LogUtil.isFatalEnabled(confXmlFile, DefaultlogName);
	}
	
	
	/**
	 * Of all the logging methods here, only this one tests the level before delegating;
	 * debug(Object, Throwable) and the rest pass straight through.
	 */
	public static void debug(Object msg ) {
		if( isDebugEnabled() )
			LogUtil.debug( confXmlFile, DefaultlogName, msg);
	}
	public static void debug(Object msg, Throwable tr ) {
		LogUtil.debug( confXmlFile, DefaultlogName, msg, tr);
	}

	public static void info(Object msg ) {
		LogUtil.info( confXmlFile, DefaultlogName, msg);
	}
	
	public static void info(Object msg, Throwable tr ) {
		LogUtil.info( confXmlFile, DefaultlogName, msg, tr);
	}
	public static void warn(Object msg ) {
		LogUtil.warn( confXmlFile, DefaultlogName, msg);
	}
	
	public static void warn(Object msg, Throwable tr ) {
		LogUtil.warn( confXmlFile, DefaultlogName, msg, tr);
	}
	public static void error(Object msg ) {
		LogUtil.error( confXmlFile, DefaultlogName, msg);
	}
	
	public static void error(Object msg, Throwable tr ) {
		LogUtil.error( confXmlFile, DefaultlogName, msg, tr);
	}
	public static void fatal(Object msg ) {
		LogUtil.fatal( confXmlFile, DefaultlogName, msg);
	}
	
	public static void fatal(Object msg, Throwable tr ) {
		LogUtil.fatal( confXmlFile, DefaultlogName, msg, tr);
	}
	public static void fatal(LDException exc ) {
		LogUtil.fatal( confXmlFile, DefaultlogName, exc);
	}
}
