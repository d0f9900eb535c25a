/*
 * Runs startNetworkFeature off the caller's thread, then sets owner.opened and notifies the lock
 * object setPaused waits on, even when starting threw.
 */
package unnamed;

import android.util.Log;

//异步开始联通过程
final class OpenConnectionTask implements Runnable {
	//调用对象
	private ApnDataConnection owner;
	private Object doneLock;
	
	OpenConnectionTask(ApnDataConnection owner,Object dc) {
		this.owner = owner;
		this.doneLock = dc;
	}

	@Override
	public final void run() {
		try{
			owner.startNetworkFeature();
		}catch(Exception e){
			Log.e("OpenDataConnection4", "Exception" ,e);
		}
		owner.opened=true;
		synchronized(doneLock){
			doneLock.notifyAll();
		}
	}

}
