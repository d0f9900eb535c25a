/*
 * Background Android service that takes request bundles, either from start intents or through the
 * binder object returned by onBind, and routes them by their "__action" and "__obj" strings.
 * Download and upload actions go straight to the HTTP downloader; any other action goes to a
 * handler looked up by "__obj". Results go back through sendMessage, which posts to a Handler, and
 * through notifyCallbacks, which calls either the one client registered under a tag or every
 * client in the broadcast list. onCreate builds the components and links them through the shared
 * BkEnvironment before a periodic timer starts, and onDestroy tears them down. Most fields are
 * null until onCreate has run.
 */
package com.welrerio.panguso.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.PanguPrefs;
import unnamed.AppConfig;
import unnamed.ActionHandler;
import unnamed.NetworkActionHandler;
import unnamed.SysActionHandler;
import unnamed.BkEnvironment;
import unnamed.WidgetRenderer;
import unnamed.WidgetSettings;
import unnamed.NetworkManager;
import unnamed.TaskFinishCallback;
import unnamed.TaskScheduler;
import unnamed.RequestIdGenerator;
import unnamed.ServiceHandler;
import unnamed.ServiceTimerTask;
import unnamed.PeriodicTaskRunner;
import unnamed.SdCardReceiver;
import unnamed.CallbackWatchdog;
import unnamed.BkServiceImpl;
import unnamed.ServiceWrapper;
import unnamed.DataConnectionManager;
import unnamed.ConnectionStateHolder;
import unnamed.SystemPropertyKeys;
import unnamed.SettingKeys;
import unnamed.TimeListener;
import unnamed.EventListener;
import unnamed.HttpDownloader;
import unnamed.StatusNotifier;
import unnamed.StringUtil;

public class BkService extends Service {

	private static PowerManager.WakeLock wakeLock = null;

	private static WifiManager.WifiLock wifiLock = null;
	
	/**
	 * Fixed id bases and priority bounds, shared across instances and read only through the static
	 * getters below.
	 */
	private static int downloadIdBase = 100001;
	
	private static int syncIdBase = 200000;
	
	private static int minPriority = 1;

	private static int maxPriority = 100000;	
	
	public int requestCounter = 1;
	/**
	 * Maps an Integer tag to one client callback; every read and write is done while holding this
	 * map's lock.
	 */
	public Map callbackMap = new HashMap();
	/**
	 * Holds the clients that receive broadcasts when notifyCallbacks is given a tag of zero or
	 * less.
	 */
	public RemoteCallbackList callbackList = new RemoteCallbackList();
	
	private BkEnvironment settingsStore = null;
	private DataConnectionManager dataConnMgr = null;
	public TaskScheduler scheduler = null;
	
	public NetworkManager statMgr = null;
    public HttpDownloader downloadMgr = null;
    
	private ConnectionStateHolder flowStatMgr = null;
	private Timer svcTimer = null;
	/**
	 * TimeListeners run by tickListeners; onCreate fills it with the connection state holder and
	 * the periodic task runner.
	 */
	private List periodicTasks = new ArrayList();
	
	/**
	 * Handlers keyed by the "__obj" value of a request; onCreate registers "sys" and "network".
	 */
	public Map actionHandlers = new HashMap(10);
	
	private StatusNotifier notifier = null;
	
	/**
	 * Cleared once getInfo hands out the saved state, after which setInfo ignores any saved state
	 * it is given.
	 */
	private boolean restoreEnabled = true;
	
	/**
	 * Makes notifyMediaChanged send its content change only once per service instance.
	 */
	private boolean mediaNotified = false;
	
	public boolean ready = true;
		
	/**
	 * These helpers are built in field initialisers with this service, so they exist before
	 * onCreate runs.
	 */
	private EventListener downloadListener = new WidgetRenderer(this);
	
	private EventListener uploadListener = new RequestIdGenerator(this);
	
	private ServiceWrapper callbackNotifier = new ServiceWrapper(this);
	
	private Handler eventHandler = new ServiceHandler(this);
	
	private TimerTask tickTask = new ServiceTimerTask(this);
	
	private TimeListener tickListener = new PeriodicTaskRunner(this);
	
	private BroadcastReceiver mediaReceiver = new SdCardReceiver(this);
	
