/*
 * Starts the transfer server. It reads the socket port from Property, then builds and initializes
 * the shared ChannelSocket kept in cs, then starts the Scheduler's GC task. stop closes that same
 * socket.
 */
package com.draledex.transfer.server.common;

import com.draledex.transfer.GC.Scheduler;
import com.draledex.transfer.log.Logger;
import com.draledex.transfer.util.Property;

import java.io.IOException;

public class ServerBootStrap {
	public static ChannelSocket cs = null;

	public static void main(String[] args) {
		start();
	}
	public static void  start() {
		try{
	    	Logger.info(Logger.StartupLog, "Starting ServerBootStrap" );
	    	int port = Property.getSocketPort();
	    	// cs is assigned before init, so it stays set even if init throws. The IOException is
	    	// only logged.
	    	cs = new ChannelSocket(port);
	    	cs.init();
	    	Scheduler.startGC();
	    	Logger.info(Logger.StartupLog,"ServerBootStrap is started");

		}catch(IOException ex){
			  Logger.error(Logger.TransterLog,ex.getMessage(),ex);
		}
	}
	public static void stop(){
		try {
			// Requires start to have assigned cs; before that cs is null.
			cs.stop();
		} catch (IOException ex) {
			Logger.error(Logger.TransterLog,ex.getMessage(),ex);
		}
	}
	public static ChannelSocket getChannelSocket(){
		return cs;
	}
}
