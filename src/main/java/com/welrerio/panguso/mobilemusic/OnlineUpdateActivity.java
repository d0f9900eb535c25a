/*
 * Offers a client update from the options menu and installs it once downloaded. When the update
 * code is not "1", a confirmation dialog starts a DownloadTask on a new thread, which fetches the
 * update URL into Store_Client_DIR under the URL's last path segment. The task reports to
 * DownloadListener on that worker thread, and the listener turns each callback into a Message for
 * MsgHandler, so the progress dialog is shown, updated and dismissed on the handler's thread. On
 * success the ".part" file is renamed and an install dialog opens the file with an ACTION_VIEW
 * intent. onSubCreate must run before any download, since it builds the handler, listener and
 * dialog that the callbacks rely on.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.download.DownloadItem;
import com.welrerio.panguso.mobilemusic.download.DownloadTask;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;
import java.util.Date;

import unnamed.ActivityRegistry;

/**
 * check the latest client version update, download and install the new client
 */
public class OnlineUpdateActivity extends AbstractMusicActivity {
	/**
	 * Created in onSubCreate; every listener callback posts through it, so it must exist before a
	 * task starts.
	 */
	protected MsgHandler m_msgHanlder;
	/**
	 * The running download, or null when none; the listener clears it on completion, failure and
	 * cancellation, and the dialog's cancel button and onSubDestroy cancel it.
	 */
	DownloadTask mCurrentTask = null;
	/**
	 * Built once in onSubCreate around a horizontal progress layout and reused for every download.
	 */
	AlertDialog mDownloadDialog = null;
	DownloadListener m_downloadListener = null;
	private ProgressBar m_progress = null;
	/**
	 * Set by taskStarted on the worker thread; setDownloadDialog measures elapsed time from it.
	 */
	long m_startDownloadTime = 0;
	
	static final MyLogger logger = MyLogger.getLogger("OnlineUpdateActivity");
	private static final int MENU_ITEM_UPDATE = 0;
	private TextView mVersionInfo = null;
	private TextView m_text1View = null;
	private TextView m_text2View = null;

	/**
	 * Rebuilds the same local path the download wrote to and asks the system to open it with the
	 * type set on the intent. For example, a URL ending "/client.apk" gives Store_Client_DIR +
	 * "client.apk".
	 */
	final void enterRecoverMode(){
		logger.v("enterRecoverMode() ---> Enter");
		String downloadUrl = InitServiceInfo.getUpdateUrl();
		// With no slash, lastIndexOf gives -1, so substring(0) keeps the whole URL as the file
		// name.
		int pos = downloadUrl.lastIndexOf("/");
		String local = downloadUrl.substring(pos + 1);
		
		String filename = InitServiceInfo.Store_Client_DIR + local;
		logger.d("UPK is at: " + filename);
		Uri uri = Uri.fromFile(new File(filename));
		Intent intent= new Intent(Intent.ACTION_VIEW, uri);
		// setDataAndType sets the uri again together with the type, because setType alone would
		// clear the data given to the constructor.
		intent.setDataAndType(uri, "application/vnd.oms.package-archive");
		startActivity(intent);
		logger.v("enterRecoverMode() ---> Exit");
	}
	private void onUpdateMenuClick() {
		logger.v("onUpdateMenuClick() ---> Enter");
		// Code "1" only toasts the update info and offers no download; any other code opens the
		// download dialog.
		if(InitServiceInfo.getUpdateCode().equalsIgnoreCase("1")){
			Toast.makeText(this, InitServiceInfo.getUpdateInfo(),
					Toast.LENGTH_SHORT).show();
		} else {
			showDownloadClientDialog();
		}
		logger.v("onUpdateMenuClick() ---> Exit");
	}
	
