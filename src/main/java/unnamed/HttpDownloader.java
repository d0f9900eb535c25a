/*
 * Runs HTTP requests on a cached thread pool through one shared DefaultHttpClient backed by a
 * thread-safe pooled connection manager. get and post build an HttpDownloadTask through
 * startTaskSimple and startTask, store it in tasks under an id from the EventListener, and return
 * that id. TaskCallbackWrapper removes the entry when the result arrives; cancel and shutdown
 * remove entries earlier. setProxy changes the client's default route proxy, and setHeader keeps a
 * cookie string built from default headers, since the client's own cookie handling and redirect
 * following are switched off.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载器，维护一个HTTP CLIENT，HTTP代理对象
 */
public final class HttpDownloader {
	static final String TAG = "Downloader";
	
	//运行环境
	BkEnvironment config;
	//APP CONTEXT.
	private Context context;
	
	//用于获取任务ID
	private EventListener requestIdSource;
	
	//标记正在UPDATE中，避免重复
	private boolean refreshing=false;
	//标记锁 
	private final byte[] flagLock=new byte[0];
	
	//任务线程池
	private ExecutorService executor=null;
	
	//代理锁
	private final byte[] proxyLock=new byte[0];
	
	//当前的代理
	private HttpHost proxyHost=null;	
	//默认的HTTP头
	private Map headers=new HashMap(10);
	//由默认的HTTP头生成的COOKIE信息
	private String cookies="";
	/**
	 * Created once by initClient; shutdown sets it to null, after which getHttpClient returns null
	 * and setProxy's use of it fails inside its catch.
	 */
	private DefaultHttpClient httpClient=null;
	//用于初始化HTTPCLIENT
	private HttpParams  httpParams=null;
	private ThreadSafeClientConnManager connManager = null;
	
	//当前正在执行的任务[任务ID，TASK]
	Map tasks;
	
	
	/**
	 * 构造函数
	 */
	public HttpDownloader(EventListener requestIdSrc,BkEnvironment config){
		//http引擎必须要获得 APP 的CONTEXT
		context=config.context;
		requestIdSource=requestIdSrc;
		this.config=config;
		// Task id to HttpDownloadTask, shared with TaskCallbackWrapper and guarded by its own
		// monitor rather than by this.
		tasks=new HashMap(20);
		// Needs context already set, because initClient reads AppConfig from it.
		initClient();
	}
	
	/**
	 * 启动一个新的任务
	 * @param url
	 * @param contentType  文本内容header
	 * @param userAgent
	 * @param method
	 * @param requestData  
	 * @param requestHttpHeader
	 * @param callback
	 * @param extra
	 * @param followRedirect    
	 * @param saveFilePath	保存在本地文件路径
	 * @param maxReTry
	 * @param silent
	 * 注意: 必须是同步的
	 * @return 任务ID
	 */
	private synchronized int startTask(String url,
			   String contentType, 
			   String userAgent,
			   String method, 
			   byte[] requestData, 
			   Map requestHttpHeader, 
			   DataReceiveCallback callback, 
			   Object extra, 
			   boolean followRedirect,
			   String saveFilePath,
			   int maxReTry,
			   boolean silent){
		// Each task's id is taken from nextTaskId and stored as the task's priority, which later
		// serves as its key in tasks and as the return value.
		int rt=-1;
		HttpDownloadTask tsk=null;
		tsk=new HttpDownloadTask(config, this, url, method, requestData, requestHttpHeader, null);
		tsk.setPriority(this.nextTaskId());
		Log.e(TAG, "---------tsk.getTaskId:"+tsk.getPriority());
		tsk.setExtra(null);
		tsk.setFollowRedirects(true);
		tsk.setSavePath(saveFilePath);
		tsk.setMaxRetries(-1);
		tsk.setSilent(silent);
		tsk.setContentType(contentType);
		tsk.setUserAgent(userAgent);
		// The wrapper removes the task from tasks before forwarding, so a finished task is removed
		// from the map.
		tsk.callback = new TaskCallbackWrapper(this,callback);//在回调完成后，会删除本任务
		// The task is stored before execute so that TaskCallbackWrapper's removal, even for a very
		// fast request, finds the entry; putting it in afterwards would leave a finished task in
		// the map.
		synchronized(tasks){
			//保存当前执行的任务的ID
			tasks.put(tsk.getPriority(), tsk);
		}
		executor.execute(tsk);
		rt=tsk.getPriority();
		return rt;
	}

