/*
 * Owns one in-memory Quartz scheduler, which is created and started when the class loads, and
 * registers the GC job on it. startGC binds GCTargetHandler to a cron trigger built from
 * GCProperty.CRON and does nothing when GC is off. main calls it to run the schedule on its own.
 * Startup and scheduling failures are rethrown as RuntimeException.
 */
package com.draledex.transfer.GC;

import com.draledex.transfer.log.Logger;

import java.text.ParseException;
import java.util.Properties;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Quartz Scheduler Job
 */
public class Scheduler {
	
	private static org.quartz.Scheduler s_SCHEDULER = null;
	
	static {
		try {
			if (s_SCHEDULER == null) {
				
				// Quartz uses SchedulerFactory to access Scheduler Facade-Class
				Properties _props = new Properties();
				_props.put("org.quartz.scheduler.instanceName", "DRALEDEX_Transfer_Scheduler");
				_props.put("org.quartz.scheduler.instanceId", "AUTO");
				_props.put("org.quartz.scheduler.rmi.export", "false");
				_props.put("org.quartz.scheduler.rmi.proxy", "false");
				_props.put("org.quartz.scheduler.wrapJobExecutionInUserTransaction", "false");
				_props.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
				_props.put("org.quartz.threadPool.threadCount", "5");
				_props.put("org.quartz.threadPool.threadPriority", "5");
				_props.put("org.quartz.threadPool.threadsInheritContextClassLoaderOfInitializingThread", "true");
				// A fire more than 60 s past its time counts as misfired.
				_props.put("org.quartz.jobStore.misfireThreshold", "60000");
				_props.put("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
				SchedulerFactory _factory = new StdSchedulerFactory(_props);
				s_SCHEDULER = _factory.getScheduler();
				s_SCHEDULER.start();
			}	
		} catch (SchedulerException e) {
			// Thrown from the static block, this surfaces on first use of the class as
			// ExceptionInInitializerError.
			throw new RuntimeException("Startup of Quartz Scheduler fails.", e);
		}			
	}
	
	/**
	 * making schedule for GC Job with GC cron.
	 */
	public static void startGC() {
		
		// Reading useGC loads GCProperty, so the config file has been parsed by this point.
		if (!GCProperty.useGC) {
			Logger.info(Logger.GCLog, "Unuse GC...");
			return;
		}
		
		String _period = GCProperty.CRON;
		
		try {
			// Quartz makes a new GCTargetHandler for each fire. The trigger below names this job
			// and group to attach to it.
			JobDetail _jobDetail = new JobDetail("TransferGC", "TransferGC_GRP", GCTargetHandler.class);    			
			
			CronTrigger _cronTrigger = new CronTrigger(
					"TransferGC_TRIG", 
					"TransferGC_TRIG_GRP", 
					"TransferGC", 
					"TransferGC_GRP", 
					_period);

			// The names are fixed, so a second startGC call in the same JVM throws a
			// SchedulerException because the job already exists.
			s_SCHEDULER.scheduleJob(_jobDetail, _cronTrigger);
			Logger.info(Logger.GCLog, "Schedule GC...");
		} catch (ParseException e) {
			e.printStackTrace();
			throw new RuntimeException("The Cron Expression, "+ _period +" is invalid.", e);
		} catch (SchedulerException e) {
			e.printStackTrace();
			throw new RuntimeException("TransferGC job can not be scheduled.", e);
		}  		
	}

	/**
	 * test main....
	 */
	public static void main(String[] args) {
		Scheduler.startGC();
	}
}
