/*
 * Runs the app's music downloads as an Android service. Queued items from a persistent
 * DownloadList start one at a time on a MusicExecutor with the service as their TaskListener,
 * while a separate single task runs on its own thread for a caller-supplied listener. Task
 * callbacks update each item's status and timestamp, keep an ongoing notification, hold a partial
 * wake lock, rename the finished .part file, scan it into the media store, add it to the recent
 * download playlist and then start the next queued item. After a download, items of type -100 send
 * a download record and .dcf files request DRM rights, whose replies RightsListener handles. Daily
 * alarms, call state, SD card and power-off broadcasts start, defer or stop the queue.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.drm.mobile1.DrmException;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.download.DownloadItem;
import com.welrerio.panguso.mobilemusic.download.DownloadList;
import com.welrerio.panguso.mobilemusic.download.DownloadTask;
import com.welrerio.panguso.mobilemusic.executor.MusicExecutor;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentException;
import com.welrerio.panguso.mobilemusic.persistent.Playlist;
import com.welrerio.panguso.mobilemusic.transportservice.MobileMusicTransportService;
import com.welrerio.panguso.mobilemusic.transportservice.Request;
import com.welrerio.panguso.mobilemusic.transportservice.RequestBuilder;
import com.welrerio.panguso.mobilemusic.transportservice.Response;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MediaScanner;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;
import com.ixdara.drmagent1.DrmAgent;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Item statuses as used here: 1 marks the running item, 2 and 3 are eligible to start, 4 is set on
 * stop, cancel, failure or lack of space, and 5 on completion; the bulk resets in onCreate,
 * startAlarmDownload and stopAlarmDownload all skip status 5.
 */
public class DownloadService extends Service implements TaskListener {
	public static final int DOWNLOAD_SERVICE_STATUS = 100;
	static final MyLogger logger = MyLogger.getLogger("DownloadService");
	public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";
	/**
	 * Return codes of startDownloadTask; startNextDownloadTask treats only ERR_CODE_NO_SPACE as a
	 * reason to go on to the next item.
	 */
	public static final int ERR_CODE_SUCCESS = 0;
	public static final int ERR_CODE_NO_SPACE = -1;
	public static final int ERR_CODE_NO_ITEM = -2;
	public static final int ERR_CODE_TASK_IS_RUNNING = -3;
	public static final int ERR_CODE_NO_GPRS = -4;
	public static final int ERR_CODE_WAITING_NETWORK_CHANGE = -5;
	/**
	 * An item id equal to this marks an item not yet stored, so the single-task paths add it to
	 * the list instead of updating it.
	 */
	public static final int NEW_ITEM_ID = -1;
	/**
	 * Written by PhoneListener on each call state change and polled by showDownloadPausedDialog
	 * and PausedDialogThread; being static, it is shared by every instance.
	 */
	public static boolean isCalling = false;
	/**
	 * Power off receiver
	 */
	private BroadcastReceiver mPowerOffReceiver = null;
	/**
	 * SD card receiver
	 */
	private BroadcastReceiver mUnmountReceiver = null;
	/**
	 * Telephone manager
	 */
	private TelephonyManager mTelManager = null;
	private PhoneListener mPhoneListener = null;
	/**
	 * Task started by startSingleDownloadTask on its own thread, reporting to the caller's
	 * listener rather than to this service; cleared by singleDownloadTaskComplete or
	 * stopSingleDownloadTask.
	 */
	private DownloadTask m_singleTask = null;
	/**
	 * Queued task currently on the executor; while it is non-null, startDownloadTask refuses to
	 * start another. Set on submit, taskStarted and taskProgress, and cleared on completion,
	 * failure, cancel or stop.
	 */
	private DownloadTask m_aliveTask = null;
	private MusicExecutor m_executor = null;
	/**
	 * Waiting download list
	 */
	DownloadList m_list = null;
	@SuppressWarnings("unchecked")
	private HashMap m_tempList = null;
	/**
	 * Extra listener that receives every queued-task callback before the service does its own
	 * bookkeeping.
	 */
	private TaskListener m_listener = null;
	DrmAgent m_drmAgent;

	private PersistentDao m_pDao = null;

	private final IBinder m_binder = new LocalBinder(this);

	/**
	 * Memo text of the last failed DRM rights reply, written by RightsListener.
	 */
	String m_errDes;

	MobileMusicTransportService m_ts;
	/**
	 * Set by the constructor and cleared in onDestroy; startService and stopService test it to
	 * tell whether the service is running.
	 */
	private static DownloadService m_instance = null;

	/**
	 * Download items which are still waiting
	 */
	ArrayList waitingItemList = new ArrayList();

	/**
	 * Handles message 31 and EVENT_DATA_STATE_TIMEOUT on the looper of the thread that runs
	 * onCreate.
	 */
	MsgHandler m_msgHanlder;

	private static final int EVENT_DATA_STATE_CHANGED = 1;
	private static final int EVENT_DATA_STATE_TIMEOUT = 2;

	RightsListener rightsListener;

