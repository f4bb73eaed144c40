/*
 * Prints timing and throughput for one transfer to standard output. It turns the start and end
 * epoch-millisecond stamps into local calendar fields, then prints the raw stamps with their
 * difference, the elapsed seconds, both times and the rate in kilobytes per second.
 */
package com.draledex.transfer.server.statistics;

import java.util.Calendar;
import java.util.Date;

public class UploadTransferRate 
{
	public static void count(long start, long end, long size)
	{
		Date _startDate = new Date(start);
		Date _endDate = new Date(end);
			
		Calendar _startCalendar = Calendar.getInstance();
		_startCalendar.setTime(_startDate);
		int _startYear = _startCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so adding 1 gives months 1 to 12; none of these fields
		// is zero-padded.
		int _startMonth = _startCalendar.get(Calendar.MONTH) + 1;
		int _startDay = _startCalendar.get(Calendar.DATE);	
		int _startHour = _startCalendar.get(Calendar.HOUR_OF_DAY);
		int _startMinute = _startCalendar.get(Calendar.MINUTE);
		int _startSecond = _startCalendar.get(Calendar.SECOND);
		String _startTime = _startYear + "-" + _startMonth + "-" + _startDay + " " +
				_startHour + ":" + _startMinute + ":" + _startSecond;
		
		Calendar _endCalendar = Calendar.getInstance();
		_endCalendar.setTime(_endDate);
		int _endYear = _endCalendar.get(Calendar.YEAR);
		int _endMonth = _endCalendar.get(Calendar.MONTH) + 1;
		int _endDay = _endCalendar.get(Calendar.DATE);	
		int _endHour = _endCalendar.get(Calendar.HOUR_OF_DAY);
		int _endMinute = _endCalendar.get(Calendar.MINUTE);
		int _endSecond = _endCalendar.get(Calendar.SECOND);
		String _endTime = _endYear + "-" + _endMonth + "-" + _endDay + " "	+ 
					_endHour + ":" + _endMinute + ":" + _endSecond;
		
		System.out.println(start + "," + end + "," + (end - start));
		
		// The cast makes the subtraction and division floating point; if end equals start, the
		// rate below becomes Infinity for a positive size or NaN for size 0.
		double intervalSecond = ((double) end - start) / 1000.0;// 1000ms
		System.out.println(intervalSecond);
		double rate = size / intervalSecond;
		
		System.out.println("start time - " + _startTime);
		System.out.println("end time - " + _endTime);
		// The rate is divided by 1024: start 0, end 2000, size 4096 gives 2.0 seconds, 2048
		// bytes/second, printed as 2.0.
		System.out.println("rate - " + (rate / 1024) + "k bytes/second");
	}
}