	/**
	 * 以默认参数启动一个新的任务
	 * @param url
	 * @param contentType
	 * @param userAgent
	 * @param method
	 * @param requestData
	 * @return 任务ID
	 */
	private synchronized int startTaskSimple(String url,
			   String contentType,  
			   String userAgent,
			   String method, 
			   byte[] requestData, 
			   Map requestHttpHeader, 
			   boolean followRedirect,
			   boolean needLogin,
			   String saveFilePath,
			   final boolean silent,
			   DataReceiveCallback callback){
		// Holds the monitor on this, which startTask takes again reentrantly.
		return startTask(url, contentType, userAgent, method, requestData, requestHttpHeader, 
				callback, null, true, saveFilePath, -1,silent);
	}
	
	
	/**
	 * 启动
	 */
	private synchronized void initClient(){
		// Pool limits: 100 connections in total, 20 per route by default, and 50 for the service
		// host on port 80. Waiting for a free pooled connection is set to 0, which the connection
		// manager treats as no limit.
		AppConfig ac=null;
		ac=AppConfig.getInstance(context);
		executor = Executors.newCachedThreadPool();
		
		//初始化维护所有的HTTP连接及配置参数
		httpParams = new BasicHttpParams();
		// Logs the library defaults before they are overridden below.
		Log.d(TAG, "Max totalConnections: " + ConnManagerParams.getMaxTotalConnections(httpParams) +
				", 20, http.conn-manager.max-per-route, http.conn-manager.max-total, "+ "timeout: " + ConnManagerParams.getTimeout(httpParams)+", http.conn-manager.timeout");
		
		//连接池最大并发连接数  100;
		ConnManagerParams.setMaxTotalConnections(httpParams, 100);
		//单个路由最大连接数 50;
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		HttpHost localhost = new HttpHost(ac.serviceHost, 80);
		connPerRoute.setMaxForRoute(new HttpRoute(localhost), 50);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
		//获取空闲连接的时间:0
		ConnManagerParams.setTimeout(httpParams,0);
		Log.d(TAG, "Max totalConnections: " + ConnManagerParams.getMaxTotalConnections(httpParams) + ", "+ ConnManagerParams.getMaxConnectionsPerRoute(httpParams).getMaxForRoute(new HttpRoute(localhost)) +", timeout: " + ConnManagerParams.getTimeout(httpParams));
		// set HTTP socket timeout 20s
		HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
		// Connect and read timeouts are both 20 s, and the socket buffer is 50 KB.
		HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 50 * 1024);
		
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		connManager = new ThreadSafeClientConnManager(httpParams, schReg);
		httpClient = new DefaultHttpClient(connManager, httpParams);
		
		// With both interceptors removed, the client neither adds nor stores cookies by itself.
		httpClient.removeRequestInterceptorByClass(RequestAddCookies.class);
		httpClient.removeResponseInterceptorByClass(ResponseProcessCookies.class);
		
