/*
 * Builds one shared list of Directory objects from the storage configuration and picks where to
 * write or read a stored file. start() or getInstatnce() creates the single instance and runs
 * init(), which sorts the directories by ascending priority and initialises each one. The writer
 * and reader lookups both scan that list front to back, so a lower priority number is tried first.
 */
package com.draledex.transfer.server.file;

import com.draledex.transfer.log.Logger;
import com.draledex.transfer.util.Property;

import hcm.lib.exception.LDException;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class StreamStorage {
    
	private static StreamStorage singleton = null;
	
	/**
	 * Creates and initialises the instance on the first call; later calls return it without
	 * reloading the configuration.
	 */
	public static StreamStorage getInstatnce(){
		if(singleton == null){
			singleton = new StreamStorage();
			singleton.init();	
		}
		return singleton;
	}
	
	/***********************
	 * main method 
	 ***********************/
	public static void main(String args[]){
		start();
	}
	
	public static void start(){
		Logger.info(Logger.StartupLog, "Starting StreamStorage");
		if(singleton == null){
			singleton = new StreamStorage();
			singleton.init();
		}
		Logger.info(Logger.StartupLog, "StreamStorage is started");
	}
	
	public static void stop(){
		 
	}
	
	/**
	 * A configuration error aborts startup with a RuntimeException, but a directory whose own init
	 * fails is only logged and stays in the list.
	 */
	private void init(){
		Logger.info(Logger.StartupLog, "StreamStorage is initiating.");
		try{
			loadDirectory();
		}catch(Exception ex){
			Logger.fatal(Logger.StartupLog, "fail to load space config..", ex);
			throw new RuntimeException("fail to load space config. check file_transfer.xml plz....");
		}
		
		for(int i = 0; i < directoryList.size(); i++ ){
			Directory directory = (Directory)directoryList.get(i);
			try{
				directory.init();
			}catch(LDException ex){
				Logger.error(Logger.StartupLog, "can't initiate directory [name : "+ directory.getName() + "]", ex);
			}
		}
		Logger.info(Logger.StartupLog, "StreamStorage is initiated");
	}
	
	private void loadDirectory(){
		Logger.info("StreamStorage is loading directory config.");
		Element storageConf = Property.getStorageConfig();
		Element publicConf = storageConf.getChild("public");
		Element publicRootConf = publicConf.getChild("root");
		String publicRoot = publicRootConf.getText();
		
		// This local list holds the configuration elements and hides the field of the same name;
		// addDirectory fills the field.
		List directoryList = storageConf.getChildren("directory");
		for(int i = 0; i < directoryList.size(); i++){
			Element directoryConf = (Element)directoryList.get(i);
			addDirectory(publicRoot, directoryConf);
		}
		Logger.info("loading complete.");
	}
	
	/**
	 * A missing child element or a non-numeric size or priority throws here, which init turns into
	 * the startup RuntimeException.
	 */
	private void addDirectory(String publicRoot, Element directoryConf){
		String name = directoryConf.getAttributeValue("name");
		String sharable = directoryConf.getAttributeValue("sharable");
		String priority = directoryConf.getAttributeValue("priority");
		
		if(priority == null){
			priority = "3";
			Logger.info(Logger.DefaultlogName, "There is't priority directory  : " + name + ", set default priority = 3");
		}
		
		String root = directoryConf.getChild("root").getText();
		String publicPath = directoryConf.getChild("public").getText();
		String max = directoryConf.getChild("size").getChild("max").getText();
		String min = directoryConf.getChild("size").getChild("min").getText();
		
	
		// The paths are joined as plain strings, so any separator must come from the
		// configuration, e.g. "/pub" + "/a" gives "/pub/a".
		publicRoot = publicRoot + publicPath;
		
		Directory directory = new Directory(name, 
							publicRoot , 
							root,
							Long.parseLong(max), 
							Long.parseLong(min), 
							Boolean.valueOf(sharable),
							Integer.parseInt(priority));
		
		// keep the list ordered by ascending priority
		for(int i = 0; i < directoryList.size(); i++){
			Directory temp = (Directory)directoryList.get(i);
			// Inserting before the first strictly greater priority keeps equal priorities in
			// configuration order: with priorities 1, 3, 5 a new 3 lands at index 2, before the 5.
			if(temp.getPriority() > directory.getPriority()){
				directoryList.add(i, directory);
				return;
			}
		}
		directoryList.add(directory);
	}
	
	private ArrayList directoryList = new ArrayList();
	
	/**
	 * Directories whose free space cannot be read are logged and skipped, and non-positive values
	 * are not added.
	 */
	public long freeSpace(){
		long size = 0;
		for(int i = 0; i < directoryList.size(); i++){
			Directory directory = (Directory)directoryList.get(i);
			try {
				if(directory.freeSpace() > 0) {
					size += directory.freeSpace();
				}
			}catch (LDException ex) {
				Logger.error(Logger.DefaultlogName, "can't get free size of directory [name : "+ directory.getName() + "]", ex);
			}
		}
		return size;
	}
	
	/**
	 * Returns the first directory, in priority order, with more free bytes than size, or null when
	 * none has; an LDException from any directory stops the search.
	 */
	public Directory getDirectory4Writer(long size) throws LDException{
		for(int i = 0; i < directoryList.size(); i++){
			Directory directory = (Directory)directoryList.get(i);
			
			long directoryFreespace = directory.freeSpace();
			
			Logger.info(directory.getName() + " : " + directoryFreespace);
			
			if(directoryFreespace > size){
				return directory;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first directory in priority order that reports holding the file, or null.
	 */
	public Directory getDirectory4Reader(String path, String uuid){
		for(int i = 0; i < directoryList.size(); i++){
			Directory directory = (Directory)directoryList.get(i);
			if(directory.hasFile(path, uuid)){
				return directory;
			}
		}
		return null;
	}
	
	
}
