/*
 * Keeps QueueMessage items in the inherited items vector ordered by priority value, smallest first
 * and first-in-first-out within a priority. priorityCounts tracks how many of each priority the
 * queue holds, so enqueue can find its insertion point without scanning. All the mutators here are
 * synchronized on the queue, and enqueue calls notify() to wake one thread waiting on it.
 */
package unnamed;

import android.util.Log;

final class PriorityMsgQueue extends WaitingQueue {

    /**
     * Priorities must lie in 0..5; any other value makes enqueue throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] priorityCounts = new int[6];

    public PriorityMsgQueue(){
        super();
    }

    /**
     * 清空队列
     */
    public final synchronized void clear() {
        // Walks backwards, so removing an element does not shift the ones still to visit; null
        // entries are dropped without touching the counters.
        for (int i = count - 1; i >= 0; i--) {
            QueueMessage n = (QueueMessage) items.elementAt(i);
            if (n == null){
                items.removeElementAt(i);
                count--;
                continue;
            }
            items.removeElementAt(i);
            if (priorityCounts[n.priority] > 0) priorityCounts[n.priority]--;
            count--; 
        }
    }

    /**
     * 将指定类型的对象全部移除
     * @param type
     */
    public final synchronized void removeByType(int type) {
        for (int i = count - 1; i >= 0; i--) {
            QueueMessage n = (QueueMessage) items.elementAt(i);
            if (n == null){
                items.removeElementAt(i);
                count--;
                continue;
            }
            if (n.type != type) continue;
            items.removeElementAt(i);
            if (priorityCounts[n.priority] > 0) priorityCounts[n.priority]--;
            count--;
        }
    }

    /**
     * 将一个对象放入队列。
     * @param objn 将要放入队列的对象。
     * @param priority 优先级
     * @return 成功true, 
     */
    public final synchronized boolean enqueue(QueueMessage objn, int priority) {

        if (objn == null){
            Log.e("PriorityMsgQueue", "obj is null");
            return false;
        }

        //放到所有优先级值不大于该优先级的元素之后。
        int isize = 0;
        for (int i = 0; i <= priority; i++) {
            isize += priorityCounts[i];
        }

        items.insertElementAt(objn, isize);

        priorityCounts[priority]++;
        count++;

        try {
            notify();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * 队列移除一个元素
     * @return 移除的元素，没有则为null。
     */
    @Override
    public final synchronized Object take() {

        QueueMessage msg = (QueueMessage)super.take();

        // The counter is only decremented while it is positive, so it never goes below zero.
        if (msg == null || priorityCounts[msg.priority] <= 0) return msg;

        priorityCounts[msg.priority]--;

        return msg;
    }
}
