package com.draledex.transfer.server.main;

import com.draledex.transfer.log.Logger;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

/**
 * Starts each listed class's static main(String[]) on its own thread, in the listed order: a class
 * starts once the main before it has returned, so storage is loaded before the bootstrap takes
 * requests. Classes not on the classpath are skipped silently.
 */
public class ServerStarter implements Runnable{
	Class c; 
	String args[]; 
	CountDownLatch mainReturned = new CountDownLatch(1);
	public static String[] mainClasses = {
		"com.draledex.transfer.server.file.StreamStorage", 
		"com.draledex.transfer.server.common.ServerBootStrap"
	}; 

	public static void main(String[] args) { 
		Logger.info(Logger.StartupLog, "EDV Stream server is starting.............");
		int nClasses = 0;
		Thread startThread;
		try { 
			
			 Class c = null;
			for (int i = 0; i < mainClasses.length; i++) {
				try { 
					c = Class.forName(mainClasses[i]); 
				} catch (ClassNotFoundException ex) { 
					continue; 
				} 

				if (c != null) { 
					nClasses++;
					ServerStarter starter = new ServerStarter(c, args);
					startThread = new Thread(starter); 
					c = null;
					startThread.start(); 
					starter.mainReturned.await();
				} 
			}  
			if (nClasses == 0) {
				System.err.println("No class found"); 
			} 
		} catch (Throwable t) {
			Logger.fatal("fail to start EDV Stream server");
			t.printStackTrace(System.err); 
		} 
		// This is logged once every main has returned; a thread may still be waiting to stop.
		Logger.info(Logger.StartupLog, "EDV Stream server is started.............");
	} 

	public ServerStarter(Class c, String[] args) { 
		this.c = c; 
		this.args = args; 
	} 

	public void run() { 
		start();
	} 

	public void start() { 
		Logger.info("Starting "+c.getName());
		try { 
			Class argClass = args.getClass();
			Method m = c.getMethod("main", argClass);
			// The array is wrapped in Object[] so that it reaches main as one argument and is not
			// spread out as varargs.
			m.invoke(c, new Object[] {args}); 
			mainReturned.countDown();
			// With "stop" as the first argument, the first thread to get here exits the whole JVM
			// after 5 seconds.
			if (args.length > 0 && args[0].equals("stop")) {
				Thread.sleep(5000);
				Runtime.getRuntime().exit(0);
			}
		} catch (Throwable t) {
			mainReturned.countDown();
			Logger.fatal("fail to start " + c.getName());
			t.printStackTrace(System.err); 
		} 
		 
		Logger.info(c.getName()+"is started");
	}
}
