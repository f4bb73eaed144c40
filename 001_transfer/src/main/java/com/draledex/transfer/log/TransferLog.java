package com.draledex.transfer.log;

public class TransferLog {
	
	private static double defaultdownloadSpeed = 9999999999D;
	private static double downloadSpeed = 0;
	private static double defaultuploadSpeed = 9999999999D;
	private static double uploadSpeed = 0;
	
	public static void downloadLog(long startTime, long endTime, long size) {
		if(endTime != startTime) {
			// Bytes per millisecond: 1500 bytes in 1000 ms gives 1.5, and 999 bytes in 1000 ms
			// gives 0.999.
			downloadSpeed = size/(double)(endTime-startTime);
		}
		
		System.out.println("downloadSpeed : " + downloadSpeed);
	}
	
	public static void uploadLog(long startTime, long endTime, long size) {
		if(endTime != startTime) {
			uploadSpeed = size/(double)(endTime-startTime);
		}
		
		System.out.println("uploadSpeed : " + uploadSpeed);
	}
	
	public static double getDownloadSpeed(int day) {
		
		// The day argument is ignored; a zero speed, with no transfer yet or an empty one, falls
		// back to the default.
		if(downloadSpeed == 0D) {
			return defaultdownloadSpeed;
		}
		
		return downloadSpeed;
	}
	
	public static double getUploadSpeed(int day) {
		
		if(uploadSpeed == 0D) {
			return defaultuploadSpeed;
		}
		
		return uploadSpeed;
	}
}
