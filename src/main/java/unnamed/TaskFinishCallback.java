/*
 * Receives a task once it has finished; release() calls it at most once per task.
 */
package unnamed;

/**
 * 任务结束回调
 */
public interface TaskFinishCallback {
    void onTaskFinished(AbstractTask task);
}
