package com.draledex.transfer.util.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs ThreadPoolRunnables on at most maxThreads threads; work beyond that waits its turn.
 */
public class ThreadPool {

	private ThreadPoolExecutor executor;

	public ThreadPool(int maxThreads) {
		executor = new ThreadPoolExecutor(maxThreads, maxThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
		executor.allowCoreThreadTimeOut(true);
	}

	public void runIt(final ThreadPoolRunnable runnable) {
		executor.execute(new Runnable() {
			public void run() {
				runnable.runIt(runnable.getInitData());
			}
		});
	}

	/**
	 * The number of threads running work now.
	 */
	public int getCurrentThreadsBusy() {
		return executor.getActiveCount();
	}

	public void shutdown() {
		executor.shutdownNow();
	}
}
