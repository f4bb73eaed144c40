package com.draledex.transfer.util.threads;

/**
 * Work run on a ThreadPool thread: getInitData gives the data that runIt receives.
 */
public interface ThreadPoolRunnable {

	public Object[] getInitData();

	public void runIt(Object[] thData);
}
