package unnamed;

import android.util.Log;

final class CloseTask implements Runnable {
    // 关闭数据连接操作类
    private ApnDataConnection2 owner;
    // 线程的锁。关闭数据连接的线程
    private Object lock;

    /**
     * Other threads need use a object as a lock,this object is the lock
     * of other thread
     */

    CloseTask(ApnDataConnection2 owner, Object lock) {
        this.owner = owner;
        this.lock = lock;
    }

    @Override
    public final void run() {
        try {
            owner.stopNetworkFeature();

        } catch (Exception e) {
            Log.e("OpenDataConnection3", "Exception", e);
        }

        // 关闭数据连接操作执行完毕
        owner.closeDone = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
