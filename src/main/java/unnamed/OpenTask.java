package unnamed;

import android.util.Log;

final class OpenTask implements Runnable {

    // 打开数据连接操作类
    private ApnDataConnection2 owner;
    // 线程的锁。打开数据连接的线程
    private Object lock;

    /**
     * Other threads need use a object as a lock,this object is the lock
     * of other thread
     */

    OpenTask(ApnDataConnection2 owner, Object lock) {
        this.owner = owner;
        this.lock = lock;
    }

    @Override
    public final void run() {

        // 开启数据连接，更新结果
        try {
            owner.startNetworkFeature();
        } catch (Exception e) {
            Log.e("OpenDataConnection3", "Exception", e);
        }

        // 打开数据连接操作执行完毕
        owner.openDone = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
