/*
 * Runs submitted tasks one at a time on a single worker thread. Waiting tasks sit in an unbounded
 * priority queue, so the next task to run is the highest-priority one, not the earliest submitted.
 * The remaining methods expose the pool's counters, queue, purge and shutdown.
 */
package com.welrerio.panguso.mobilemusic.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MusicExecutor {

	private PriorityBlockingQueue queue;
	private ThreadPoolExecutor executor;

	private static final int CORE_POOL_SIZE = 1;
	private static final int MAX_POOL_SIZE = 1;
	private static final int KEEP_ALIVE = 100;

	public MusicExecutor() {
		queue = new PriorityBlockingQueue();
		// With core and maximum sizes both 1 and an unbounded queue, the pool never adds a second
		// thread, and the keep-alive never expires the core thread.
		executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
				KEEP_ALIVE, TimeUnit.SECONDS, queue);
	}

	public long getCompletedTaskCount() {
		return executor.getCompletedTaskCount();
	}

	public BlockingQueue getQueue() {
		return executor.getQueue();
	}

	public long getTaskCount() {
		return executor.getTaskCount();
	}

	public boolean isShutdown() {
		return executor.isShutdown();
	}

	public void purge() {
		executor.purge();
	}

	public void shutdown() {
		executor.shutdown();
	}

	/**
	 * Queued tasks must be mutually comparable. After shutdown, this throws
	 * RejectedExecutionException.
	 */
	public void submit(Task task) {
		executor.execute(task);
	}

}
