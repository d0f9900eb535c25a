/*
 * Callbacks for a task's lifecycle: start, progress toward a total, then completion, failure or
 * cancellation.
 */
package com.welrerio.panguso.mobilemusic.executor;

import android.drm.mobile1.DrmException;

public interface TaskListener {

	void taskCancelled(Task task,Object obj);

	void taskCompleted(Task task,Object obj) throws DrmException;

	void taskFailed(Task task,Throwable t);

	void taskProgress(Task task,long progress,long total);

	void taskStarted(Task task);

}
