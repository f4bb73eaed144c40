/*
 * Loads the GC settings once, when the class is first used, from the file_transfer.xml config into
 * public static fields that the scheduler, job, pool and workers read. The storage id is always
 * read. The cron, pool, queue and server values are read only when a GC element exists, and that
 * element's presence alone turns GC on. Any failure is caught, logged and turns GC off, and the
 * fields keep their defaults.
 */
package com.draledex.transfer.GC;

import com.draledex.cms.driver.RepositoryFactory;
import com.draledex.transfer.log.Logger;

import hcm.lib.misc.XMLUtil;
import hcm.lib.misc.properties.HomeFetcher;

import org.jdom.Document;
import org.jdom.Element;

public class GCProperty {
	
	
	/**
	 * Stays false unless the config has a GC element, so with the defaults Scheduler.startGC
	 * schedules nothing.
	 */
	public static boolean useGC = false;
	// second minute hour dayofmonth month dayofweek year
	public static String  CRON = "0 * * * * ? *";
	public static int POOL_SIZE = 30;
	public static int POOL_IDLE_MAX = 10;
	public static int POOL_IDLE_MIN = 5;
	public static int POOL_WAIT = 10000;
	public static int TARGET_QUEUE_SIZE = 30;
	public static String STORAGE_ID = "storage";
	
	public static String SERVER_TYPE = RepositoryFactory.SERVER_TYPE_WEBLOGIC;
	public static String SERVER_URL = "127.0.0.1";
	
	static {
		try {
			// If loading fails partway, fields assigned before the failure keep the config values
			// and the rest keep their defaults, while useGC is forced back to false.
			initializeProperty();
		} catch (Exception e) {
			useGC = false; // 에러시 GC동작 방지...
			e.printStackTrace();
			System.err.println("\n\n######### DEFAULT VALUES WILL BE USED #########\n");
			Logger.fatal(Logger.GCLog, "Can't load GC Property. check plz....", e);
		}
	}
	private static void initializeProperty() 
	   throws Exception {
		
		Logger.info(Logger.GCLog, "star GCProperty.initializeProperty...........");
		String _path = HomeFetcher.makeAbsolutePath("EZPDF_CMS_HOME", "/conf/file_transfer.xml");
		Logger.info(Logger.GCLog, "file_transfer path: "+ _path);
		Document _doc = XMLUtil.buildFromFile(_path);
		// A missing file-transfer or storage element makes getChild return null, so the next call
		// throws and control goes to the static catch.
		Element _storagePart = _doc.getRootElement().getChild("file-transfer").getChild("storage");
		STORAGE_ID = XMLUtil.getValue(_storagePart.getAttribute("id"));
		Logger.info(Logger.GCLog, "storage.id: "+ STORAGE_ID);
		// Once GC is on, every child read below is required. A non-numeric pool or queue value
		// throws NumberFormatException.
		Element _gcPart = _doc.getRootElement().getChild("GC");
		if (_gcPart != null) {
			useGC = true;
			CRON = XMLUtil.getValue(_gcPart.getChild("cron"));
			Logger.info(Logger.GCLog, "storage.gc.cron: "+ CRON);
			Element _poolPart = _gcPart.getChild("pool");
			POOL_SIZE = Integer.parseInt(XMLUtil.getValue(_poolPart.getChild("size")));
			POOL_IDLE_MAX = Integer.parseInt(XMLUtil.getValue(_poolPart.getChild("idleMax")));
			POOL_IDLE_MIN= Integer.parseInt(XMLUtil.getValue(_poolPart.getChild("idleMin")));
			POOL_WAIT = Integer.parseInt(XMLUtil.getValue(_poolPart.getChild("wait")));
			
			Logger.info(Logger.GCLog, "storage.gc.pool.size: "+ POOL_SIZE);
			Logger.info(Logger.GCLog, "storage.gc.pool.max: "+ POOL_IDLE_MAX);
			Logger.info(Logger.GCLog, "storage.gc.pool.min: "+ POOL_IDLE_MIN);
			Logger.info(Logger.GCLog, "storage.gc.pool.wait: "+ POOL_WAIT);
			
			TARGET_QUEUE_SIZE = Integer.parseInt(XMLUtil.getValue(_gcPart.getChild("queueSize")));
			SERVER_TYPE = XMLUtil.getValue(_gcPart.getChild("serverType"));
			SERVER_URL = XMLUtil.getValue(_gcPart.getChild("serverURL"));
			
			Logger.info(Logger.GCLog, "storage.gc.queueSize: "+ TARGET_QUEUE_SIZE);		
			Logger.info(Logger.GCLog, "storage.gc.server.type: "+ SERVER_TYPE);
			Logger.info(Logger.GCLog, "storage.gc.server.url: "+ SERVER_URL);
		}
		Logger.info(Logger.GCLog, "end GCProperty.initializeProperty...........");
	}
}