	/**
	 * Returns a request id or status from the routed call, or -1 when the bundle, its "__obj" or
	 * the handler is missing, or when the handler throws.
	 */
	private int handleRequest(Bundle args, Runnable callback, int serviceTag) {
		int ret = -1;
		
		if (args == null) {
			Log.e("BkService", "invalid param. param: " + args);
			return ret;
		}
		
		String obj = args.getString("__obj");
		if (obj == null || obj.length() <= 0) {
			Log.e("BkService", "No obj in message args ");
			return ret;
		}
		
		if (args == null) {
			Log.e("BkService", "invalid param. param: " + args);
			return ret;
		}
		
		obj = args.getString("__obj");
		if (obj == null || obj.length() <= 0) {
			Log.e("BkService", "No obj in message args ");
			return ret;
		}
		
		String action = args.getString("__action");
		
		if ("mt_download".equals(action)) {
			String url = args.getString("url");
			String ext = args.getString("content_type");
			String agent = args.getString("user_agent");
			String reqHeadCookie = args.getString("param_header");
			// The "param_header" string is parsed as a cookie-style list into the request header
			// map.
			Map reqHead = StringUtil.parseCookieMap(reqHeadCookie);
			boolean resume = args.getBoolean("resume_last_download", false);
			boolean isProgressCall = args.getBoolean("do_progress_call", false);
            String flowTag = args.getString("flowtag");
            boolean isCheckNeeded = args.getBoolean("always_recheck", false);
            ret = downloadMgr.get(url, ext, agent, reqHead, resume, isProgressCall, serviceTag, flowTag, isCheckNeeded);
        } else if ("mt_batch_download".equals(action)) {
            // A batch download is answered with -1 at once, and because -1 is greater than -3 it
            // never reaches the handler lookup.
            ret = -1;
        } else if ("mt_upload".equals(action)) {
            String url = args.getString("url");
            String ext = args.getString("content_type");
            String agent = args.getString("user_agent");
            byte[] data = args.getByteArray("data");
            String reqHeadCookie = args.getString("param_header");          
            Map requestHeaders = StringUtil.parseCookieMap(reqHeadCookie);
            boolean isProgressCall = args.getBoolean("do_progress_call", false);
            String flowTag = args.getString("flowtag");
            ret = downloadMgr.post(url, ext, agent, data, requestHeaders, isProgressCall, serviceTag, flowTag);
        } else {
            // -3 marks an action not served here. For example, "__action" "ntf" with "__obj" "sys"
            // yields -3 and falls through to the "sys" handler, while download and upload results
            // return at once.
            ret = -3;
        }
		
		// if we can handled it, then we done
		if (ret > -3) return ret;
		
		ActionHandler actionObj = (ActionHandler)actionHandlers.get(obj);
		if (actionObj == null) {
			Log.e("BkService", "No action obj map for: " + obj);
			return -1;
		}
		
		// The finish callback is given the request bundle, the caller's tag and the completion
		// runnable, so the handler can complete the request later.
		TaskFinishCallback msgCb = new WidgetSettings(this, args, serviceTag, callback);
		try {
			ret = actionObj.execute(args, msgCb);
		} catch (Exception e) {
			Log.e("BkService", "Exception,", e);
			ret = -1;
		}
		if (ret < 0) { // this means no returning status, clear msg here
			msgCb.onTaskFinished(null);
		}		
		return ret;
	}
	
	/**
	 * Static entry point that forwards to handleRequest with a null completion runnable; the
	 * runnable argument is not passed on.
	 */
	public static int dispatchRequest(
        BkService service, Bundle param, Runnable actionDispatcher, int serviceCall) {
		return service.handleRequest(param, null, serviceCall);
	}

    public static int getDownloadIdBase() {
        return downloadIdBase;
    }

    public static int getSyncIdBase() {
        return syncIdBase;
    }

    public static int getMinPriority() {
        return minPriority;
    }

    public static int getMaxPriority() {
        return maxPriority;
    }

	private static synchronized void clearLocks() {
	}
	
	/**
	 * Returns a bundle holding only the requested key; an empty or unknown key yields an empty
	 * bundle.
	 */
	public final Bundle getInfo(String param) {
		Bundle r = new Bundle();
		if (param == null || param.length() <= 0) {
			Log.e("BkService", "getInfo. Invalid param: " + param);
			return r;
		}
		
    	AppConfig settings = AppConfig.getInstance(this);
		
    	if (SystemPropertyKeys.networkConnected.equals(param)) {
			r.putBoolean(param, dataConnMgr.connected);
		} else if (SystemPropertyKeys.modeOnline.equals(param)) {
			r.putBoolean(param, settingsStore.online);
		} else if (SystemPropertyKeys.serverHost.equals(param)) {
			r.putString(param, settings.serviceHost);
		} else if (SystemPropertyKeys.networkCurrentFlow.equals(param)) {
			// The current flow is always reported as 0.
			r.putLong(param, 0L);
		
		} else if (SystemPropertyKeys.savedState.equals(param)) {
			// Reading the saved state turns off later restores through setInfo.
			restoreEnabled = false;
			Map cookies = new HashMap();
			if (flowStatMgr != null) {
				// The "cur_flow" entry is written only when the connection state holder exists;
				// otherwise the cookie string is built from an empty map.
				cookies.put("cur_flow", Long.toString(0L));
			}
			
			r.putString(SystemPropertyKeys.savedState, StringUtil.toCookieString(null, cookies));
		}
		return r;
	}
	
