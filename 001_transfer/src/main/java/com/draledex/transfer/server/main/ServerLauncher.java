/*
 * Starts StreamStorage before ServerBootStrap so directory configuration is loaded first; stop()
 * reverses that order and then waits five seconds, and destroy() ends the JVM with exit code 0.
 */
package com.draledex.transfer.server.main;

import com.draledex.transfer.log.Logger;
import com.draledex.transfer.server.common.ServerBootStrap;
import com.draledex.transfer.server.file.StreamStorage;

public class ServerLauncher {
	public static void main(String args[]){
		start();
	}
	
	public static void start(){
		Logger.info("EDV Stream server is starting.............");
		StreamStorage.start();
		ServerBootStrap.start();
		Logger.info("EDV Stream server is started.............");
	}
	
	public static void stop(){
		ServerBootStrap.stop();
		StreamStorage.stop();
		try{
			Thread.sleep(5000);
		}catch(InterruptedException ex){
			ex.printStackTrace();
		}
	}
	
	public static void destroy(){
		Runtime.getRuntime().exit(0);
	}
}
