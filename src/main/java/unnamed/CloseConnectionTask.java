/*
 * Runs releaseNetworkFeature off the caller's thread, then sets owner.closed and notifies the lock
 * object setActive waits on, even when the release threw.
 */
package unnamed;

import android.util.Log;

//关闭连接辅助任务
final class CloseConnectionTask implements Runnable {
	private ApnDataConnection owner;
	private Object doneLock;

	CloseConnectionTask(ApnDataConnection owner,Object dc) {
		this.owner = owner;
		this.doneLock = dc;
	}
	
	@Override
	public final void run() {
		try{
			owner.releaseNetworkFeature();
		}catch(Exception e){
			Log.e("OpenDataConnection4", "Exception" ,e);
		}
		owner.closed=true;
		synchronized(doneLock){
			doneLock.notifyAll();
		}
	}

}