	public final void notifyMediaChanged() {
		final Context ctxt = getApplicationContext();
		// Only the first call sends the change to the first-connect URI; later calls do nothing.
		if (!mediaNotified) {
			mediaNotified = true;
			
			ContentResolver resolver = ctxt.getContentResolver();
			resolver.notifyChange(PanguPrefs.firstConnectUri, null);
			
			System.currentTimeMillis();
		}
	}
	
	/**
	 * Builds a "sys"/"ntf" bundle and queues it with request id 0. A non-empty error message is
	 * also shown as a status notification with the value 5000.
	 */
	public final void sendNotification(int msg, int errCode, String errMsg) {
	
		Bundle ntf = new Bundle(5);
		ntf.putString("__obj", "sys");
		ntf.putString("__action", "ntf");
		ntf.putInt("ntfcode", msg);
		ntf.putInt("errcode", errCode);
		ntf.putString("errmsg", errMsg);
		
		sendMessage(ntf, 0);
		if (errMsg != null && errMsg.length() > 0) {
			notifier.showNotification(errMsg, 0, 5000);
		}
	}
	
	public final void sendMessage(Bundle b, int reqId) {		
		// A negative request id drops the bundle; otherwise it is posted as message 1 with the id
		// in arg1, so delivery runs on the Handler's thread.
		if (reqId >= 0) {
			Message message = eventHandler.obtainMessage(1);
			message.arg1 = reqId;
			message.setData(b);
			
			eventHandler.sendMessage(message);
        }
	}
	
	/**
	 * Returns false only for an empty or null name; unknown names are accepted and ignored.
	 */
	public final boolean setInfo(String param, String value) {
		
		if (param == null || param.length() <= 0) {
			Log.e("BkService", "Invalid param. name=" + param + ", value=" + value);
			return false;
		}
		
    	AppConfig settings = AppConfig.getInstance(this);
		
		if (SettingKeys.modeOnlineKey.equals(param)) {
			settingsStore.setModeOnline(StringUtil.parseBooleanOr(value, false));
		} else if (SettingKeys.savedStateKey.equals(param) && restoreEnabled) {
			Map cookies = StringUtil.parseCookieMap(value);
			
			if (cookies != null && flowStatMgr != null) {
				// A missing or unparsable "cur_flow" defaults to -1, so the holder is restarted
				// only for a value of zero or more.
				long curFlow = StringUtil.parseLongOr((String)cookies.get("cur_flow"), -1L);
				if (curFlow >= 0L) {
					Log.d("BkService", "restore current flow: " + curFlow);
					flowStatMgr.start();
				}
			}
		}
		return true;
	}
	
	public final void tickListeners() {
		// Ticks run only while at least one tagged callback is registered in the map.
		boolean hasCb = hasCallbacks();
		if (hasCb) {
			long time = System.currentTimeMillis(); 
			for (Iterator iterator = periodicTasks.iterator(); iterator.hasNext();) {
				TimeListener tl = (TimeListener) iterator.next();
				try {
					// Each listener's exception is caught and logged, so one failing listener does
					// not stop the rest.
					tl.onTick(time);
				} catch (Exception e) {
					Log.e("BkService", "Exception", e);
				}
			}
		}	
	}
	
