/*
 * A fixed pool of three daemon threads drains one PriorityMsgQueue. Two pieces of state are shared
 * across threads: the tasks map, locked on itself, and the volatile stopped flag. schedule fills
 * both the map and the queue. cancel and cancelAll empty them and call cancel() on the removed
 * tasks. Each worker removes its task from the map before calling release. shutdown must come
 * last: after it, schedule refuses work and returns -1, and the interrupted workers leave their
 * loop.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs the service's AbstractTasks on a few worker threads, lower priority value first (0 to 5).
 * Each task gets its id from the id source; the id is stored in task.state and returned to the
 * caller. A worker runs execute(), onFinish() and release(); release() tells the callback.
 */
public final class TaskScheduler implements Runnable {

    private static final int WORKER_COUNT = 3;

    private EventListener idSource = null;
    private PriorityMsgQueue queue = new PriorityMsgQueue();
    /** Tasks queued or running, by id */
    private Map tasks = new HashMap(20);
    private Thread[] workers = null;
    /**
     * volatile, so a shutdown on one thread is seen by the worker loops and by schedule on other
     * threads.
     */
    private volatile boolean stopped = false;

    public TaskScheduler(EventListener idSource) {
        this.idSource = idSource;

        workers = new Thread[WORKER_COUNT];
        for (int i = 0; i < WORKER_COUNT; i++) {
            workers[i] = new Thread(this, "TaskScheduler-" + i);
            // Daemon workers do not keep the process alive after other threads end.
            workers[i].setDaemon(true);
            workers[i].start();
        }
    }

    public final int nextTaskId() {
        return idSource.nextId();
    }

    /**
     * Queues the task.
     * @param task the task to run
     * @param priority 0 to 5, lower runs first
     * @return the task id, -1 if the scheduler is shut down
     */
    public final int schedule(AbstractTask task, int priority) {
        if (task == null || stopped) {
            Log.e("TaskScheduler", "Can't schedule task: " + task + ", stopped: " + stopped);
            return -1;
        }

        int id = nextTaskId();
        task.state = id;
        synchronized (tasks) {
            // The task is in the map before it is queued, so a worker that takes it at once still
            // finds an entry to remove.
            tasks.put(new Integer(id), task);
        }
        // The id doubles as the message type, which is how cancel finds the message with
        // removeByType and how run removes the map entry.
        queue.enqueue(new QueueMessage(task, priority, id), priority);
        return id;
    }

    /**
     * Removes the task from the queue, or marks it cancelled if it is running. A cancelled task
     * never reports to its callback.
     */
    public final void cancel(int id) {
        AbstractTask task = null;
        synchronized (tasks) {
            // For a task already taken by a worker, this only drops the map entry. The worker's
            // own later remove then finds nothing.
            task = (AbstractTask) tasks.remove(new Integer(id));
        }
        queue.removeByType(id);
        if (task != null) {
            // Only tasks still in the map get cancel(); an unknown or finished id has no effect
            // beyond the queue removal.
            task.cancel();
        }
    }

    public final void cancelAll() {
        queue.clear();
        ArrayList all = null;
        synchronized (tasks) {
            // A copy is taken under the lock and cancel() is called outside it, so task code never
            // runs while the map is locked.
            all = new ArrayList(tasks.values());
            tasks.clear();
        }
        for (Iterator it = all.iterator(); it.hasNext();) {
            ((AbstractTask) it.next()).cancel();
        }
    }

    public final void shutdown() {
        stopped = true;
        cancelAll();
        for (int i = 0; i < workers.length; i++) {
            workers[i].interrupt();
        }
        Log.d("TaskScheduler", "TaskScheduler killed");
    }

    @Override
    public final void run() {
        // stopped is checked only between tasks, so a task already running completes its execute
        // before the loop sees it.
        while (!stopped) {
            // take() blocks until a task is queued, and gives null when the wait is interrupted.
            QueueMessage msg = (QueueMessage) queue.take();
            if (msg == null || msg.task == null) {
                continue;
            }

            AbstractTask task = msg.task;
            // A task cancelled after it was queued is skipped here but still reaches release()
            // below.
            if (!task.isCancelled()) {
                task.execute();
                // Exceptions from onFinish are logged, so the worker thread keeps looping.
                try {
                    task.onFinish();
                } catch (Throwable e) {
                    Log.e("TaskScheduler", "Exception", e);
                }
            }
            synchronized (tasks) {
                tasks.remove(new Integer(msg.type));
            }
            task.release();
        }
    }
}