	private void showDownloadClientDialog(){
		logger.v("showDownloadClientDialog() ---> Enter");
		new AlertDialog.Builder(OnlineUpdateActivity.this).setMessage(InitServiceInfo.getUpdateInfo())
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						String downloadUrl = InitServiceInfo.getUpdateUrl();
						int pos = downloadUrl.lastIndexOf("/");
						String local = downloadUrl.substring(pos + 1);
						
						String filename = InitServiceInfo.Store_Client_DIR + local;
						// The local name chosen here is reused by taskCompleted, which renames its
						// ".part" sibling onto filename, and by enterRecoverMode, which opens it.
						DownloadItem item = new DownloadItem(
								-1,
								1,
								downloadUrl,
								new Date().getTime(),
								filename,
								local,
								-1000,
								0,
								0,
								"",
								"",
								"");
						// The task runs on a plain Thread, so all listener callbacks arrive off
						// the UI thread and must go through m_msgHanlder.
						mCurrentTask = new DownloadTask(item, m_downloadListener);
						new Thread(mCurrentTask).start();
					}

				}).setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
		logger.v("showDownloadClientDialog() ---> Exit");
	}
	
	final void showInstallDialog(){
		logger.v("showInstallDialog() ---> Enter");
		new AlertDialog.Builder(OnlineUpdateActivity.this).setMessage(R.string.install_client_now)
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

						enterRecoverMode();
					}

				}).setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
		logger.v("showInstallDialog() ---> Exit");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		logger.v("onCreateOptionsMenu() ---> Enter");
		super.onCreateOptionsMenu(menu);
		// The only item; its id MENU_ITEM_UPDATE is what onOptionsItemSelected matches.
		menu.add(0, MENU_ITEM_UPDATE, 0, R.string.online_update).setIcon(
				getResources().getDrawable(
						R.drawable.cmcc_toolbar_music_play));
		logger.v("onCreateOptionsMenu() ---> Exit");
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		logger.v("onOptionsItemSelected() ---> Enter");
		// Returns true whatever the item, so every selection counts as handled.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_ITEM_UPDATE:
			onUpdateMenuClick();
			break;

		default:
			break;
		}
		logger.v("onOptionsItemSelected() ---> Exit");
		return true;
	}

	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		// Paired with the unregister call in onSubDestroy.
		ActivityRegistry.getInstance().register(this);
		setContentView(R.layout.client_info);

		mVersionInfo = (TextView) findViewById(R.id.version_info);
		String versionInfo = InitServiceInfo.PLATFORM_VERSION + "-" +
				InitServiceInfo.OMS_VERSION + "-" +
				InitServiceInfo.CLIENT_VERSION;
		mVersionInfo.setText(versionInfo);
		
		// for message handling
        m_msgHanlder = new MsgHandler(this);

		// The cancel button stops the running task, if any, and then shows a notice; the button
		// click also closes the dialog.
		mDownloadDialog = new AlertDialog.Builder(this).create();
		m_downloadListener = new DownloadListener(this);
		mDownloadDialog.setButton(getText(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/*
						 * Cancel file download
						 */
						if (mCurrentTask != null)
							mCurrentTask.cancelTask();

						showConfirmDialog(R.string.cancel_update);
					}
				});

		// Not cancelable, so the back key cannot hide it while a download runs.
		mDownloadDialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View progress = inflater.inflate(R.layout.dialog_progress_horizontal,
				null);
		mDownloadDialog.setView(progress);
		m_text1View = (TextView) progress.findViewById(R.id.text1);
		m_text2View = (TextView) progress.findViewById(android.R.id.text2);
		m_progress = (ProgressBar) progress.findViewById(android.R.id.progress);
		
	}

	@Override
	protected void onSubDestroy() {
		if (mCurrentTask != null)
			mCurrentTask.cancelTask();
		// Dropping queued messages keeps late callbacks from touching the dialog after
		// destruction.
		m_msgHanlder.removeCallbacksAndMessages(null);
		mDownloadDialog.dismiss();
		ActivityRegistry.getInstance().unregister(this);
		super.onSubDestroy();
	}

	@Override
	public void onSubStart() {
    	// Opens the options menu 500 ms after each start, so the update item appears without a key
    	// press; the Handler uses the calling thread's looper.
    	new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				OnlineUpdateActivity.this.openOptionsMenu();
			}
    		
    	}, 500);
	}
	
	/**
	 * Updates the progress dialog from byte counts; called by MsgHandler for both start and
	 * progress messages.
	 */
	public void setDownloadDialog(String showName, long downloadSize, long contentLenth){
		mDownloadDialog.setMessage(showName);
				
		// An unknown (negative) length becomes 1000 so the bar gets a positive maximum, and
		// downloadSize is clamped so progress never passes that maximum.
		if(contentLenth < 0)
			contentLenth = 1000;
		if(downloadSize > contentLenth)
			downloadSize = contentLenth;

		// Uses integer division into whole KB; e.g. 1536000 of 3072000 bytes shows
		// "1500KB/3000KB".
		StringBuilder sb = new StringBuilder().append(downloadSize / 1024).append("KB");
		sb.append("/");
		sb.append(contentLenth / 1024).append("KB");
		m_text1View.setText(sb.toString());
		m_progress.setMax((int)contentLenth);
		m_progress.setProgress((int)downloadSize);
		long now = System.currentTimeMillis();
		long remainTime = 0;
		// Extrapolates the average rate: remaining bytes times elapsed ms over bytes done. For
		// example, 1000000 of 3000000 bytes done in 20000 ms gives 2000000*20000/1000000 = 40000
		// ms. The guard avoids dividing by zero before any bytes arrive.
		if(now - m_startDownloadTime > 0 && downloadSize > 0)
			remainTime = (contentLenth - downloadSize) * (now - m_startDownloadTime)  / downloadSize;
		
		if (remainTime < 0)
			remainTime = 0;
		// The estimate is in milliseconds, the unit of currentTimeMillis.
		String remainTimeString = MusicUtils.duration2String(remainTime);
		m_text2View.setText(remainTimeString);
	}


	/**
	 * Message handler to process download messages
	 */
	public class MsgHandler extends Handler {
		/**
		 * The activity whose dialogs and fields each message acts on.
		 */
		final OnlineUpdateActivity activity;
		public static final int MSG_TYPE_DOWNLOAD_CLIENT_OK = 10;
		public static final int MSG_TYPE_DOWNLOAD_CLIENT_FAIL = 11;
		public static final int MSG_TYPE_DOWNLOAD_CLIENT_CANCEL = 12;
		public static final int MSG_TYPE_DOWNLOAD_CLIENT_START = 13;
		public static final int MSG_TYPE_DOWNLOAD_CLIENT_PROGRESS = 14;

		public MsgHandler(OnlineUpdateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the activity is finishing, messages are dropped so no dialog is shown on a
			// closing window.
			if (activity.isFinishing())
				return;
			switch (msg.what) {
			// START fills in the first values and then shows the dialog; PROGRESS only refreshes
			// it.
			case MSG_TYPE_DOWNLOAD_CLIENT_START: {
				String showName = (String)msg.obj;
				activity.setDownloadDialog(showName, msg.arg1, msg.arg2);
				activity.mDownloadDialog.show();
				break;
			}
			case MSG_TYPE_DOWNLOAD_CLIENT_PROGRESS:{
				String showName = (String)msg.obj;
				activity.setDownloadDialog(showName, msg.arg1, msg.arg2);
				break;
			}
			// Success hides the progress dialog and then offers installation.
			case MSG_TYPE_DOWNLOAD_CLIENT_OK:
				activity.mDownloadDialog.dismiss();
				activity.showInstallDialog();
				break;
			// Failure passes false, so the question dialog opens the download list without
			// choosing a tab.
			case MSG_TYPE_DOWNLOAD_CLIENT_FAIL:
				activity.mDownloadDialog.dismiss();
				activity.showQuestionDialog(R.string.download_action_fail, false);
				break;
			// CANCEL (12) and any unknown code land here and do nothing.
			default:
				break;
			}
		}
	}
	
	/**
	 * Called on the download thread. Each callback obtains a message, removes any queued message
	 * of the same type so only the newest one waits, and then sends it.
	 */
	public class DownloadListener implements TaskListener {

		final OnlineUpdateActivity activity;
		
		public DownloadListener(OnlineUpdateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void taskProgress(Task task, long downloadSize, long contentLenth) {
			DownloadItem downloadItem = ((DownloadTask)task).getDownloadItem();
			String showName = downloadItem.getShowName();

			Message msg = activity.m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_PROGRESS);
			// The new message is not queued yet, so only older ones are removed; progress updates
			// thus merge when the UI thread falls behind.
			activity.m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_PROGRESS);
			// The long sizes are narrowed to int to fit arg1 and arg2.
			msg.arg1 = (int)downloadSize;
			msg.arg2 = (int)contentLenth;
			msg.obj = showName;
			activity.m_msgHanlder.sendMessage(msg);
		}

		@Override
		public void taskStarted(Task task) {
			// Written on the worker thread and read by setDownloadDialog on the handler's thread.
			activity.m_startDownloadTime = System.currentTimeMillis();
			DownloadItem downloadItem = ((DownloadTask)task).getDownloadItem();
			String showName = downloadItem.getShowName();
			long downloadSize = downloadItem.getDownloadSize();
			long fileSize = downloadItem.getFileSize();
			Message msg = activity.m_msgHanlder
					.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_START);
			activity.m_msgHanlder
					.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_START);
			msg.arg1 = (int)downloadSize;
			msg.arg2 = (int)fileSize;
			msg.obj = showName;
			activity.m_msgHanlder.sendMessage(msg);
		}

		@Override
		public void taskCompleted(Task task, Object result) {
			// Cleared first so the cancel button and onSubDestroy no longer act on a finished
			// task.
			activity.mCurrentTask = null;
			// Rename file
			String fileName = ((DownloadTask)task).getDownloadItem().getFileName();
			String partName = fileName + ".part";
			File newFile = new File(fileName);
			File partFile = new File(partName);
			// Moves the downloaded ".part" file onto the name that enterRecoverMode later opens.
			partFile.renameTo(newFile);
			logger.d("Rename to " + fileName);
			
			Message msg = activity.m_msgHanlder
					.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_OK);
			
			msg.obj = ((DownloadTask)task).getDownloadItem();
			activity.m_msgHanlder
					.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_OK);
			activity.m_msgHanlder.sendMessage(msg);
		}

		@Override
		public void taskFailed(Task task, Throwable exception) {
			exception.printStackTrace();

			Message msg = activity.m_msgHanlder
					.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_FAIL);
			// The handler does not read obj for failures.
			msg.obj = task;
			activity.mCurrentTask = null;
			activity.m_msgHanlder
					.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_FAIL);
			activity.m_msgHanlder.sendMessage(msg);
		}

		@Override
		public void taskCancelled(Task task, Object result) {
			Message msg = activity.m_msgHanlder
					.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_CANCEL);
			msg.obj = ((DownloadTask)task).getDownloadItem();
			activity.mCurrentTask = null;
			activity.m_msgHanlder
					.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_CLIENT_CANCEL);
			activity.m_msgHanlder.sendMessage(msg);
		}
	}
	/**
	 * Shows a notice that cannot be dismissed with back; its OK button only closes it.
	 */
	public void showConfirmDialog(int titleResID){
		AlertDialog dlg;
		dlg = new AlertDialog.Builder(this).create();
		
		dlg.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		
        	}
		});

		dlg.setMessage(getText(titleResID));
		dlg.setCancelable(false);
		dlg.show();
	}
	/**
	 * The OK button opens DownloadTabHostActivity with a normal launch type; when downloadAction
	 * is true it also asks for tab 1.
	 */
	public void showQuestionDialog(int titleResID, final boolean downloadAction) {
		AlertDialog dlg;
		dlg = new AlertDialog.Builder(this).create();
		dlg.setIcon(android.R.drawable.ic_dialog_alert);
		dlg.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		Intent intent = new Intent(
        				OnlineUpdateActivity.this,
        				DownloadTabHostActivity.class);
        			
        		intent.putExtra(
           				 "oms.mmarket.mobilemusic.completeRunninglist.launchType",
           				 "oms.mmarket.mobilemusic.completeRunninglist.normal");
        			
        		// The tab extra is added only when downloadAction is true, so the only caller
        		// here, which passes false, leaves the tab unchosen.
        		if(downloadAction)
        			intent.putExtra("oms.mobilemusic.DownloadTabHostActivity.tabspec", 1);
        			
        		OnlineUpdateActivity.this.startActivity(intent);
			}
		});
		// The second button only closes the dialog.
		dlg.setButton2(getText(android.R.string.no), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
			}
		});

		dlg.setMessage(getText(titleResID));
		dlg.setCancelable(false);
		dlg.show();
	}

}