	public final void notifyCallbacks(Bundle b, int serviceTag) {
		int count = -1;
		// A positive tag sends to the single client registered under it; zero or less broadcasts
		// to every client in the list.
		if (serviceTag > 0) {
			IBkServiceCallback callback = null;
			
			try {
				synchronized (callbackMap) {
					// The lookup holds the lock, but the remote call below runs outside it so a
					// slow client does not block the map.
					callback = (IBkServiceCallback)callbackMap.get(new Integer(serviceTag));                                        
				}
				if (callback == null) return;                                   

				callback.onEvent(b);
			} catch (DeadObjectException e) {
				// A dead client's entry is removed, so later events for that tag return early.
				Log.e("BkService", "Callback DEADED!!!! remove it. id: " + serviceTag + ", cb: " + callback);
				synchronized (callbackMap) {
					callbackMap.remove(new Integer(serviceTag));
				}
			} catch (Exception e) {            
				Log.e("BkService", "Exception callback", e);
			}
        
		} else {
			count = callbackList.beginBroadcast();
			// A failure for one client is logged and the loop moves on; finishBroadcast must
			// always follow beginBroadcast.
			for (int i = 0; i < count; i++) {
				try {
					((IBkServiceCallback)callbackList.getBroadcastItem(i)).onEvent(b);                                      
				} catch (Throwable e) {
					Log.e("BkService", "Exception ", e);
				}
			}
			callbackList.finishBroadcast();
		}
	}

	public final boolean hasCallbacks() {
		boolean ret = false;
		synchronized (callbackMap) {
			ret = !callbackMap.isEmpty();
		}
		return ret;
	}

	public IBinder onBind(Intent intent) {
		return new BkServiceImpl(this);
	}
	
	public void onCreate() {
		Log.d("BkService", "BkService create");
		
		long time = System.currentTimeMillis();
		Context ctx = getApplicationContext();
		
		AppConfig.reload(ctx);
 
    	AppConfig.getInstance(ctx);
		
    	// Watches mounts and unmounts of file-scheme storage so the receiver can react to SD card
    	// changes.
    	IntentFilter it = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
    	it.addAction(Intent.ACTION_MEDIA_UNMOUNTED);        
    	it.addDataScheme("file");
    	registerReceiver(mediaReceiver, it);           
		
		// The environment must exist first: each manager below takes it and is then stored back
		// into it, so the components reach one another through it.
		settingsStore = new BkEnvironment(ctx);
		
		dataConnMgr = new DataConnectionManager(this, settingsStore);
		settingsStore.ifcManager = dataConnMgr;
		
		notifier = new StatusNotifier(ctx);
		
		settingsStore.ifcBridge = callbackNotifier;
		
		statMgr = new NetworkManager(settingsStore);
		settingsStore.threadPool = statMgr;
		
		scheduler = new TaskScheduler(uploadListener);
		settingsStore.taskScheduler = scheduler;
		
		downloadMgr = new HttpDownloader(downloadListener, settingsStore);
		
		flowStatMgr = new ConnectionStateHolder(settingsStore);
		settingsStore.serviceManager = flowStatMgr;
		periodicTasks.add(flowStatMgr);
		
        periodicTasks.add(tickListener);
		
		// Daemon timer that first fires after 10 seconds and then every 10 seconds.
		this.svcTimer = new Timer("BkService", true);
		svcTimer.schedule(tickTask, 10000L, 10000L);
		
		// load action handler objects
		actionHandlers.put("sys", new SysActionHandler(this, settingsStore));
		actionHandlers.put("network", new NetworkActionHandler(settingsStore));

		Log.d("BkService", "BkService created in " + (System.currentTimeMillis() - time) + "ms");
		super.onCreate();
	}
	
	public void onDestroy() {
		Log.d("BkService", "BkService destroying");
		
		unregisterReceiver(mediaReceiver);
		
        // Ticks are stopped before the components they drive are shut down.
        tickTask.cancel();
        
        svcTimer.cancel();
        svcTimer = null;
        Log.d("BkService", "SvcTimer killed.");
		
		scheduler.shutdown();
		
        dataConnMgr.close();
        dataConnMgr.connection.onStart();
        Log.d("DataConnectionMgr", "Data Connection mgr killed.");
		
        downloadMgr.shutdown();
		statMgr.shutdown();
		
		flowStatMgr.stop();
		Log.i("FlowStatMgr", "FlowStatMgr killed");
		
		// Unregisters every broadcast client, so later broadcasts reach no one.
		callbackList.kill();
		Log.d("BkService", "Callback list killed.");
		
		notifier.cancelAll();
		Log.d("BkService", "Status notify all canceled");
		
		clearLocks();
		super.onDestroy();
		Log.d("BkService", "BkService ended.");
	}
	
	public void onStart(Intent intent, int startId) {
		Log.d("BkService", "BkService start");
		
		// A null intent returns before the base method is called.
		if (null == intent) return;
		
		super.onStart(intent, startId);

		Bundle arg = intent.getExtras();
		if (arg != null) {
			// Start-intent extras are routed with tag -1 and a CallbackWatchdog as the completion
			// runnable.
			handleRequest(arg, new CallbackWatchdog(this), -1);
		}
	}
}
