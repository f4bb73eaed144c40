/*
 * Declares update and last-day query methods for upload and download rates; as shown, updates
 * store nothing and queries return 0.0.
 */
package com.draledex.transfer.server.statistics;

public class StaticLog 
{
	public void updateUploadRate(long _startTime, long _endTime, String _rate)
	{
		
	}
	
	public double getUploadRateAtLastDay()
	{
		return 0.0;
	}
	
	public void updateDownloadRate(String _startTime, String _endTime, String _rate)
	{
		
	}
	
	public double getDownloadRateAtLastDay()
	{
		return 0.0;
	}
}
