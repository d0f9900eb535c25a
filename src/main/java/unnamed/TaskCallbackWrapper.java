/*
 * Wraps a caller's callback so each finished task leaves HttpDownloader.tasks.
 */
package unnamed;

/**
 * 回调完成后，从正在执行的任务中移除该任务
 *
 */
final class TaskCallbackWrapper implements DataReceiveCallback{
	private DataReceiveCallback callback;
	private HttpDownloader downloader;
	
	TaskCallbackWrapper(HttpDownloader downloader,DataReceiveCallback cb){
		this.downloader=downloader;
		this.callback=cb;
	}
	
	/**
	 * 接收到数据的回调，任务已取消时不再转发
	 * @param task httpclient任务对象
	 * @param resultMessage 
	 * @param resultHeader
	 * @param resultcode  			
	 * @param savePath 保存的路径
	 */	
	@Override
	public final void onData(final HttpDownloadTask task,final String resultMessage, final byte[] resultHeader,
			final int resultcode, final String savePath) {
		// The task's priority is its key in tasks. Removal is done under the tasks monitor, and
		// then the result is forwarded only to a non-null callback of a task that was not
		// cancelled, so results of cancelled tasks are dropped.
		synchronized(downloader.tasks){
			downloader.tasks.remove(task.getPriority());
		}
		if(callback!=null && !task.isCancelled()){
			callback.onData(task, resultMessage, resultHeader, resultcode, savePath);
		}
	}
	
}
