/*
 * Keeps daily transfer statistics in XML files under the statistics directory, with one file per
 * day for uploads and one for downloads, named from a transfer's start time. uploadLog and
 * downloadLog pick the day's file and call log. log appends a transfer entry, adds to the running
 * totals in the average element and rewrites the file. The speed readers parse those totals back
 * over one or more days and turn them into size per second divided by 1024. log and write share
 * the class lock, so updates made through log do not interleave.
 */
package com.draledex.transfer.log;

import com.draledex.transfer.util.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class OldTransferLog {

	/**
	 * Built once from the EZPDF_CMS_HOME system property. If that property is unset, string
	 * concatenation makes the path start with "null".
	 */
	private static String path;
	static {
		path = System.getProperty("EZPDF_CMS_HOME") + "/log/statistics";
	}
	
	/**
	 * Returns -1 when today's upload file is missing or cannot be parsed. Otherwise it returns
	 * total size over total seconds, divided by 1024. For example, a size of 2048000 over 2000 ms
	 * gives 2 s and 1024000 per second, then 1000.
	 */
	public static double getUploadSpeedOfToday() {
		double result = -1;
		
    	File file = getUploadFile(System.currentTimeMillis());
    	Document doc = null;
        try{
            doc=new Document();
            SAXBuilder builder=new SAXBuilder();
            doc=builder.build(file);
        }catch(IOException ix){
            doc=null;
        }catch(JDOMException je){
            doc = null;
        }
        
        
        // These are doubles, so a total time of zero gives Infinity here, or NaN if the size is
        // also zero, instead of throwing.
        if(doc != null) {
        	double total_transfer_size = Double.parseDouble(doc.getRootElement().getChild("average").getChild("total_transfer_size").getText());
            double total_transfer_time = Double.parseDouble(doc.getRootElement().getChild("average").getChild("total_transfer_time").getText());
            
        	
        	
        	double intervalSecond = total_transfer_time / 1000D;
            result = total_transfer_size / intervalSecond;
            result /= 1024D;
        }
        return result;
	}
	
	/**
	 * Starts at the current time and steps back one day per pass, so day=3 sums today's file
	 * and those of the two days before. Unreadable days add nothing; with no data the 0/0 division
	 * gives NaN.
	 */
	public static double getUploadSpeed(int day) {
		double result = 0;
		
		long current = System.currentTimeMillis();
		Date date = new Date(current);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		double temp_total_transfer_size = 0D;
		double temp_total_transfer_time = 0D;
		
		for(int i = 0 ; i < day ; i++) {

	    	long temp = calendar.getTimeInMillis();
	    	File file = getUploadFile(temp);
	    	Document doc = null;
	        try{
	            doc=new Document();
	            SAXBuilder builder=new SAXBuilder();
	            doc=builder.build(file);
	        }catch(IOException ix){
	            doc=null;
	        }catch(JDOMException je){
	            doc = null;
	        }
	        
	        if(doc != null) {
	        	temp_total_transfer_size += Double.parseDouble(doc.getRootElement().getChild("average").getChild("total_transfer_size").getText());
	            temp_total_transfer_time += Double.parseDouble(doc.getRootElement().getChild("average").getChild("total_transfer_time").getText());
	        }

	        // Stepping the Calendar by one date, rather than subtracting a fixed number of
	        // milliseconds, keeps the same time of day across daylight-saving changes.
	        calendar.add(Calendar.DATE, -1);
		}
        
		// Sizes and times are summed before dividing, so longer days weigh more. For example, 1000
		// over 1000 ms plus 9000 over 3000 ms gives 10000 over 4 s, which is 2500 per second, then
		// 2.44140625 after dividing by 1024. The mean of the two daily rates would be 2000 per
		// second instead.
		double intervalSecond = temp_total_transfer_time / 1000D;
    	result = temp_total_transfer_size / intervalSecond;
    	result /= 1024D;
            
		return result;
	}
	
	/**
	 * Mirrors getUploadSpeed over the download files: day counts today and the days before it, and
	 * unreadable days add nothing. When day is zero or no file can be read, the result is 0/0 and
	 * so NaN.
	 */
	public static double getDownloadSpeed(int day) {
		double result = 0;
		
		long current = System.currentTimeMillis();
		Date date = new Date(current);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		double temp_total_transfer_size = 0D;
		double temp_total_transfer_time = 0D;
		
		for(int i = 0 ; i < day ; i++) {

	    	long temp = calendar.getTimeInMillis();
	    	File file = getDownloadFile(temp);
	    	Document doc = null;
	        try{
	            doc=new Document();
	            SAXBuilder builder=new SAXBuilder();
	            doc=builder.build(file);
	        }catch(IOException ix){
	            doc=null;
	        }catch(JDOMException je){
	            doc = null;
	        }
	        
	        if(doc != null) {
	        	temp_total_transfer_size += Double.parseDouble(doc.getRootElement().getChild("average").getChild("total_transfer_size").getText());
	            temp_total_transfer_time += Double.parseDouble(doc.getRootElement().getChild("average").getChild("total_transfer_time").getText());
	        }

	        calendar.add(Calendar.DATE, -1);
		}
        
		double intervalSecond = temp_total_transfer_time / 1000D;
    	result = temp_total_transfer_size / intervalSecond;
    	result /= 1024D;
            
		return result;
	}
	
	/**
	 * The entry goes under the day of startTime, so a transfer that runs past midnight is filed
	 * under the day it began.
	 */
	public static void downloadLog(long startTime, long endTime, long size) {
		
    	File file = getDownloadFile(startTime);
    	log(file, startTime, endTime, size);
	}
	
	public static void uploadLog(long startTime, long endTime, long size) {
		
    	File file = getUploadFile(startTime);
    	log(file, startTime, endTime, size);
	}

	/**
	 * Appends one transfer entry, updates the running totals under average, then rewrites the
	 * whole file. Synchronized on the class, so two transfers never read and rewrite a file at once.
	 */
	private static synchronized void log(File file, long startTime, long endTime, long size) {
		Document doc = null;
        
        // a missing or unreadable file leaves an empty document, which gets a new root below
        try{
            doc=new Document();
            SAXBuilder builder=new SAXBuilder();
            doc=builder.build(file);
        }catch(IOException ix){
        }catch(JDOMException je){
        }
        
        Element rootElement = null;
        
        // A newly created root is named statistics, while an existing file keeps whatever root it
        // already has.
        if(!doc.hasRootElement()) {
        	rootElement = new Element("statistics");
        	doc.setRootElement(rootElement);
        } else {
	        rootElement =  doc.getRootElement();
        }
        
        // getChild returns the first matching child, so every call appends its transfer under that
        // first log element.
        Element log = rootElement.getChild("log");
        
        if(log == null) {
        	log = new Element("log");
        	rootElement.addContent(log);
        }
        
        Element transfer = new Element("transfer");
        log.addContent(transfer);
        Element start = new Element("start");
        Element end = new Element("end");
        Element transfer_size = new Element("transfer_size");
        Element transfer_time = new Element("transfer_time");
        
        transfer.addContent(start);
        transfer.addContent(end);
        transfer.addContent(transfer_size);
        transfer.addContent(transfer_time);
        
        start.setText(getFullTime(startTime));
        end.setText(getFullTime(endTime));
        transfer_size.setText(Long.toString(size));
        // The elapsed time is endTime minus startTime, stored as raw milliseconds, while start and
        // end use the readable form from getFullTime.
        transfer_time.setText(Long.toString(endTime - startTime));
        
        // Any missing average child is created empty, and the checks below read empty text as
        // zero, so a new file starts its totals at zero.
        Element average = rootElement.getChild("average");

        if(average == null) {
        	average = new Element("average");
        	rootElement.addContent(average);
        }
        
        Element total_transfer_size = average.getChild("total_transfer_size");
        
        if(total_transfer_size == null) {
        	total_transfer_size = new Element("total_transfer_size");
        	average.addContent(total_transfer_size);
        }
        
        Element user_count = average.getChild("user_count");
        
        if(user_count == null) {
        	user_count = new Element("user_count");
        	average.addContent(user_count);
        }
        
        Element total_transfer_time = average.getChild("total_transfer_time");
        
        if(total_transfer_time == null) {
        	total_transfer_time = new Element("total_transfer_time");
        	average.addContent(total_transfer_time);
        }
        
        
        long temp_total_transfer_size = 0;
        // Text that is present but not a whole number makes Long.parseLong throw
        // NumberFormatException. Nothing here catches it, so the file is not rewritten.
        if((total_transfer_size.getText() != null) && !(total_transfer_size.getText().equals(""))) {
        	temp_total_transfer_size = Long.parseLong(total_transfer_size.getText());
        }
        temp_total_transfer_size = temp_total_transfer_size + size;
        total_transfer_size.setText(Long.toString(temp_total_transfer_size));
        
        long temp_user_count = 0;
        if(user_count.getText() != null && !(user_count.getText().equals(""))) {
        	temp_user_count = Long.parseLong(user_count.getText());
        }

        // Incremented by exactly one for each logged transfer.
        temp_user_count = temp_user_count + 1;
        user_count.setText(Long.toString(temp_user_count));
        
        long temp_total_transfer_time = 0;
        if(total_transfer_time.getText() != null && !(total_transfer_time.getText().equals(""))) {
        	temp_total_transfer_time = Long.parseLong(total_transfer_time.getText());
        }

        // For example, totals of 5000 and 2000 ms, plus a transfer of 1000 taking 500 ms, become
        // 6000 and 2500 ms.
        temp_total_transfer_time = temp_total_transfer_time + (endTime - startTime);
        total_transfer_time.setText(Long.toString(temp_total_transfer_time));
        
        
        
        try
        {
			// A failed write is logged under TransterLog and not rethrown, so the caller carries
			// on and this entry's update is lost.
			write(doc, file);
		} catch (IOException ex)
		{
			Logger.error(Logger.TransterLog,"TransferLog.log(File _file, long startTime, long endTime, long size)", ex);
		}
	}
	
	/**
	 * Returns the same path whether or not the file exists, so a missing file fails later in the
	 * caller's parse and is handled there.
	 */
	public static File getUploadFile(long startTime) {
		File todayFile =new File(OldTransferLog.path+"/upload_"+getCalendar(startTime)+".xml");
        if(todayFile.exists()){
            return todayFile;
        }
        return todayFile;
	}
	
	public static File getDownloadFile(long startTime) {
		File todayFile =new File(OldTransferLog.path+"/download_"+getCalendar(startTime)+".xml");
        if(todayFile.exists()){
            return todayFile;
        }
        return todayFile;
	}
	
	/**
	 * Calendar.MONTH is zero-based and is not shifted here, so the third month appears as 2 in the
	 * file name. Unlike getFullTime, no month adjustment is made, and no part is zero-padded.
	 */
	private static String getCalendar(long startTime) {
		Date startDate = new Date(startTime);
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(startDate);
		
		int startYear = startCalendar.get(Calendar.YEAR);
		int startMonth = startCalendar.get(Calendar.MONTH);
		int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
		
		return startYear + "-" + startMonth + "-" + startDay;
	}
	
	/**
	 * Gives year-month-day and hour:minute:second with a one-based month, a 24-hour clock and no
	 * zero padding. For example, three seconds past 9:05 reads 9:5:3.
	 */
	private static String getFullTime(long startTime) {
		Date startDate = new Date(startTime);
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(startDate);
		
		int startYear = startCalendar.get(Calendar.YEAR);
		int startMonth = startCalendar.get(Calendar.MONTH) + 1;
		int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
		int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
		int startMinute = startCalendar.get(Calendar.MINUTE);
		int startSecond = startCalendar.get(Calendar.SECOND);
		
		return startYear + "-" + startMonth + "-" + startDay + " " + 
				startHour + ":" + startMinute + ":" + startSecond;
	}
	
    /**
     * This uses the same class lock as log, which re-enters it. FileOutputStream creates or
     * truncates the file before writing and throws IOException if the statistics directory does
     * not exist, since nothing here creates it.
     */
    private static synchronized void write(Document doc, File file) throws IOException
    {
        FileOutputStream stream = new FileOutputStream(file);
        PrintWriter output = new PrintWriter(stream,false);
        new Element("Package");
        output.print(XmlUtil.outputString(doc, true));
        output.close();
    }
}
