/*
 * Subclasses implement get() and check m_isCanceled to stop early. run() is what the executor
 * calls, and it wraps call() so that failures reach the listener instead of the thread. The
 * listener is read again after get(), so a listener set or cleared during the work is the one that
 * gets the result.
 */
package com.welrerio.panguso.mobilemusic.executor;

/**
 * A unit of work for MusicExecutor: get() does the work, and the listener hears when it starts,
 * completes, is cancelled or fails. Tasks wait in the executor's priority queue in the order they
 * were made.
 */
public abstract class Task implements Runnable, Comparable<Task> {

	/**
	 * Shared by all tasks and guarded by the Task class lock, so each task gets a unique, rising
	 * sequence number.
	 */
	private static long sCounter = 0;

	private final long m_seq;
	private TaskListener m_listener;
	protected boolean m_isCanceled = false;

	public Task(TaskListener listener) {
		m_listener = listener;
		synchronized (Task.class) {
			m_seq = sCounter++;
		}
	}

	/**
	 * Does the work and returns its result.
	 */
	public abstract Object get();

	/**
	 * Tells the listener the task started, runs get(), then reports the result as completed, or as
	 * cancelled if cancelTask was called meanwhile.
	 */
	public Object call() throws Exception {
		TaskListener listener = m_listener;
		if (listener != null) listener.taskStarted(this);
		Object result = get();
		listener = m_listener;
		if (listener != null) {
			// A cancelled task still hands get()'s result to taskCancelled.
			if (m_isCanceled) {
				listener.taskCancelled(this, result);
			} else {
				listener.taskCompleted(this, result);
			}
		}
		return result;
	}

	/**
	 * Any exception from call() goes to taskFailed.
	 */
	public void run() {
		try {
			call();
		} catch (Exception e) {
			TaskListener listener = m_listener;
			if (listener != null) listener.taskFailed(this, e);
		}
	}

	/**
	 * Marks the task cancelled; get() stops at its next check. False if it already was.
	 */
	public boolean cancelTask() {
		boolean wasRunning = !m_isCanceled;
		m_isCanceled = true;
		return wasRunning;
	}

	public TaskListener getListener() {
		return m_listener;
	}

	public void setListener(TaskListener listener) {
		m_listener = listener;
	}

	public int compareTo(Task other) {
		// Compares rather than subtracts, so the long values never overflow an int; for example,
		// seq 3 against seq 7 gives -1.
		return m_seq < other.m_seq ? -1 : (m_seq == other.m_seq ? 0 : 1);
	}
}
