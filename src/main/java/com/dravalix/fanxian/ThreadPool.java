package com.dravalix.fanxian;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A fixed number of worker threads that run the queued tasks.
 */
public class ThreadPool {
	private final ExecutorService mExecutor;

	public ThreadPool(int threads) {
		mExecutor = Executors.newFixedThreadPool(threads);
	}

	public void execute(Runnable task) {
		mExecutor.execute(task);
	}

	/**
	 * Returns once every queued task has run; no task can be queued after it.
	 */
	public void waitFinish() {
		mExecutor.shutdown();
		try {
			mExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