		//禁止重定向
		httpClient.setRedirectHandler(new NoRedirectHandler2(this));
	}
	
	/**
	 * 获得下一个任务id
	 * @return
	 */
	private synchronized int nextTaskId() {
		// Id uniqueness depends on the EventListener; a repeated id would replace an entry in
		// tasks.
		return requestIdSource.nextId();
	}
	

	/**
	 * 应用内HTTP GET调用
	 * @param url 
	 * @param contentType
	 * @param userAgent
	 * @param headers 
	 * @param followRedirects
	 * @param needSessionCheck
	 * @param id
	 * @param saveRequestData 保存在本地的文件路径
	 * @param silent
	 * @return 任务ID，小于0代表失败
	 */
	public final int get(String url, final String contentType, String userAgent,
			Map headers, boolean followRedirects, boolean needSessionCheck, final int id, String saveRequestData, final boolean silent) {
		// Passing a null method leaves the choice to HttpDownloadTask. If starting throws, idv
		// stays -1 and the callback still gets exactly one onData with result -1, so the caller is
		// always answered.
		DownloadTaskCallback callback=null;
		callback=new DownloadTaskCallback(this, id);
		int idv=-1;
		try{
			idv=startTaskSimple(url, contentType, userAgent, null, null, 
					headers, followRedirects, needSessionCheck, saveRequestData,silent, callback);
		}catch(Exception e){
			Log.e(TAG, "Exception", e);
		}
		if(idv<0){
			callback.onData(null, null, null, -1, null);
		}
		return idv;
	}

	/**
	 * 应用内HTTP POST调用
	 * @param url 
	 * @param contentType 为空时使用 application/octet-stream
	 * @param userAgent
	 * @param postData
	 * @param headers 
	 * @param needSessionCheck
	 * @param id
	 * @param saveRequestData 保存在本地的文件路径
	 * @return 任务ID，小于0代表失败
	 */
	public final int post(String url, String contentType, String userAgent,
			byte[] postData, Map headers, boolean needSessionCheck, final int id, String saveRequestData) {
		UploadResultCallback callback=null;
		callback = new UploadResultCallback(this, id);
		int idv=-1;
		// A null or empty content type becomes application/octet-stream; uploads always run silent
		// and without redirect following.
		if(contentType==null || contentType.length()<1){
			contentType = "application/octet-stream";
		}
		try{
			idv=startTaskSimple(url, contentType, userAgent, "POST", postData, 
					headers, false, needSessionCheck, saveRequestData, true, callback);
		}catch(Exception e){
			Log.e(TAG, "Exception", e);
		}
		if(idv<0){
			// As in get, a start failure is reported through onData with -1 as well as through the
			// return value.
			callback.onData(null, null, null, -1, null);
		}
		return idv;
	}
	
	/**
	 * 中止所有任务，关闭连接池
	 */
	public final synchronized void shutdown(){
		// Shuts the connection pool first so in-flight requests fail, then interrupts the
		// executor's threads, then cancels and clears every stored task. After this executor is
		// null, so a later get or post fails inside startTask, which they catch and report as -1.
		if (connManager != null){
			try{
				connManager.shutdown();
			}catch(Exception e){
				Log.e(TAG, "Exception ",e);
			}
        }
		httpClient = null;
		connManager = null;
		httpParams = null;
		try{
			executor.shutdownNow();
		}catch(Throwable e){
			Log.e(TAG, "Exception ",e);
		}
		executor = null;
		HttpDownloadTask  task=null;
		try{
			synchronized(tasks){
				for(final Iterator p = tasks.values().iterator(); p.hasNext();){
					task=(HttpDownloadTask) p.next();
					try {
						task.cancel();
					}catch(Throwable e){
						Log.e(TAG, "Exception cancel: "+task);
					}
				}
				tasks.clear();
			} 
		}catch(Throwable e){
			Log.e(TAG, "exception ",e);
		}

		Log.d(TAG,  "Downloader killed");
	}
	
	/**
	 * 放弃一个任务的执行，并发安全
	 * 由于任务执行是基于线程管理,整体任务还是可能在继续执行,但是结果会直接被丢弃
	 * @param Id 任务ID
	 */
	public final void cancel(int Id) {
		// Negative ids are the failure value of get and post, so they are ignored.
		if(Id<0) return ;
		HttpDownloadTask tsk=null;
		synchronized(tasks){	
			// Lookup, cancel and removal all happen under the tasks monitor, so they do not race
			// with TaskCallbackWrapper's removal; an unknown id does nothing.
			tsk=(HttpDownloadTask)tasks.get(Id);
			if(tsk!=null){
				tsk.cancel();
				tasks.remove(Id);
			}
		}
	}
	
	/**
	 * 通知网络切换
	 */
	protected final void onNetworkChange(String type,long ts,String address) {
		// Resets config.serviceManager when one is set.
		final ConnectionStateHolder dl=config.serviceManager;
		if(dl!=null){
			dl.reset();
		}
	}
	
	/**
	 * 添加缺省HTTP头信息，并更新COOKIE信息
	 * @param key  HTTP头信息
	 * @param value  HTTP头值
	 */
	public final synchronized void setHeader(String key,String value){
		// Null or empty keys are ignored, and the cookie string is rebuilt only when the value
		// changes, e.g. setting the same value twice rebuilds it once.
		if(key!=null &&key.length()>0){
			String oldv=(String)this.headers.get(key);
			if(oldv==null || !oldv.equals(value)){
				headers.put(key, value);
				cookies=StringUtil.toCookieString("", headers);
			}
		}
	}
	
	/**
	 * 设置代理，需同时更新httpclient的设置
	 * @param enable
	 */
	public final void setProxy(boolean enable,String host,int port){
		// Under proxyLock, a disable clears proxyHost; otherwise an http HttpHost is built from
		// host and port. The result is written as the default proxy in the client's params, which
		// then applies to the client's following requests.
		synchronized (this.proxyLock) {
			if(!enable){
				proxyHost=null;
			}else{
				proxyHost=new HttpHost(host,port,"http");
			}
			try{
				HttpParams httpparam= this.httpClient.getParams();
				if(httpparam!=null){
					if(proxyHost!=null){
						Log.i(TAG, "Has proxy"+proxyHost.toString());
					}else{
						Log.i(TAG, "No proxy."+this.proxyHost);
					}
					ConnRouteParams.setDefaultProxy(httpparam, this.proxyHost);
				}
			}catch(Exception e){
				Log.e(TAG, "exception set proxy",e);
			}
		}
	}
	
	public final synchronized String getCookies(){
		// Returns a new String copy, or null when cookies is null.
		return cookies==null? null:new String(cookies);
	}
	
	public final HttpClient getHttpClient(){
		return this.httpClient;
	}
	
	/**
	 * 执行更新，正在更新时直接返回
	 */
	protected final void runGuarded(){
		// The flag is set and cleared under flagLock while reconnect runs outside the lock, so a
		// concurrent caller returns at once instead of starting a second reconnect.
		synchronized (flagLock) {
			if(refreshing) return ;
			refreshing=true;
		}
		config.ifcManager.reconnect();
		synchronized (flagLock) {
			refreshing=false;
		}
	}

}
