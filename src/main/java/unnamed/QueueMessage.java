/*
 * Package-private holder that pairs a task with the priority and type given to the constructor,
 * without checking their range.
 */
package unnamed;

/**
 * Item of PriorityMsgQueue: a scheduled task with its priority (0 to 5, lower runs first) and its
 * type, which is the task id, so a queued task can be removed by id.
 */
final class QueueMessage {

    AbstractTask task;
    int priority;
    int type;

    QueueMessage(AbstractTask task, int priority, int type) {
        this.task = task;
        this.priority = priority;
        this.type = type;
    }
}
