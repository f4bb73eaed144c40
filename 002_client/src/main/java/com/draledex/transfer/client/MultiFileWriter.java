package com.draledex.transfer.client;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds FileWriter instances and sends them in the order they were added.
 */
public class MultiFileWriter {
	
	private ArrayList list = new ArrayList();
	
	public void addFileWriter(FileWriter fileWriter){
		list.add(fileWriter);
	}
	
	public void sendMessage(){
		for(int i = 0; i < list.size(); i++){
			Thread thread = new MyThread((FileWriter)list.get(i));
			thread.run();
			
			try {
				thread.join();
			} 
			catch (InterruptedException e) {
			}
		}
	}

	private class MyThread extends Thread{
		FileWriter writer = null;
		public MyThread(FileWriter fileWriter){
			writer = fileWriter;
		}
		/**
		 * An IOException from one writer is ignored, so the loop continues with the next writer.
		 */
		public void run(){
			try {
				writer.sendMessage();
			} 
			catch (IOException e) {
			}
		}
	}
}
