package com.draledex.transfer.client;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds FileWriter instances and sends them in the order they were added. A writer that fails
 * does not stop the others; the first failure is thrown once all have run.
 */
public class MultiFileWriter {
	
	private ArrayList list = new ArrayList();
	
	public void addFileWriter(FileWriter fileWriter){
		list.add(fileWriter);
	}
	
	public void sendMessage() throws IOException{
		IOException failure = null;
		for(int i = 0; i < list.size(); i++){
			MyThread thread = new MyThread((FileWriter)list.get(i));
			thread.run();
			
			try {
				thread.join();
			} 
			catch (InterruptedException e) {
			}
			if(failure == null){
				failure = thread.failure;
			}
		}
		if(failure != null){
			throw failure;
		}
	}

	private class MyThread extends Thread{
		FileWriter writer = null;
		IOException failure = null;
		public MyThread(FileWriter fileWriter){
			writer = fileWriter;
		}
		/**
		 * An IOException from one writer is kept, so the loop continues with the next writer.
		 */
		public void run(){
			try {
				writer.sendMessage();
			} 
			catch (IOException e) {
				failure = e;
			}
		}
	}
}