	/**
	 * Partial wake lock created in onCreate; acquired when a queued task starts or a single task
	 * begins, and released, only if held, in the completion, failure, cancel and stop paths.
	 */
	private PowerManager.WakeLock mWakeLock;

	public DownloadService() {
		m_instance = this;
	}

	/**
	 * Finds the playlist named recent download and the media row whose url equals the item's file
	 * name, then adds that song id to the playlist. When either lookup fails, or the url matches
	 * other than exactly one row, it only logs.
	 */
	private void addItemToRecentDownloadList(DownloadItem item) {
		logger.v("addItemToRecentDownloadList() ---> Enter");
		Playlist recentDlPlaylist = m_pDao.queryPlaylist("recent download");
		String itemUrl = item.getFileName();
		Cursor musicCursor = m_pDao.getSongByUrl(itemUrl);
		//Receive query error
		if (musicCursor == null || musicCursor.getCount() != 1 || recentDlPlaylist == null) {
			logger.e("Get song id from database error!");
		} else {
			musicCursor.moveToFirst();
			long songId = musicCursor.getLong(musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
			logger.d("SongId is: " + songId + " playlistId is: " + recentDlPlaylist.getId());
			long[] songIds = new long[1];
			songIds[0] = songId;
			m_pDao.addSongsToPlaylist(recentDlPlaylist.getId(), songIds);
		}
		logger.v("addItemToRecentDownloadList() ---> Exit");
	}

	/**
	 * Called by the power-off and SD card receivers: fails every unfinished queued item and stops
	 * the queued task, tells the single task's listener it failed with an IOException, then
	 * cancels the single task. The listener is told before stopSingleDownloadTask because that
	 * call clears m_singleTask.
	 */
	@SuppressWarnings("unused")
	final void onPowerDownOrSDEject() {
		logger.v("onPowerDownOrSDEject() ---> Enter");
		stopAlarmDownload();
		if (null != m_singleTask) {
			TaskListener listener = m_singleTask.getListener();
			if (null != listener)
				listener.taskFailed(m_singleTask, new IOException());
		}
		stopSingleDownloadTask();
		logger.v("onPowerDownOrSDEject() ---> Exit");
	}

	/**
	 * Register receiver for SD card events
	 */
	private void registerExternalStorageListener() {
		logger.v("registerExternalStorageListener() ---> Enter");
		if (mUnmountReceiver == null) {
			mUnmountReceiver = new ExternalStorageReceiver(this);
			// Media broadcasts carry a file: URI, so the filter needs the file scheme or none of
			// these actions would match.
			IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
			iFilter.addAction("android.intent.action.MEDIA_KILL_ALL");
			iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			iFilter.addDataScheme("file");
			registerReceiver(mUnmountReceiver, iFilter);
		}
		logger.v("registerExternalStorageListener() ---> Exit");
	}
	
	private void registerMMExitReceiver() {
		IntentFilter iFilter = new IntentFilter();
	}

	private void registerPowerOffListener() {
		logger.v("registerPowerOffListener() ---> Enter");
		if (mPowerOffReceiver == null) {
			mPowerOffReceiver = new PowerOffReceiver(this);
			// Registered once, while the receiver field is still null; onDestroy unregisters it.
			IntentFilter iFilter = new IntentFilter("oms.action.POWERDOWN");
			registerReceiver(mPowerOffReceiver, iFilter);
		}
		logger.v("registerPowerOffListener() ---> Exit");
	}

	/**
	 * Starts the first item with status 2 or 3 in list order, unless some item is already running
	 * (status 1). Each candidate is marked running and saved before startDownloadTask; on
	 * ERR_CODE_NO_SPACE the paused dialog message is posted, the item, now status 4, is saved and
	 * the next candidate is tried. Any other result sorts the list and ends the scan. Example:
	 * statuses [5, 4, 2, 3] with no space for the third item lead to a start attempt on the
	 * fourth.
	 */
	final void startNextDownloadTask() {
		// Only one task runs at a time
		for (DownloadItem downloadItem : ((ArrayList<DownloadItem>) m_list.getList())) {
			if (downloadItem.getStatus() == 1) {
				return;
			}
		}

		for (DownloadItem downloadItem : ((ArrayList<DownloadItem>) m_list.getList())) {
			int status = downloadItem.getStatus();
			if (status == 2 || status == 3) {
				downloadItem.setStatus(1);
				long curTime = (new Date()).getTime();
				downloadItem.setTimeStep(curTime);
				try {
					m_list.updateItem(downloadItem);
				} catch (PersistentException e) {
					e.printStackTrace();
				}
			} else if (status == 1) {
				return;
			} else {
				continue;
			}

			int retCode = startDownloadTask(downloadItem.getItemId());
			if (retCode == ERR_CODE_NO_SPACE) {
				m_msgHanlder.sendEmptyMessage(31);

				try {
					m_list.updateItem(downloadItem);
				} catch (PersistentException e) {
					e.printStackTrace();
				}
				continue;
			} else
				m_list.sortList();
			return;
		}
	}

	/**
	 * Start this service
	 * 
	 * @param context
	 */
	public static void startService(Context context) {
		logger.v("startService() ---> Enter");
		// The start intent is sent only when no instance exists, so repeated calls do not resend
		// it.
		if (m_instance == null) {
			context.startService(new Intent(context, DownloadService.class));
			logger.v("startService() ---> Exit");
		}
	}

	/**
	 * Stop service
	 */
	public static void stopService() {
		logger.v("stopService() ---> Enter");
		if (m_instance != null) {
			NotificationManager nManager = (NotificationManager) m_instance
					.getSystemService(NOTIFICATION_SERVICE);
			// The ongoing download notification is removed here because onDestroy does not cancel
			// it.
			nManager.cancel(DOWNLOAD_SERVICE_STATUS);
			m_instance.stopSelf();
			logger.v("stopService() ---> Exit");
		}
	}

	/**
	 * Rebuilds the same broadcast PendingIntents as setDownloadAlarm, with the same receiver
	 * classes, request code 0 and flags, so they match the registered alarms and AlarmManager
	 * cancels both the daily start and the daily stop alarm.
	 */
	public void cancelDownloadAlarm() {
		logger.v("cancelDownloadAlarm() ---> Enter");
		Intent mStartIntent = new Intent(this, DownloadStartAlarm.class);
		Intent mStopIntent = new Intent(this, DownloadStopAlarm.class);
		PendingIntent mStartSender = PendingIntent.getBroadcast(this, 0, mStartIntent, PendingIntent.FLAG_IMMUTABLE);
		PendingIntent mStopSender = PendingIntent.getBroadcast(this, 0, mStopIntent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(mStartSender);
		am.cancel(mStopSender);
		logger.v("cancelDownloadAlarm() ---> Enter");
	}

	public DownloadTask getAliveTask() {
		return m_aliveTask;
	}

	public DownloadList getDownloadList() {
		return m_list;
	}

	/**
	 * Sends a rights request for a finished item and returns without waiting; the reply goes to
	 * RightsListener. The body is the DRM agent's rights request for the file, URL-encoded as
	 * UTF-8, only when the name ends in .dcf, and an empty string otherwise. The random key comes
	 * from the getMDN value, the content id and the same 14-digit yyyyMMddHHmmss timestamp sent in
	 * the timestep header.
	 */
	public void getDrmRights(DownloadItem item) {
		logger.v("getDrmRights() ---> Enter");
		String roReq = "";
		// Listener and timeout are set before each request so the reply reaches rightsListener and
		// the request times out after 30 seconds.
		m_ts.setListener(rightsListener);
		m_ts.setTimeOut(30000);
		String mdnStr = InitServiceInfo.getMDN();
		long currentTime = System.currentTimeMillis();
		String mode = InitServiceInfo.getMode();
		String contentId = item.getContentId();
		String groupCode = item.getGroupCode();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStep = sdf.format(currentTime);
		String randKey = InitServiceInfo.getRandKey(mdnStr, contentId, timeStep);

		String fileName = item.getFileName();
		if (fileName.endsWith(".dcf")) {
			logger.d("Get dcf rights.");
			File file = new File(fileName);
			roReq = m_drmAgent.getRoReq(file);
			try {
				roReq = URLEncoder.encode(roReq,"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Request req = RequestBuilder.build(
				Request.RequestType.REQ_TYPE_GET_DRM_RIGHTS, Request.DrmReqType.DRM_REQ_TYPE_FIRST);
		req.addHeader("mdn", mdnStr);
		req.addHeader("mode", mode);
		req.addHeader("randkey", randKey);
		req.addHeader("Content-Type", "application/octet-stream");
		req.addHeader("timestep", timeStep);
		req.addParameter("pid", String.valueOf(item.getType()));
		req.addParameter("contentid", contentId);
		req.addParameter("groupcode", groupCode);
		req.addParameter("ua", InitServiceInfo.getUserAgent());
		req.addParameter("size", String.valueOf(item.getFileSize()));
		req.setEntity(roReq);
		m_ts.sendRequest(req);
		
		// The file-to-content-id record is stored right after sending, whatever the reply turns
		// out to be.
		m_pDao.createDcfInfo(item.getFileName(), item.getContentId());
		logger.d("Store contentId: " + item.getContentId());
		logger.v("getDrmRights() ---> Exit");
	}

	public DownloadTask getSingleDownloadTask() {
		return m_singleTask;
	}

	public boolean isDownloading() {
		return (m_singleTask != null || m_aliveTask != null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return m_binder;
	}

	@Override
	public void onCreate() {
		logger.v("onCreate() ---> Enter");
		super.onCreate();
		mPhoneListener = new PhoneListener(this);
		mTelManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mTelManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		m_list = DownloadList.getInstance(DownloadService.this);
		m_executor = new MusicExecutor();
		m_drmAgent = new DrmAgent();
		m_pDao = MusicDao.getInstance(this);
		m_msgHanlder = new MsgHandler(this);

		registerExternalStorageListener();
		registerPowerOffListener();
		registerMMExitReceiver();

		rightsListener = new RightsListener(this);

		try {
			m_ts = MobileMusicTransportService.getInstance(this);
			m_ts.setListener(rightsListener);
			m_ts.setTimeOut(30000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nManager.cancel(DOWNLOAD_SERVICE_STATUS);
		/**
		 * Clear status that datarunning, getdataerror and waiting
		 */
		for (DownloadItem item : (ArrayList<DownloadItem>) m_list.getList()) {
			if (item.getStatus() != 5)
				item.setStatus(4);
		}
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
	    // A partial wake lock keeps the CPU running while the screen is off; it is tagged
	    // MobileMusic.
	    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobileMusic");
		logger.v("onCreate() ---> Exit");
	}

	@Override
	public void onDestroy() {
		logger.v("onDestroy() ---> Enter");
		stopSingleDownloadTask();
		stopAlarmDownload();
		if (mUnmountReceiver != null) {
			unregisterReceiver(mUnmountReceiver);
			mUnmountReceiver = null;
		}
		if (mPowerOffReceiver != null) {
			unregisterReceiver(mPowerOffReceiver);
			mPowerOffReceiver = null;
		}
		m_instance = null;
		logger.v("onDestroy() ---> Exit");
	}

	/**
	 * Reports a finished download of an item of type -100 to the server, with the same mdn, mode,
	 * randkey and timestep headers as the rights request plus the item's attach id and a fixed
	 * service id of 85. RightsListener only dumps the reply, since it acts on rights replies
	 * alone.
	 */
	public void sendRingtongDownloadRecord(DownloadItem item) {
		logger.v("sendRingtongDownloadRecord() ---> Enter");
		m_ts.setListener(rightsListener);
		m_ts.setTimeOut(30000);

		Request req = RequestBuilder.build(
				Request.RequestType.REQ_TYPE_USER_OP);
		String pid = InitServiceInfo.getMDN();
		String contentId = item.getContentId();
		long currentTime = System.currentTimeMillis();
		String mode = InitServiceInfo.getMode();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStep = sdf.format(currentTime);
		String randKey = InitServiceInfo.getRandKey(pid, contentId, timeStep);

		req.addHeader("timestep", timeStep);
		req.addParameter("contentid", contentId);
		req.addParameter("groupcode", item.getGroupCode());
		req.addHeader("mdn", pid);
		req.addHeader("mode", mode);
		req.addParameter("size", String.valueOf(item.getFileSize()));
		req.addParameter("ua", InitServiceInfo.getUserAgent());
		req.addHeader("randkey", randKey);

		req.addParameter("attachid", item.getAttachId());
		req.addParameter("serviceid", "85");

		m_ts.sendRequest(req);

		logger.v("sendRingtongDownloadRecord() ---> Exit");
	}

	/**
	 * Set download alarm
	 * 
	 * @param start
	 *            start download time "HH:mm"
	 * @param stop
	 *            end download time "HH:mm"
	 */
	public void setDownloadAlarm(String start, String stop) {
		logger.v("setDownloadAlarm() ---> Enter");

		Intent mStartIntent = new Intent(this, DownloadStartAlarm.class);
		Intent mStopIntent = new Intent(this, DownloadStopAlarm.class);
		PendingIntent mStartSender = PendingIntent.getBroadcast(this, 0, mStartIntent, PendingIntent.FLAG_IMMUTABLE);
		PendingIntent mStopSender = PendingIntent.getBroadcast(this, 0, mStopIntent, PendingIntent.FLAG_IMMUTABLE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
		String temp = sdf.format(new Date());
		String startTemp = temp + ":" + start;
		String stopTemp = temp + ":" + stop;
		sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
		Date startDate = null, stopDate = null;
		// A malformed time leaves its date null, and Calendar.setTime below then throws
		// NullPointerException.
		try {
			startDate = sdf.parse(startTemp);
			stopDate = sdf.parse(stopTemp);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		long startTime = calendar.getTimeInMillis();
		calendar.setTime(stopDate);
		long stopTime = calendar.getTimeInMillis();
		// 当前时间大于设置的开始时间和结束时间
		if (startTime < System.currentTimeMillis()
				&& stopTime < System.currentTimeMillis() && (stopTime != startTime)) {
			startTime += 86400000;
			stopTime += 86400000;
		}
		if (stopTime < startTime)
			stopTime += 86400000;
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Repeats every 24 hours from the first trigger; RTC_WAKEUP wakes the device for it.
		am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, 1000 * 60 * 60 * 24, mStartSender);
		// if start=stop,but download is automatically
		if (stopTime != startTime)
			am.setRepeating(AlarmManager.RTC_WAKEUP, stopTime, 1000 * 60 * 60 * 24, mStopSender);

		logger.v("setDownloadAlarm() ---> Exit");
	}

	/**
	 * Only one external listener is kept: a new call replaces the previous one, and null removes
	 * it.
	 */
	public void setListener(TaskListener listener) {
		m_listener = listener;
	}

	/**
	 * Redirects the callbacks of the current single task; does nothing when none is set.
	 */
	public void setSingleDownloadTaskListener(TaskListener listener) {
		if (m_singleTask != null)
			m_singleTask.setListener(listener);
	}

	/**
	 * Show download paused dialog
	 */
	public void showDownloadPausedDialog() {
		if (isCalling) {
			Thread thread = new PausedDialogThread(this);
			thread.start();
		} else {
			Intent intent = new Intent(this, ShowDialogActivity.class);
			intent.putExtra("DIALOG_TYPE", "DOWNLOAD_PAUSED");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	/**
	 * Finishes the single task the way taskCompleted finishes a queued one: status 5, storing the
	 * item (added when its id is NEW_ITEM_ID), the .part rename, media scan, song id lookup,
	 * recent download playlist, then the download record or the rights request. Unlike
	 * taskCompleted it shows no ringtone dialog and starts no queued task. m_singleTask is cleared
	 * in finally, so it is released even if saving fails.
	 */
	public void singleDownloadTaskComplete() {
		logger.v("singleDownloadTaskComplete() ---> Enter");
		if (mWakeLock.isHeld()){
			logger.d("Release wake lock");
			mWakeLock.release();
		}
		if (m_singleTask != null) {
			DownloadItem downItem = m_singleTask.getDownloadItem();
			downItem.setStatus(5);
			long curTime = (new Date()).getTime();
			downItem.setTimeStep(curTime);

			try {
				if (NEW_ITEM_ID == downItem.getItemId())
					m_list.addItem(downItem);
				else
					m_list.updateItem(downItem);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				m_singleTask = null;
			}
			String fileName = downItem.getFileName();

			String oldName = fileName + ".part";
			File file = new File(oldName);

			// The finished data lies at the name plus .part; renaming it first lets the media scan
			// and the url lookup below find the file under its final path.
			file.renameTo(new File(fileName));

			MediaScanner ms = new MediaScanner(this);
			ms.scanSingleFile(fileName, "external", null);
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}
			// The song id is taken only when exactly one media row has this url; otherwise
			// m_songid keeps its previous value.
			Cursor musicCursor = m_pDao.getSongByUrl(fileName);
			if (musicCursor == null || (musicCursor.getCount() != 1)) {
				logger.e("Get song id from database error!");
			} else {
				musicCursor.moveToFirst();
				long songId = musicCursor.getLong(musicCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				downItem.m_songid = songId;
			}

			try {
				m_list.updateItem(downItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
			addItemToRecentDownloadList(downItem);
			// Items of type -100 take the download-record path; other items request rights only
			// when their file ends in .dcf.
			if (downItem.getType() == -100) {
				sendRingtongDownloadRecord(downItem);
			} else {
				if (downItem.getFileName().endsWith(".dcf")) {
					getDrmRights(downItem);
				}
			}
			logger.v("singleDownloadTaskComplete() ---> Exit");
		}
	}

	/**
	 * Start to download~
	 */
	public void startAlarmDownload() {
		logger.v("startAlarmDownload() ---> Enter");
		if (!m_list.getList().isEmpty()) {

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
				logger.d("SD card removed!");
				Toast.makeText(this, R.string.no_space, Toast.LENGTH_SHORT).show();
			} else {
				for (DownloadItem downItem : ((ArrayList<DownloadItem>) m_list.getList())) {
					if ((downItem.getStatus() != 1)
							&& (downItem.getStatus() != 5)) {
						downItem.setStatus(2);

						try {
							m_list.updateItem(downItem);
						} catch (PersistentException e) {
							e.printStackTrace();
						}
					}
				}
				m_list.sortList();
				startNextDownloadTask();
				logger.v("startAlarmDownload() ---> Exit");
			}
		}
	}

	/**
	 * An id that the list cannot resolve yields null, which the overload reports as
	 * ERR_CODE_NO_ITEM.
	 */
	public int startDownloadTask(long itemId) {
		return startDownloadTask(m_list.getItemById(itemId));
	}

	/**
	 * Checks storage, then submits a DownloadTask with this service as its listener and records it
	 * as m_aliveTask. Free space is measured on the SD card slot when the file name begins with
	 * MobileMusicMusicInfoActivity.SDCARD, ignoring case, and on the local slot otherwise. A
	 * removed card or free space of zero or less sets the item to status 4 without saving it and
	 * returns ERR_CODE_NO_SPACE; an existing alive task returns ERR_CODE_TASK_IS_RUNNING.
	 */
	public int startDownloadTask(DownloadItem item) {
		logger.v("startDownloadTask() ---> Enter");
		long size = 0;
		String slotName = "";
		if (item == null)
			return ERR_CODE_NO_ITEM;
		if (item.getFileName().regionMatches(true, 0, MobileMusicMusicInfoActivity.SDCARD, 0,
				MobileMusicMusicInfoActivity.SDCARD.length())) {
			slotName = MobileMusicMusicInfoActivity.SDCARD;
		} else {
			slotName = MobileMusicMusicInfoActivity.LOCAL;
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
			logger.d("SD card removed!");
			item.setStatus(4);
			return ERR_CODE_NO_SPACE;
		}

		size = MusicUtils.getFreeSpace(slotName);
		
		logger.v("Free space size is: " + String.valueOf(size) + "bytes");

		if (size <= 0) {
			item.setStatus(4);
			try {
				Toast.makeText(DownloadService.this, R.string.no_space, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ERR_CODE_NO_SPACE;
		} else {
			if (m_aliveTask != null)
				return ERR_CODE_TASK_IS_RUNNING;

			logger.e("submit task to executor");
			if (m_aliveTask != null)
				return ERR_CODE_TASK_IS_RUNNING;
			DownloadTask task = new DownloadTask(item, this);
			// Recorded before submission, so a second call made before taskStarted already sees a
			// running task.
			m_aliveTask = task;
			m_executor.submit(task);
			logger.v("startDownloadTask() ---> Exit");
			return ERR_CODE_SUCCESS;

		}
	}

	/**
	 * Runs an item outside the queue on a new thread, with its callbacks going to the caller's
	 * listener. The wake lock taken here is therefore released by singleDownloadTaskComplete or
	 * stopSingleDownloadTask rather than by this service's task callbacks.
	 */
	public void startSingleDownloadTask(DownloadItem item, TaskListener listener) {
		logger.v("startSingleDownloadTask() ---> Enter");
		logger.d("Acquire wake lock");
		mWakeLock.acquire();
		m_singleTask = new DownloadTask(item, listener);
		Thread downThread = new Thread(m_singleTask);
		downThread.start();
		logger.v("startSingleDownloadTask() ---> Exit");
	}

	/**
	 * Moves every incomplete item to status 4 before stopping the queue, so the
	 * startNextDownloadTask run inside stopDownloadTask finds no item with status 2 or 3 to start.
	 */
	public void stopAlarmDownload() {
		logger.v("stopAlarmDownload() ---> Enter");
		for (DownloadItem downItem : ((ArrayList<DownloadItem>) m_list.getList())) {
			if (downItem.getStatus() != 5) {
				downItem.setStatus(4);
			}
		}
		stopDownloadTask();
		logger.v("stopAlarmDownload() ---> Exit");
	}

	/**
	 * With a queued task alive, it detaches the task's listeners, cancels it, clears m_aliveTask
	 * and calls taskCancelled directly, so the item is set to 4 and saved and the next candidate
	 * is tried. Without one, it fails and saves every item in waitingItemList, drops the pending
	 * timeout message and tries the next candidate. Returns cancelTask's result, or false when no
	 * task was alive.
	 */
	public boolean stopDownloadTask() {
		logger.v("stopDownloadTask() ---> Enter");
		boolean cancelStatus = false;
		if (m_aliveTask != null) {
			logger.d("Alive task is not null, cancel it!");
			m_aliveTask.setListener(null);
			m_aliveTask.setDownloadListener(null);
			cancelStatus = m_aliveTask.cancelTask();
			DownloadTask task = m_aliveTask;
			m_aliveTask = null;
			taskCancelled(task, null);
		}else {
			synchronized (waitingItemList) {
				//set status from running to error
				for (DownloadItem item : (ArrayList<DownloadItem>)waitingItemList) {
					item.setStatus(4);
					try {
						m_list.updateItem(item);		
					} catch (PersistentException e) {
						e.printStackTrace();
					} 
				}
				waitingItemList.clear();
				m_msgHanlder.removeMessages(EVENT_DATA_STATE_TIMEOUT);
			}
			startNextDownloadTask();
			cancelStatus = false;
		}
		logger.v("stopDownloadTask() ---> Exit");
		return cancelStatus;
	}

	/**
	 * Releases the wake lock even when no single task exists, then cancels the task and stores its
	 * item with status 4 and a fresh timestamp, adding it when its id is NEW_ITEM_ID. Synchronized
	 * on the service; m_singleTask is cleared in finally even if saving fails.
	 */
	public synchronized void stopSingleDownloadTask() {
		logger.v("stopSingleDownloadTask() ---> Enter");
		if (mWakeLock.isHeld()){
			logger.d("Release wake lock");
			mWakeLock.release();
		}
		if (m_singleTask != null) {
			m_singleTask.cancelTask();
			DownloadItem downItem = m_singleTask.getDownloadItem();
			downItem.setStatus(4);
			long curTime = (new Date()).getTime();
			downItem.setTimeStep(curTime);
			try {
				if (NEW_ITEM_ID == downItem.getItemId())
					m_list.addItem(downItem);
				else
					m_list.updateItem(downItem);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				m_singleTask = null;
			}

		}
		logger.v("stopSingleDownloadTask() ---> Exit");
	}

	@Override
	public void taskCancelled(Task task, Object param) {
		logger.v("Download file taskCancelled() ---> Enter");
		if (mWakeLock.isHeld()){
			logger.d("Release wake lock");
			mWakeLock.release();
		}
		if (m_listener != null) {
			m_listener.taskCancelled(task, param);
		}
		DownloadTask dlTask = (DownloadTask) task;
		DownloadItem item = dlTask.getDownloadItem();
		item.setStatus(4);
		long curTime = (new Date()).getTime();
		item.setTimeStep(curTime);
		try {
			m_list.updateItem(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_list.sortList();
		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nManager.cancel(DOWNLOAD_SERVICE_STATUS);
		m_aliveTask = null;
		startNextDownloadTask();
		logger.v("Download file taskCancelled() ---> Exit");

	}

	/**
	 * Finishes a queued download: status 5, the .part rename, media scan, song id lookup and
	 * recent download playlist, with the item saved along the way. The next queued item then
	 * starts before the post-download request. Items of type -100 also get a set-ringtone dialog
	 * with the file path, and .dcf files get a rights request.
	 */
	@Override
	public void taskCompleted(Task task, Object param) throws DrmException {
		logger.v("Download file taskCompleted() ---> Enter");
		if (mWakeLock.isHeld()){
			logger.d("Release wake lock");
			mWakeLock.release();
		}
		// Cleared first, so the startNextDownloadTask call further down can submit the next item
		// instead of getting ERR_CODE_TASK_IS_RUNNING.
		m_aliveTask = null;
		if (m_listener != null) {
			m_listener.taskCompleted(task, param);
		}

		DownloadTask dlTask = (DownloadTask) task;
		DownloadItem downItem = dlTask.getDownloadItem();
		downItem.setStatus(5);
		long curTime = (new Date()).getTime();
		downItem.setTimeStep(curTime);

		try {
			m_list.updateItem(downItem);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String fileName = downItem.getFileName();
		String oldName = fileName + ".part";
		File file = new File(oldName);

		file.renameTo(new File(fileName));

		MediaScanner ms = new MediaScanner(this);
		ms.scanSingleFile(fileName, "external", null);

		try {
			Thread.sleep(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Cursor musicCursor = m_pDao.getSongByUrl(fileName);
		if (musicCursor == null || (musicCursor.getCount() != 1)) {
			logger.e("Get song id from database error!");
		} else {
			musicCursor.moveToFirst();
			long songId = musicCursor.getLong(musicCursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
			downItem.m_songid = songId;
		}

		try {
			m_list.updateItem(downItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		addItemToRecentDownloadList(downItem);
		

		m_list.sortList();

		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nManager.cancel(DOWNLOAD_SERVICE_STATUS);

		startNextDownloadTask();
		if (downItem.getType() == -100) {
			sendRingtongDownloadRecord(downItem);
			Intent intent = new Intent(this, ShowDialogActivity.class);
			intent.putExtra("DIALOG_TYPE", "SET_RINGTONE");
			intent.putExtra("FILE_URL", downItem.getFileName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			if (downItem.getFileName().endsWith(".dcf")) {
				getDrmRights(downItem);
			}
		}

		logger.v("Download file taskCompleted() ---> Exit");
	}

	@Override
	public void taskFailed(Task task, Throwable err) {
		logger.v("Download file taskFailed() ---> Enter");
		if (mWakeLock.isHeld()){
			logger.d("Release wake lock");
			mWakeLock.release();
		}
		err.printStackTrace();
		m_aliveTask = null;
		if (m_listener != null) {
			m_listener.taskFailed(task, err);
		}
		// The message is obtained before removeMessages, which only affects messages already
		// queued, so earlier pending 31 messages are dropped and this one still gets sent.
		Message msg = m_msgHanlder.obtainMessage(31);
		m_msgHanlder.removeMessages(31);
		m_msgHanlder.sendMessage(msg);

		DownloadTask dlTask = (DownloadTask) task;
		DownloadItem item = dlTask.getDownloadItem();
		item.setStatus(4);
		long curTime = (new Date()).getTime();
		item.setTimeStep(curTime);
		try {
			m_list.updateItem(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_list.sortList();

		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nManager.cancel(DOWNLOAD_SERVICE_STATUS);
		startNextDownloadTask();
		logger.v("Download file taskFailed() ---> Exit");

	}

	@Override
	public void taskProgress(Task task, long compeSize, long totalSize) {
		logger.v("Download file taskProgress() ---> Enter");
		m_aliveTask = (DownloadTask) task;
		if (m_listener != null) {
			m_listener.taskProgress(task, compeSize, totalSize);
		}
		DownloadTask dlTask = (DownloadTask) task;
		DownloadItem item = dlTask.getDownloadItem();
		item.setStatus(1);
		long curTime = (new Date()).getTime();
		item.setTimeStep(curTime);
		try {

			m_list.updateItem(item);
		} catch (Exception e) {
			e.printStackTrace();
		}

		logger.v("Download file taskProgress() ---> Exit");
	}

	@Override
	public void taskStarted(Task task) {
		logger.v("Download file taskStarted() ---> Enter");
		logger.d("Acquire wake lock");
		mWakeLock.acquire();
		m_aliveTask = (DownloadTask) task;
		if (m_listener != null) {
			m_listener.taskStarted(task);
		}
		DownloadTask dlTask = (DownloadTask) task;
		DownloadItem item = dlTask.getDownloadItem();
		item.setStatus(1);
		long curTime = (new Date()).getTime();
		item.setTimeStep(curTime);
		try {

			m_list.updateItem(item);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_view);
		contentView.setImageViewResource(R.id.icon, R.drawable.cmcc_list_music_download);
		contentView.setTextViewText(R.id.text, item.getShowName());

		Intent ii = new Intent(this, DownloadTabHostActivity.class);
		ii.putExtra("oms.mmarket.mobilemusic.completeRunninglist.launchType",
				"oms.mmarket.mobilemusic.completeRunninglist.normal");
		// CLEAR_TOP reuses an existing DownloadTabHostActivity in the task and closes the
		// activities above it instead of stacking a new copy.
		ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Notification notification = new Notification();
		notification.contentView = contentView;
		// FLAG_ONGOING_EVENT keeps the user from dismissing the notification while the download
		// runs.
		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.cmcc_list_music_download;
		PendingIntent contentIntent;
		contentIntent = PendingIntent.getActivity(this, 0, ii, PendingIntent.FLAG_IMMUTABLE);

		notification.contentIntent = contentIntent;
		nManager.notify(DOWNLOAD_SERVICE_STATUS, notification);

		logger.v("Download file taskStarted() ---> Exit");

	}


	/**
	 * Gives bound activities the service itself.
	 */
	public static class LocalBinder extends Binder {
		private final DownloadService service;

		LocalBinder(DownloadService service) {
			this.service = service;
		}

		public DownloadService getService() {
			return service;
		}
	}

	/**
	 * Keeps isCalling true while a call rings or is active.
	 */
	static class PhoneListener extends PhoneStateListener {
		final DownloadService service;

		PhoneListener(DownloadService service) {
			this.service = service;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and off-hook both count as calling; only idle clears the flag.
			isCalling = (state != TelephonyManager.CALL_STATE_IDLE);
		}
	}

	/**
	 * 31: a download stopped (failed or no space), so the paused dialog is shown.
	 * EVENT_DATA_STATE_TIMEOUT: the items waiting for the data connection fail (status 4).
	 */
	static class MsgHandler extends Handler {
		final DownloadService service;

		MsgHandler(DownloadService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 31:
				service.showDownloadPausedDialog();
				break;
			case EVENT_DATA_STATE_TIMEOUT:
				// Locked on the same list that stopDownloadTask uses when it fails and clears
				// these items.
				synchronized (service.waitingItemList) {
					for (DownloadItem item : (ArrayList<DownloadItem>) service.waitingItemList) {
						item.setStatus(4);
						try {
							service.m_list.updateItem(item);
						} catch (PersistentException e) {
							e.printStackTrace();
						}
					}
					service.waitingItemList.clear();
				}
				break;
			}
		}
	}

	/**
	 * Replies to the rights request sent after a DCF download and to the ringtone download record.
	 * A rights reply with retcode "0" carries the rights object, which goes to the DRM store;
	 * otherwise its memo is kept in m_errDes.
	 */
	static class RightsListener implements TaskListener {
		final DownloadService service;

		RightsListener(DownloadService service) {
			this.service = service;
		}

		public void taskCancelled(Task task, Object obj) {
		}

		public void taskCompleted(Task task, Object obj) throws DrmException {
			Response response = (Response) obj;
			if (response == null) return;
			response.dump();
			// Only rights replies are acted on; any other reply is just dumped.
			if (response.getRequest_type() == Request.RequestType.REQ_TYPE_GET_DRM_RIGHTS) {
				String retcode = response.getValueByTag("retcode");
				if (retcode != null && retcode.equals("0")) {
					// The reply body goes to the DRM agent; a DrmException from it propagates to
					// the caller of taskCompleted.
					service.m_drmAgent.setRoRes(response.getContent());
				} else {
					service.m_errDes = response.getValueByTag("memo");
					logger.e("Get DRM rights fail: " + service.m_errDes);
				}
			}
		}

		public void taskFailed(Task task, Throwable t) {
			logger.e("Rights or record request fail", t);
		}

		public void taskProgress(Task task, long progress, long total) {
		}

		public void taskStarted(Task task) {
		}
	}

	/**
	 * Waits until the call ends, then shows the download paused dialog.
	 */
	static class PausedDialogThread extends Thread {
		final DownloadService service;

		PausedDialogThread(DownloadService service) {
			this.service = service;
		}

		@Override
		public void run() {
			// Polls once a second; an interrupt ends the thread without showing the dialog.
			while (isCalling) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
			Intent intent = new Intent(service, ShowDialogActivity.class);
			intent.putExtra("DIALOG_TYPE", "DOWNLOAD_PAUSED");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
		}
	}

	/**
	 * Passes the power-down broadcast registered in registerPowerOffListener on to
	 * onPowerDownOrSDEject.
	 */
	static class PowerOffReceiver extends BroadcastReceiver {
		final DownloadService service;

		PowerOffReceiver(DownloadService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			service.onPowerDownOrSDEject();
		}
	}

	/**
	 * Stops the downloads when the SD card goes away; a mounted card needs nothing.
	 */
	static class ExternalStorageReceiver extends BroadcastReceiver {
		final DownloadService service;

		ExternalStorageReceiver(DownloadService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Eject and the kill-all action stop the downloads; only ACTION_MEDIA_MOUNTED is
			// ignored.
			if (!Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
				service.onPowerDownOrSDEject();
			}
		}
	}
}
