/*
 * Lists every incomplete download (running, waiting or paused) with an icon and a progress or
 * status label, and lets the user pause, resume, raise priority or delete items through dialogs.
 * Items come from the shared DownloadList. The activity registers as its listener in onResume, and
 * each change notification is posted to MsgHandler, which rebuilds the adapter. Download actions
 * go to the DownloadService reached through the static binder held by DownloadTabHostActivity. The
 * id of the clicked row is kept in m_onClickItemId, which the dialog listeners and their delete
 * confirmations read later.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.download.DownloadItem;
import com.welrerio.panguso.mobilemusic.download.DownloadList;
import com.welrerio.panguso.mobilemusic.download.DownloadListListener;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import unnamed.ActivityRegistry;

public class DownloadRunningListActivity extends ListActivity implements
		DownloadListListener {

	static final MyLogger logger = MyLogger
			.getLogger("DownloadRunningListActivity");
	
	/**
	 * Extra key that onCreate reads with getString and compares with equalsIgnoreCase, so the
	 * launching intent must carry it. The start and stop values trigger the matching
	 * alarm-download call on the service, and any other value only shows the list.
	 */
	public static final String TAG_LAUNCH_TYPE = "oms.mmarket.mobilemusic.completeRunninglist.launchType";
	public static final String TAG_LAUNCH_TYPE_START_ALARM_DOWNLOAD = "oms.mmarket.mobilemusic.completeRunninglist.startAlarmDownload";
	public static final String TAG_LAUNCH_TYPE_STOP_ALARM_DOWNLOAD = "oms.mmarket.mobilemusic.completeRunninglist.stopAlarmDownload";
	public static final String TAG_LAUNCH_TYPE_NORMAL = "oms.mmarket.mobilemusic.completeRunninglist.normal";
	
	/**
	 * Option menu ids checked in onOptionsItemSelected. Start-all and stop-all are added under
	 * group id MENU_OPTION_ITEM_DOWNLOAD_GROUP so that onPrepareOptionsMenu can show or hide both
	 * together.
	 */
	static final int MENU_OPTION_ITEM_SET_TIME = 0;
	static final int MENU_OPTION_ITEM_DEL_ALL = 1;
	static final int MENU_OPTION_ITEM_START_ALL = 2;
	static final int MENU_OPTION_ITEM_STOP_ALL = 3;
	static final int MENU_OPTION_ITEM_DOWNLOAD_GROUP = 4;

	/**
	 * Positions of the entries in the running-item dialog array, matched against the which index
	 * passed to RunningDialogListener, so they must follow the array's order.
	 */
	static final int RUNNING_OPTION_ITEM_PAUSE = 0;
	static final int RUNNING_OPTION_ITEM_PRIORITY = 1;
	static final int RUNNING_OPTION_ITEM_DEL = 2;

	/**
	 * Positions of the entries in the paused-item dialog array, matched against which in
	 * PausedDialogListener.
	 */
	static final int PAUSED_OPTION_ITEM_DOWNLOAD = 0;
	static final int PAUSED_OPTION_ITEM_PRIORITY = 1;
	static final int PAUSED_OPTION_ITEM_DEL = 2;

	protected MsgHandler m_msgHanlder;

	DownloadService m_ds = null;
	DownloadList m_list = null;
	private String m_launchType = null;
	
	/**
	 * Set in onListItemClick before a dialog opens, then read by the dialog listeners. -1 means no
	 * row has been clicked yet.
	 */
	long m_onClickItemId = -1;

	/**
	 * Clamps the downloaded size to the total so the result never passes 100%, then formats with
	 * at least one decimal. For example, 512 of 2048 gives 0.25, shown as 25.0% in a typical
	 * locale.
	 */
	private String getPerent(double dfilesize, double dsize) {
		double perent = 0;
		if (dfilesize >= dsize)
			dfilesize = dsize;
		perent = (double) dfilesize / dsize;
		NumberFormat numf;
		numf = NumberFormat.getPercentInstance();
		numf.setMinimumFractionDigits(1);// one decimal place
		return numf.format(perent);
	}

	/**
	 * Rebuilds the whole adapter from a fresh, sorted snapshot of the incomplete items, using
	 * DownloadItem's own ordering. Each item becomes one cursor row whose _id is the item id, so
	 * the id that onListItemClick receives can be looked up with getItemById.
	 */
	final void refreshUI() {

		if (null != m_list) {

			ArrayList<DownloadItem> list = m_list.getAllNonCompleteItems();
			Collections.sort(list);

			String[] from = new String[] { "icon", "status", "showname" };
			int[] to = new int[] { R.id.listicon1, R.id.text2, R.id.text1 };
			// The order of the values added to each row must match this column order. The _id
			// column is needed by the cursor adapter to report row ids.
			String[] columns = new String[] { "_id", "icon", "status",
					"showname" };
			ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
			for (DownloadItem item : list) {
				int bitmap = 0;
				String msg = null;
				// status 1: running, 2/3: waiting, 4: paused
				if (item.getStatus() == 1) {
					msg = "("
							+ getPerent(item.getDownloadSize(),
									item.getFileSize()) + ")";
					bitmap = R.drawable.cmcc_list_music_download;
				} else if (item.getStatus() == 2
						|| item.getStatus() == 3) {
					msg = "("
							+ getText(R.string.download_status_waiting) + ")";
					bitmap = R.drawable.cmcc_list_music_wait;
				} else if (item.getStatus() == 4) {
					msg = "("
							+ getText(R.string.download_status_paused) + ")";
					bitmap = R.drawable.cmcc_list_music_stop;
				} else {
					// Items with any other status get no row.
					continue;
				}

				ArrayList<Object> row = new ArrayList<Object>();
				row.add(item.getItemId()); 
				row.add(bitmap); 
				row.add(msg); 
				row.add(item.getShowName()); 
				rows.add(row);
			}
			// A new cursor and adapter replace the previous ones on every refresh.
			ArrayListCursor cursor = new ArrayListCursor(columns, rows);
			setListAdapter(new SimpleCursorAdapter(this, R.layout.cmcc_list_4, cursor,
					from, to));
		}
	}

	/**
	 * Forwards list-change messages to refreshUI on the thread whose looper it was created on,
	 * which is the thread that ran onCreate.
	 */
	public static class MsgHandler extends Handler {
		public static final int MSG_TYPE_DOWNLOAD_LIST_CHANGE = 1;
		private final DownloadRunningListActivity activity;

		public MsgHandler(DownloadRunningListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_DOWNLOAD_LIST_CHANGE: {
				activity.refreshUI();
			}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Ignores both arguments. The message is obtained first, then every queued change message is
	 * removed, then this one is sent. A burst of changes before the handler runs therefore leaves
	 * only one refresh pending.
	 */
	@Override
	public void DownloadListChanged(int updateMsgType, DownloadItem item) {
		Message msgBuff = m_msgHanlder
				.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_LIST_CHANGE);
		m_msgHanlder
				.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_LIST_CHANGE);
		m_msgHanlder.sendMessage(msgBuff);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		logger.v("onCreate() ---> Enter");

		super.onCreate(savedInstanceState);

		ActivityRegistry.getInstance().register(this);
		
		Bundle extras = getIntent().getExtras();
		m_launchType = extras.getString(DownloadRunningListActivity.TAG_LAUNCH_TYPE);
		
		// m_list must be set before refreshUI runs. Otherwise refreshUI does nothing.
		m_list = DownloadList.getInstance(this);
		
		if(m_launchType.equalsIgnoreCase(TAG_LAUNCH_TYPE_START_ALARM_DOWNLOAD)){
			// The service is null when DownloadTabHostActivity holds no binder, and then the alarm
			// action is skipped.
			m_ds = DownloadTabHostActivity.download_service == null ? null : ((DownloadService.LocalBinder) DownloadTabHostActivity.download_service).getService();
			if( null != m_ds){
				m_ds.startAlarmDownload();
			}
		}else if(m_launchType.equalsIgnoreCase(TAG_LAUNCH_TYPE_STOP_ALARM_DOWNLOAD)){
			m_ds = DownloadTabHostActivity.download_service == null ? null : ((DownloadService.LocalBinder) DownloadTabHostActivity.download_service).getService();
			if( null != m_ds){
				m_ds.stopAlarmDownload();
			}
		}

		setContentView(R.layout.mobilemusic_ranklist);
		// Created before any listener registration, which happens in onResume, so
		// DownloadListChanged always finds a handler.
		m_msgHanlder = new MsgHandler(this);
		
		refreshUI();

		logger.v("onCreate() ---> Exit");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onOptionsMenuClosed(menu);

		MenuItem item;
		menu.add(Menu.NONE, MENU_OPTION_ITEM_SET_TIME, Menu.FIRST, R.string.download_alarm_setting);
		item = menu.add(Menu.NONE, MENU_OPTION_ITEM_DEL_ALL, Menu.FIRST,
				R.string.download_delete_all);

		item.setIcon(this.getResources().getDrawable(R.drawable.cmcc_toolbar_del));
		
		// Placed in the download group, whose visibility onPrepareOptionsMenu switches.
		item = menu.add(MENU_OPTION_ITEM_DOWNLOAD_GROUP, MENU_OPTION_ITEM_START_ALL, Menu.FIRST,
				R.string.download_now);
		item.setIcon(this.getResources().getDrawable(R.drawable.cmcc_toolbar_download_now));
		
		item = menu.add(MENU_OPTION_ITEM_DOWNLOAD_GROUP, MENU_OPTION_ITEM_STOP_ALL, Menu.FIRST,
				R.string.stop_download_now);
		item.setIcon(this.getResources().getDrawable(R.drawable.cmcc_toolbar_stop_now));

		return true;
	}

	@Override
	public void onDestroy() {

		ActivityRegistry.getInstance().unregister(this);

		logger.v("onDestroy() ---> Enter");
		// Clears the listener only if it is still this activity, so a listener set by another
		// screen is left in place.
		if (m_list != null && m_list.getListListener() == this)
			m_list.setListListener(null);
		// Drops any pending refresh so refreshUI is not called after destruction.
		m_msgHanlder
				.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_LIST_CHANGE);
		super.onDestroy();
		logger.v("onDestroy() ---> Exit");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// This is the _id column value from refreshUI, which is the DownloadItem id.
		m_onClickItemId = id;
		DialogInterface.OnClickListener listener = null;

		// the default option item status is for running task, pause,priority,del
		int dialog_resource = R.array.download_running_item_dialog;

		// status 4: paused
		if (m_list.getItemById(m_onClickItemId).getStatus() == 4) {
			listener = new PausedDialogListener(this);
			dialog_resource = R.array.download_paused_item_dialog;
		} else {
			listener = new RunningDialogListener(this);
		}

		// The tapped entry's position in the chosen string array is passed to the listener as
		// which.
		new AlertDialog.Builder(this).setItems(dialog_resource, listener)
				.show();
	}

	/**
	 * Handles the paused-item dialog: resume, resume with high priority, or delete.
	 */
	public static class PausedDialogListener implements
			DialogInterface.OnClickListener {
		private final DownloadRunningListActivity activity;

		public PausedDialogListener(DownloadRunningListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface di, int which) {
			// Looked up once. The delete confirmation later checks this item's status.
			final DownloadItem itemById = activity.m_list
					.getItemById(activity.m_onClickItemId);
			switch (which) {
			case PAUSED_OPTION_ITEM_DOWNLOAD: {
				activity.m_ds = ((DownloadService.LocalBinder) DownloadTabHostActivity.download_service).getService();
				if (null != activity.m_ds) {
					// A result of -1 shows the no-space dialog, and the break leaves the switch
					// without saving. A result of 0 marks the item running (1), and -3 marks it
					// low waiting (3). Any other result keeps the status but still stamps the time
					// and saves the item.
					int result = activity.m_ds.startDownloadTask(activity.m_onClickItemId);
					if (result == -1){ // no space
						activity.showConfirmDialog(R.string.no_space, android.R.drawable.ic_dialog_info);
						break;
					}else if(result == 0){
						logger.e("set task status to RUNNING");
						itemById
								.setStatus(1);
					}else if(result == -3){
						logger.e("set task status to WAITING_LOW");
						itemById
								.setStatus(3);						
					}	
					itemById.setTimeStep(new Date().getTime());
					try {
						activity.m_list.updateItem(itemById);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;

			case PAUSED_OPTION_ITEM_PRIORITY: {

				activity.m_ds = ((DownloadService.LocalBinder) DownloadTabHostActivity.download_service).getService();
				if (null != activity.m_ds) {
					// This case differs from resume only in its mapping: -3 or -5 set the status
					// to high waiting (2) instead of 3.
					int result = activity.m_ds.startDownloadTask(activity.m_onClickItemId);
					if (result == -1){ // no space
						activity.showConfirmDialog(R.string.no_space, android.R.drawable.ic_dialog_info);
						break;
					}else if(result == 0){
						logger.e("set task status to RUNNING");
						itemById
								.setStatus(1);
					}else if(result == -3 || result == -5){
						logger.e("set task status to WAITING_HIGH");
						itemById
								.setStatus(2);						
					}	
					
					logger.e("update task status now");
					itemById.setTimeStep(new Date().getTime());
					try {
						activity.m_list.updateItem(itemById);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;

			// Deletion waits for the OK button. A running item has its service task stopped first,
			// then the item id read at confirm time is removed from the list.
			case PAUSED_OPTION_ITEM_DEL: {
				AlertDialog dialog = new AlertDialog.Builder(activity)
						.create();
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(R.string.delete);
				dialog.setMessage(activity
						.getText(R.string.confirm_delete_item));
				dialog.setButton(activity.getText(android.R.string.ok),
						new OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (itemById.getStatus() == 1) {
									activity.m_ds = ((DownloadService.LocalBinder) DownloadTabHostActivity.download_service).getService();
									if (null != activity.m_ds) {
										activity.m_ds.stopDownloadTask();
									}
								}
								activity.m_list
										.removeItem(activity.m_onClickItemId);
							}
						});
				dialog.setButton2(activity.getText(android.R.string.no),
						new OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialog.show();
			}
			// The delete case has no break and falls into this default, which only exits the
			// switch.
			default: {
				// nothing to do
			}
				break;
			}
		}
	};

	/**
	 * Handles the dialog for running or waiting items: pause, raise priority, or delete.
	 */
	public static class RunningDialogListener implements
			DialogInterface.OnClickListener {
		private final DownloadRunningListActivity activity;

		public RunningDialogListener(DownloadRunningListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface di, int which) {
			final DownloadItem itemById = activity.m_list
					.getItemById(activity.m_onClickItemId);
			switch (which) {
			case RUNNING_OPTION_ITEM_PAUSE: {
				logger.d("Pause download clicked!");
				// A running item is stopped through the service without changing its stored status
				// here. A waiting item is set directly to paused (4) and saved. Status 5 is left
				// alone.
				if (itemById.getStatus() == 1) {
					logger.d("stop download task");
					activity.m_ds = ((DownloadService.LocalBinder) DownloadTabHostActivity.download_service).getService();
					if (null != activity.m_ds) {
						activity.m_ds.stopDownloadTask();
					}
				} else {
					if (itemById.getStatus() != 5) {
						logger.d("change item status only");

						itemById.setStatus(4);
						itemById.setTimeStep(new Date().getTime());
						try {
							activity.m_list.updateItem(itemById);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
				break;

			case RUNNING_OPTION_ITEM_PRIORITY: {
				// Applies only to items that are not running. Here -3 maps to high waiting (2),
				// and -5 leaves the status unchanged, unlike in the paused dialog.
				if (itemById.getStatus() != 1) {
					activity.m_ds = ((DownloadService.LocalBinder) DownloadTabHostActivity.download_service).getService();
					if (null != activity.m_ds) {
						int result = activity.m_ds.startDownloadTask(activity.m_onClickItemId);
						if (result == -1){ // no space
							activity.showConfirmDialog(R.string.no_space, android.R.drawable.ic_dialog_info);
							break;
						}else if(result == 0){
							itemById
									.setStatus(1);
						}else if(result == -3){
							itemById
									.setStatus(2);						
						}	
												
						itemById.setTimeStep(new Date().getTime());
						try {
							activity.m_list.updateItem(itemById);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
				break;

			case RUNNING_OPTION_ITEM_DEL: {
				AlertDialog dialog = new AlertDialog.Builder(activity)
						.create();
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(R.string.delete);
				dialog.setMessage(activity
						.getText(R.string.confirm_delete_item));
				dialog.setButton(activity.getText(android.R.string.ok),
						new OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The service task is stopped only when the item is running. The
								// item is removed from the list in every case.
								if (itemById.getStatus() == 1) {
									activity.m_ds = ((DownloadService.LocalBinder) DownloadTabHostActivity.download_service).getService();
									if (null != activity.m_ds) {
										activity.m_ds.stopDownloadTask();
									}
								}
								activity.m_list
										.removeItem(activity.m_onClickItemId);
							}
						});
				dialog.setButton2(activity.getText(android.R.string.no),
						new OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialog.show();
			}
				break;

			default: {
				// nothing to do
			}
				break;
			}
		}
	};

	/**
	 * One-button information dialog. The OK listener is empty, so pressing it only dismisses the
	 * dialog.
	 */
	public void showConfirmDialog(int msg_res) {

		AlertDialog dlg = new AlertDialog.Builder(this)
				.create();
		dlg.setButton(this.getText(android.R.string.ok),
				new OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		dlg.setTitle(this.getText(R.string.title_download));
		dlg.setMessage(this.getText(msg_res));
		dlg.show();
	}	
	
	/**
	 * Same as the single-argument version but with an icon. The no-space handling uses this one.
	 */
	public void showConfirmDialog(int msg_res, int icon) {

		AlertDialog dlg = new AlertDialog.Builder(this)
				.create();
		dlg.setButton(this.getText(android.R.string.ok),
				new OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		dlg.setTitle(this.getText(R.string.title_download));
		dlg.setMessage(this.getText(msg_res));
		dlg.setIcon(icon);
		dlg.show();
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is returned whichever item was chosen, including the ones handled
		// here.
		boolean result = super.onOptionsItemSelected(item);
		if (item.getItemId() == MENU_OPTION_ITEM_SET_TIME) {
			Intent intent = new Intent(this, DownloadAlarmSettingActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == MENU_OPTION_ITEM_DEL_ALL) {
			// An empty list shows a toast instead of the confirmation dialog.
			if (m_list.getAllNonCompleteItems().isEmpty()) {
				Toast.makeText(this, getText(R.string.list_is_empty), 2000).show();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle(R.string.download_delete_all);
				dialog.setMessage(getText(R.string.confirm_delete_all));
				dialog.setButton(getText(android.R.string.ok),
						new OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Stops alarm downloading before removing the items, then fetches
								// the incomplete items again. The list may have changed while the
								// dialog was open.
								m_ds = DownloadTabHostActivity.download_service == null ? null : ((DownloadService.LocalBinder) DownloadTabHostActivity.download_service).getService();
								if( null != m_ds){
									m_ds.stopAlarmDownload();
								}
								
								final ArrayList<DownloadItem> items = m_list.getAllNonCompleteItems();
								if (!items.isEmpty()) {
									m_list.removeItems(items);
								}
							}
						});
				dialog.setButton2(getText(android.R.string.no),
						new OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialog.show();
			}
		} else if (item.getItemId() == MENU_OPTION_ITEM_START_ALL) {
			// Start-all and stop-all go through the service's alarm download calls, and nothing
			// happens if no service is bound.
			m_ds = DownloadTabHostActivity.download_service == null ? null : ((DownloadService.LocalBinder) DownloadTabHostActivity.download_service).getService();
			if( null != m_ds){
				m_ds.startAlarmDownload();
			}
		} else if (item.getItemId() == MENU_OPTION_ITEM_STOP_ALL) {
			m_ds = DownloadTabHostActivity.download_service == null ? null : ((DownloadService.LocalBinder) DownloadTabHostActivity.download_service).getService();
			if( null != m_ds){
				m_ds.stopAlarmDownload();
			}
		}

		return result;
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		
		// The start and stop items are visible only when incomplete items exist. Otherwise they
		// are hidden, including when m_list is null.
		if (m_list != null && !m_list.getAllNonCompleteItems().isEmpty()) {
			menu.setGroupVisible(MENU_OPTION_ITEM_DOWNLOAD_GROUP, true);
		} else {
			menu.setGroupVisible(MENU_OPTION_ITEM_DOWNLOAD_GROUP, false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing before re-registering shows any changes made while the activity was not in
		// front. The listener is cleared only in onDestroy.
		refreshUI();
		if (m_list != null) {
			m_list.setListListener(this);
		}
	}
}
