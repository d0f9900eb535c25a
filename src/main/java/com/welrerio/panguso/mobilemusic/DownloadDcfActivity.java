/*
 * Shows the DRM policy options for one song and lets the user queue or start its download through
 * a bound DownloadService. The song's details arrive as intent extras in onSubCreate, which also
 * binds the service and sends a DRM policy request; TransportListener turns the reply into
 * MsgHandler messages, and MsgHandler fills the list through refreshUI. Each list row's id is a
 * policy pid, which the click and context-menu handlers use to build a DownloadItem, check the SD
 * and local store folders, and add it to the service's DownloadList. DownloadListener forwards
 * single-task download events to MsgHandler, so screen updates run on the handler's thread.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.download.DownloadItem;
import com.welrerio.panguso.mobilemusic.download.DownloadList;
import com.welrerio.panguso.mobilemusic.download.DownloadTask;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.persistent.PersistentException;
import com.welrerio.panguso.mobilemusic.transportservice.DRMPolicyItem;
import com.welrerio.panguso.mobilemusic.transportservice.MobileMusicTransportService;
import com.welrerio.panguso.mobilemusic.transportservice.Request;
import com.welrerio.panguso.mobilemusic.transportservice.RequestBuilder;
import com.welrerio.panguso.mobilemusic.transportservice.Response;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;
import com.ixdara.drmagent1.DrmAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActivityRegistry;

public class DownloadDcfActivity extends AbstractMusicListActivity implements
		View.OnCreateContextMenuListener {
	private static final MyLogger logger = MyLogger
			.getLogger("DownloadDcfActivity");
	/**
	 * Created in onSubCreate and used by both listener classes, so no listener message can be
	 * posted before onSubCreate has run.
	 */
	protected MsgHandler m_msgHanlder;
	MobileMusicTransportService m_ts;
	AlertDialog m_waitingDialog;
	/**
	 * Set by TransportListener.taskCompleted and read by refreshUI, which runs only after that
	 * assignment because it is reached through the MSG_TYPE_GET_DRM_POLICY_OK message.
	 */
	Response m_policyResp = null;
	/**
	 * Matches the item id 0 that onCreateContextMenu gives its single menu entry, so
	 * onContextItemSelected reaches this case for either label.
	 */
	public static final int ADD_DCF_TO_LIST = 0;
	public static final int JUST_RETURN = 1;
	private TransportListener m_transportListener = null;
	/**
	 * Filled from the intent extras in onSubCreate and copied into every DownloadItem this screen
	 * creates.
	 */
	private String m_contentid, m_groupcode, m_showName, m_url, m_prompt,
			m_attachId;
	private long m_fileSize;
	private String m_fileName;

	private DownloadItem m_downloadItem = null;
	private String m_storeDir = null;
	private DownloadListener m_downloadListener = null;

	private TextView m_text1View = null, m_text2View = null;
	private TextView m_text3Message = null;
	private ProgressBar m_progress = null;

	private LayoutInflater m_inflate = null;

	/**
	 * Written by DownloadListener.taskStarted and used by setDownloadDialog as the base for the
	 * elapsed time.
	 */
	long m_startDownloadTime = 0;

	/**
	 * Keys of the intent extras read in onSubCreate; a caller must put the song's values under
	 * these names.
	 */
	static final String TAG_GROUP_CODE = "groupcode";
	static final String TAG_CONTENT_ID = "contentid";
	static final String TAG_ATTACH_ID = "attachid";
	static final String TAG_TOPIC = "topic";
	static final String TAG_D2_SIZE = "d2size";
	static final String TAG_D2_URL = "d2url";
	static final String TAG_D2_PROMPT = "d2prompt";

	private DrmAgent m_drmAgent = new DrmAgent();

	/**
	 * Both stay null until onServiceConnected runs, so the click and menu handlers need the
	 * binding to be complete before they run.
	 */
	DownloadService m_ds = null;
	DownloadList m_list = null;
	boolean m_isBound = false;

	private ServiceConnection m_connection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Keep the bound download service and its download list
			DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
			// The cast works only for a binder that comes from DownloadService.LocalBinder, which
			// means the service is running in this process.
			m_ds = binder.getService();
			m_list = m_ds.getDownloadList();
			m_isBound = true;
		}

		// Only the service and the flag are cleared; m_list keeps the list it had.
		public void onServiceDisconnected(ComponentName name) {
			m_ds = null;
			m_isBound = false;
		}
	};

    /**
     * Adds the song to the download list for policy pid without starting a transfer, then asks
     * whether to open the download screens. If the song is already complete, the dialog's OK
     * button opens the completed tab instead. Any exception, including one from
     * getDownloadFileName, is printed and leaves no dialog.
     */
    public void addDcfToDownloadList(int pid) {
        try {
            //初始化状态是4，等待下载
            m_downloadItem = checkIfSongHasDownload(pid);
            if ((m_downloadItem != null)
                    && (m_downloadItem.getStatus() == 5) //状态：已下载
                    && (new File(m_downloadItem.getFileName())).exists()) {
                //弹出提示用户已经下载信息
                showQuestionDialog(R.string.download_already,
                        R.string.download_has_done, true);
            } else {
                // Stays 0 only on the return path, where no question dialog is shown.
                int msgId = 0;
                if (m_downloadItem == null) {
                    // SD is tried first; the local store is used only if free SD space divided by
                    // 1024 is below MusicUtils.SD_SPACE_LIMITATION. If the local space is also
                    // below its own limit, the method stops before creating an item.
                    m_storeDir = InitServiceInfo.getSDSongStoreDIR();
                    if (MusicUtils.getFreeSpace(MobileMusicMusicInfoActivity.SDCARD) / 1024 < MusicUtils.SD_SPACE_LIMITATION) {
                        m_storeDir = InitServiceInfo.getLocalSongStoreDIR();
                        if (MusicUtils.getFreeSpace(MobileMusicMusicInfoActivity.LOCAL) / 1024 < MusicUtils.LOCAL_SPACE_LIMITATION) {
                            //没有空间时，提示用户
                            showConfirmDialog(
                                    android.R.drawable.ic_dialog_info,
                                    R.string.no_space);
                            return;
                        }
                    }

                    String fileName = null;
                    fileName = getDownloadFileName();
                    //增加下载任务
                    m_downloadItem = new DownloadItem(-1,
                            4, m_url, (new Date()).getTime(),
                            ((m_storeDir + fileName)), m_showName, m_fileSize,
                            0, pid, m_contentid, m_groupcode, m_attachId);
                    // A PersistentException keeps the item in m_downloadItem but changes the
                    // message to the failure text; the question dialog is shown either way.
                    try {
                        //加入到下载列表与数据库中
                        m_list.addItem(m_downloadItem);
                        msgId = R.string.download_add_dcf_to_list;
                    } catch (PersistentException e) {
                        e.printStackTrace();
                        msgId = R.string.download_add_to_list_fail;
                    }
                } else {
                    // An item that is already listed but is not complete, or whose file is gone,
                    // is left as it is and reported as added.
                    msgId = R.string.download_add_dcf_to_list;
                }
                showQuestionDialog(R.string.add_download, msgId, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for an existing entry or file for this song, first by the SD path and then by the
     * local path. A list entry wins over a file on disk, and the SD entry wins over the local one.
     * If no entry exists but a file does, a finished item (status 5, downloaded size equal to the
     * file length) is built, added to the list and returned. Returns null when nothing is found.
     */
    public DownloadItem checkIfSongHasDownload(int pid) {
        DownloadItem downloadItem1 = null;
        String downloadFile1 = null;
        downloadFile1 = getDownloadFileName();
        String filePath = InitServiceInfo.getSDSongStoreDIR()
                + downloadFile1;
        File file = new File(filePath);

        // Both lookups run before any test, so downloadItem2 is used only when no SD entry exists.
        downloadItem1 = m_list.getItemByFileName(filePath);

        filePath = InitServiceInfo.getLocalSongStoreDIR() + downloadFile1;
        File file1 = new File(filePath);
        DownloadItem downloadItem2 = null;
        downloadItem2 = m_list.getItemByFileName(filePath);

        if (downloadItem1 == null) {
            if (downloadItem2 != null) {
                downloadItem1 = downloadItem2;
            } else if (file.exists()) {
                // the file is already on the SD card: register it as done
                downloadItem1 = new DownloadItem(
                        -1,
                        5,
                        m_url,
                        (new Date()).getTime(),
                        InitServiceInfo.getSDSongStoreDIR()
                                + downloadFile1, m_showName,
                        m_fileSize, file.length(),
                        pid,
                        m_contentid, m_groupcode, m_attachId);

                // If adding fails, the error is printed and the new item is still returned, so the
                // caller treats the song as downloaded even though the list was not updated.
                try {
                    m_list.addItem(downloadItem1);
                } catch (PersistentException e) {
                    e.printStackTrace();
                }
            } else if (file1.exists()) {
                // Reached only when the song has no list entry and no SD file, so an SD copy
                // always takes priority over a local one.
                downloadItem1 = new DownloadItem(
                        -1,
                        5,
                        m_url,
                        (new Date()).getTime(),
                        InitServiceInfo
                                .getLocalSongStoreDIR()
                                + downloadFile1, m_showName,
                        m_fileSize, file1.length(),
                        pid,
                        m_contentid, m_groupcode, m_attachId);

                try {
                    m_list.addItem(downloadItem1);
                } catch (PersistentException e) {
                    e.printStackTrace();
                }
            } else
                downloadItem1 = null;
        }

        return downloadItem1;
    }

    /**
     * Builds the stored file name from the show name and the URL's extension, and turns slashes
     * and backslashes into underscores so the name cannot add folders. For example, show name
     * "A/B" with a URL ending in "song.dcf" gives "A_B.dcf". A URL with no dot makes substring(-1)
     * throw StringIndexOutOfBoundsException.
     */
    private String getDownloadFileName() {
        String ext = m_url.substring(m_url.lastIndexOf("."));
        return (m_showName + ext).replace('/', '_').replace('\\', '_');
    }
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row id is the policy pid that refreshUI stored in the "_id" column; the cast to int
        // assumes pids fit in an int.
        int pid = (int)info.id;
        switch (item.getItemId()) {
        case ADD_DCF_TO_LIST:
            // pids 5 and 6 cannot be added to the download list
            if (info.id != 5L && info.id != 6L) {
                addDcfToDownloadList(pid);
            }
            break;
        }
        return true;
    }
    
    /**
     * Both labels use item id 0, so onContextItemSelected filters pids 5 and 6 again rather than
     * relying on the label shown.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info.id != 5L && info.id != 6L) {
            menu.add(0, 0, 0, R.string.download_add_music_to_downloadList);
        } else {
            menu.add(0, 0, 0, R.string.download_cant_add_music_to_downloadList);
        }
    }

	/**
	 * A click on a row other than pids 5 and 6 queues the song and starts it if the service is
	 * idle, then opens the running tab (tabspec 0). If addItem or anything else throws, the
	 * exception is printed and no screen is opened.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
		    int pid = (int)id;
		    //先判断有否已经下载
			Intent it2 = new Intent(DownloadDcfActivity.this,
					MobileMusicRecommendToFriendActivity.class);
			// The pid from the row id decides the action; pids 5 and 6 never create a
			// DownloadItem.
			switch (pid) {
			// pids 5 and 6 open the recommend screen instead of downloading
			case 5:
			case 6:
				it2.putExtra("contentid", m_contentid);
				it2.putExtra("pid", String.valueOf(id));
				startActivity(it2);
				break;
				
			default :
			    m_downloadItem = checkIfSongHasDownload(pid);
	            if ((m_downloadItem != null)
	                    && (m_downloadItem.getStatus() == 5)
	                    && (new File(m_downloadItem.getFileName())).exists()) {
	                showQuestionDialog(R.string.download_already,
	                        R.string.download_has_done, true);
	            } else {
	                // Unlike addDcfToDownloadList, the free space is measured on the store folder
	                // path itself rather than on the SD or local constant.
	                if (m_downloadItem == null) {
	                    m_storeDir = InitServiceInfo.getSDSongStoreDIR();
	                    long freeSize = MusicUtils.getFreeSpace(m_storeDir);
	                    if (freeSize / 1024 < MusicUtils.SD_SPACE_LIMITATION) {
	                        logger.d("No space, SD space is: " + freeSize + "KB");
	                        m_storeDir = InitServiceInfo.getLocalSongStoreDIR();
	                        freeSize = MusicUtils.getFreeSpace(m_storeDir);
	                        if (freeSize / 1024 < MusicUtils.LOCAL_SPACE_LIMITATION) {
	                            logger.d("No space, Local space is: " + freeSize
	                                    + "KB");
	                            showConfirmDialog(
	                                    android.R.drawable.ic_dialog_info,
	                                    R.string.no_space);
	                            return;
	                        }
	                    }
	                    String fileName = null;

	                    fileName = getDownloadFileName();
	                    m_downloadItem = new DownloadItem(-1,
	                            1,
	                            m_url,
	                            (new Date()).getTime(), (m_storeDir + fileName),
	                            m_showName, m_fileSize, 0,
	                            pid,
	                            m_contentid, m_groupcode, m_attachId);
	                }

	                // While the service is busy, the item is queued with status 2; otherwise it
	                // gets status 1 and is handed to startDownloadTask. An item that was found by
	                // checkIfSongHasDownload is passed to addItem again on either path.
	                if (m_ds.isDownloading()) {
	                    m_downloadItem
	                            .setStatus(2);
	                    m_list.addItem(m_downloadItem);
	                } else {
	                    m_downloadItem
	                            .setStatus(1);
	                    m_list.addItem(m_downloadItem);

	                    m_ds.startDownloadTask(m_downloadItem);
	                }
	                
	            	// Reached after a successful add, so a PersistentException from addItem skips
	            	// this screen change.
	            	Intent it = new Intent(DownloadDcfActivity.this, DownloadTabHostActivity.class);
	    			it.putExtra("oms.mmarket.mobilemusic.completeRunninglist.launchType",
	    					"oms.mmarket.mobilemusic.completeRunninglist.normal");
	    			it.putExtra("oms.mobilemusic.DownloadTabHostActivity.tabspec", 0);
	    			startActivity(it);
	            }
				
				break;
		
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the song extras, binds DownloadService and sends the DRM policy request before the
	 * waiting dialog is built. The reply's handler dismisses m_waitingDialog, so the dialog has to
	 * exist before any listener callback runs.
	 */
	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mobilemusic_ranklist);
		
		ActivityRegistry.getInstance().addActivity(this);
		

		Bundle bundle = getIntent().getExtras();

		m_inflate = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		m_contentid = bundle.getString(TAG_CONTENT_ID);
		m_groupcode = bundle.getString(TAG_GROUP_CODE);
		m_showName = bundle.getString(TAG_TOPIC);
		m_url = bundle.getString(TAG_D2_URL);
		m_prompt = bundle.getString(TAG_D2_PROMPT);
		m_fileSize = bundle.getLong(TAG_D2_SIZE);
		m_attachId = bundle.getString(TAG_ATTACH_ID);
		setTitle(m_showName);
		// m_fileName keeps everything after the last '/' of the URL; with no '/', lastIndexOf
		// returns -1 and the whole URL is kept.
		int pos = m_url.lastIndexOf("/");
		m_fileName = m_url.substring(pos + 1);

		// Created here, on the thread that runs onSubCreate, so handleMessage runs on that same
		// thread.
		m_msgHanlder = new MsgHandler(this);
		getListView().setOnCreateContextMenuListener(this);

		Intent it = new Intent(DownloadDcfActivity.this, DownloadService.class);
		bindService(it, m_connection, Context.BIND_AUTO_CREATE);

		m_transportListener = new TransportListener(DownloadDcfActivity.this);

		try {
			m_ts = MobileMusicTransportService
					.getInstance(DownloadDcfActivity.this);
			// The reply comes back through m_transportListener, which is set before sendRequest so
			// the reply cannot arrive before a listener is in place.
			Request policyReq = RequestBuilder.build(Request.RequestType.REQ_TYPE_GET_DRM_POLICY, 
	                Request.PolicyReqType.POLICY_REQ_TYPE_FIRST);
			policyReq.addParameter("contentid",
					m_contentid);
			policyReq.addParameter("ua",
					InitServiceInfo.getUserAgent());

			m_ts.setTimeOut(20000);
			m_ts.setListener(m_transportListener);
			m_ts.sendRequest(policyReq);
		} catch (Exception e) {
			e.printStackTrace();
		}

		View view = m_inflate.inflate(R.layout.dialog_progress_circular, null);
		TextView tv = (TextView) view.findViewById(R.id.text1);
		tv.setText(R.string.load);
		m_waitingDialog = new AlertDialog.Builder(DownloadDcfActivity.this)
				.setIcon(android.R.drawable.ic_dialog_info).setView(view)
				.setNegativeButton(android.R.string.cancel,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The activity closes only when the first cancelTask returns true;
								// otherwise the listener stays set and the screen keeps waiting.
								if (m_ts.cancelTask()) {
									m_ts.setListener(null);
									m_ts.cancelTask();
									finish();
								}
							}
						}).show();
	}

	/**
	 * Undoes onSubCreate: it unregisters the activity, detaches both listeners, stops any single
	 * download task, closes the waiting dialog and unbinds the service.
	 */
	public void onSubDestroy() {
		ActivityRegistry.getInstance().removeActivity(this);

		if (m_ts != null)
			m_ts.setListener(null);

		if (null != m_ds) {
			m_ds.setSingleDownloadTaskListener(null);
			m_ds.stopSingleDownloadTask();
		}

		if (m_waitingDialog != null) {
			if (m_waitingDialog.isShowing())
				m_waitingDialog.dismiss();
		}

		// m_isBound is true only after onServiceConnected, so a binding that never connected is
		// not unbound here.
		if (m_isBound) {
			unbindService(m_connection);
		}

	}

	@Override
	public void onSubStop() {
	}

	/**
	 * Turns the policy reply into list rows of pid, icon and description. The pid is used as each
	 * row's "_id", which becomes the id passed to the click and context-menu handlers. A null or
	 * empty policy list shows a dialog whose OK closes the screen.
	 */
	public void refreshUI() {
		try {
			final String[] from = new String[] { "icon", "showname" };
			final int[] to = new int[] { R.id.listicon1, R.id.text1 };

			// SimpleCursorAdapter needs a column named "_id"; the from and to arrays map only the
			// icon and the name.
			final String cols[] = new String[] { "_id", "icon", "showname" };
			ArrayList rows = new ArrayList();
			List res = (List) m_policyResp.getListByTag("policy",
					DRMPolicyItem.class);
			if (res == null || res.isEmpty()) {
				new AlertDialog.Builder(DownloadDcfActivity.this)
						.setMessage(R.string.getfail)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setNegativeButton(
								android.R.string.ok,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).setCancelable(false).show();
				return;
			}
			for (DRMPolicyItem tmp : (List<DRMPolicyItem>) res) {
				ArrayList<Object> row = new ArrayList<Object>();
				// pids 6 and 7 get the free-policy icon and every other pid gets the DRM icon;
				// this test is separate from the 5/6 check used when the row is clicked.
				Integer pid = new Integer(tmp.pid);
				row.add(pid);
				// pids 6 and 7 get the free policy icon
				if (7 == pid || 6 == pid) {
	                row.add(R.drawable.cmcc_list_freepolicy);
				} else {
	                row.add(R.drawable.cmcc_list_drmpolicy);
				}
				row.add(tmp.pdes);
				rows.add(row);
			}

			ArrayListCursor cursor = new ArrayListCursor(cols, rows);
			ListAdapter adapter = new SimpleCursorAdapter(
					DownloadDcfActivity.this, R.layout.cmcc_list_2, cursor,
					from, to);
			setListAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the download progress, the kilobyte counts and an estimated remaining time. For
	 * example, 512000 of 2048000 bytes after 10000 ms gives 25 percent, "500KB/2000KB", and
	 * (2048000 − 512000) × 10000 / 512000 = 30000 ms left.
	 */
	public void setDownloadDialog(String msg, long finishedSize, long totalSize) {
		m_text3Message.setText(msg);

		// Clamping to totalSize keeps the percentage at or below 100 and the remaining size at or
		// above 0.
		long rest = (finishedSize > totalSize) ? totalSize : finishedSize;
		int percent = (int) (rest / (float) totalSize * 100);

		String cahceSizeStr = (rest / 1024) + "KB/" + (totalSize / 1024) + "KB";

		m_text1View.setText(cahceSizeStr);

		m_progress.setMax(100);
		m_progress.setProgress(percent);

		// time elapsed since the download started
		long remindTime = System.currentTimeMillis() - m_startDownloadTime;

		// The estimate assumes the rate so far stays the same: remaining bytes times elapsed time
		// divided by finished bytes. With no bytes finished or no time elapsed, 0 is shown.
		long remainSize = totalSize - rest;
		if (remindTime > 0 && rest > 0)
			remainSize = remainSize * remindTime / rest;
		else
			remainSize = 0;

		if (remainSize < 0)
			remainSize = 0;

		String timeStr = MusicUtils.duration2String(remainSize);
		m_text2View.setText(timeStr);

	}

	/**
	 * Shows a non-cancelable message with one OK button that only closes it.
	 */
	public void showConfirmDialog(int iconId, int messageId) {
		try {

			AlertDialog alertDialog = new AlertDialog.Builder(
					DownloadDcfActivity.this).create();
			alertDialog.setIcon(iconId);

			alertDialog.setButton(getText(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			alertDialog.setMessage(getText(messageId));
			alertDialog.setCancelable(false);

			alertDialog.setTitle(R.string.tracks);
			alertDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows a non-cancelable yes/no dialog. OK opens DownloadTabHostActivity, and also selects tab
	 * 1 when gotoCompleteLst is true; no tab is set when it is false. No only closes the dialog.
	 */
	public void showQuestionDialog(int titleId, int messageId,
			final boolean gotoCompleteLst) {
		try {
			AlertDialog _alertDialog = new AlertDialog.Builder(
					DownloadDcfActivity.this).create();

			_alertDialog.setTitle(titleId);
			_alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			_alertDialog.setButton(getText(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							Intent it = new Intent(DownloadDcfActivity.this,
									DownloadTabHostActivity.class);
							it.putExtra("oms.mmarket.mobilemusic.completeRunninglist.launchType",
									"oms.mmarket.mobilemusic.completeRunninglist.normal");
							if (gotoCompleteLst) {
								it.putExtra("oms.mobilemusic.DownloadTabHostActivity.tabspec", 1);
							}
							startActivity(it);
						}
					});
			_alertDialog.setButton2(getText(android.R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			_alertDialog.setMessage(getText(messageId));
			_alertDialog.setCancelable(false);
			_alertDialog.show();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Receives events for the service's single download task and passes each one to MsgHandler as
	 * a message; only the progress message is acted on there.
	 */
	public static class DownloadListener implements TaskListener {
	    final DownloadDcfActivity activity;
	    
	    public DownloadListener(DownloadDcfActivity activity) {
	        this.activity = activity;
	    }
	    
	    public void taskCancelled(Task task, Object result) {
	        Message msg = activity.m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_DCF_FILE_CANCEL);
	        
	        DownloadTask dtask = (DownloadTask)task;
	        DownloadItem item = dtask.getDownloadItem();
	        msg.obj = item;
	        
	        // The single task is stopped in the service before the cancel message is posted.
	        activity.m_ds.stopSingleDownloadTask();
	        // Removing queued messages of the same type first leaves at most one pending message
	        // of each kind, so only the newest is delivered.
	        activity.m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_DCF_FILE_CANCEL);
	        activity.m_msgHanlder.sendMessage(msg);
	    }

	    public void taskCompleted(Task task, Object result) {
	        // The service is told that its single task has finished before the completion is
	        // posted.
	        activity.m_ds.singleDownloadTaskComplete();

	        Message msg = activity.m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_DCF_FILE_OK);

	        DownloadTask dtask = (DownloadTask)task;
	        DownloadItem item = dtask.getDownloadItem();
	        msg.obj = item;
	        
	        activity.m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_DCF_FILE_OK);
	        activity.m_msgHanlder.sendMessage(msg);

	    }

	    public void taskFailed(Task task, Throwable e) {
	        e.printStackTrace();
	        
	        Message msg = activity.m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_DCF_FILE_FAIL);

	        // Unlike the other callbacks, the failure message carries the Task itself rather than
	        // its DownloadItem.
	        msg.obj = task;
	        
	        activity.m_ds.stopSingleDownloadTask();
	        activity.m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_DCF_FILE_FAIL);
	        activity.m_msgHanlder.sendMessage(msg);

	    }

	    /**
	     * Sends the item name and both sizes to setDownloadDialog through the handler. The int
	     * casts keep the sizes exact only up to 2147483647 bytes.
	     */
	    public void taskProgress(Task task, long downloadedSize, long totalSize) {
	        DownloadTask dtask = (DownloadTask) task;
	        DownloadItem item = dtask.getDownloadItem();
	        
	        String strMessage = item.getShowName();

	        Message msg = activity.m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_DCF_FILE_PROGRESS);
	        
	        activity.m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_DCF_FILE_PROGRESS);

	        msg.arg1 = (int)downloadedSize;
	        msg.arg2 = (int)totalSize;
	        msg.obj = strMessage;
	        
	        activity.m_msgHanlder.sendMessage(msg);
	    }

	    public void taskStarted(Task task) {
	        // Sets the start time read by setDownloadDialog's estimate, so progress must come
	        // after this call for the estimate to be right.
	        activity.m_startDownloadTime = System.currentTimeMillis();

	        DownloadTask dtask = (DownloadTask) task;
	        DownloadItem item = dtask.getDownloadItem();
	        
	        String strMessage = item.getShowName();
	        long finished = item.getDownloadSize();
	        long total = item.getFileSize();

	        Message msg = activity.m_msgHanlder.obtainMessage(MsgHandler.MSG_TYPE_DOWNLOAD_DCF_FILE_START);
	        
	        activity.m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_DOWNLOAD_DCF_FILE_START);

	        msg.arg1 = (int) finished;
	        msg.arg2 = (int) total;
	        msg.obj = strMessage;
	        
	        activity.m_msgHanlder.sendMessage(msg);
	    }
	}

	/**
	 * Runs the UI side of the policy request and the download events on the thread that created
	 * it. Only the policy OK, policy fail and download progress types are handled; the other
	 * declared types fall to default and are ignored.
	 */
	public static class MsgHandler extends Handler {
	    public static final int MSG_TYPE_GET_DRM_POLICY_FAIL = 1;
	    public static final int MSG_TYPE_GET_DRM_POLICY_OK = 2;

	    public static final int MSG_TYPE_DOWNLOAD_DCF_FILE_OK = 10;
	    public static final int MSG_TYPE_DOWNLOAD_DCF_FILE_FAIL = 11;
	    public static final int MSG_TYPE_DOWNLOAD_DCF_FILE_CANCEL = 12;
	    public static final int MSG_TYPE_DOWNLOAD_DCF_FILE_START = 13;
	    public static final int MSG_TYPE_DOWNLOAD_DCF_FILE_PROGRESS = 14;
	    
	    public static final int MSG_TYPE_DOWNLOAD_DCF_RIGHTS_OK = 20;
	    public static final int MSG_TYPE_DOWNLOAD_DCF_RIGHTS_FAIL = 21;
	    

	    final DownloadDcfActivity activity;
	    
	    public MsgHandler(DownloadDcfActivity activity) {
	        this.activity = activity;
	    }

	    

		/**
		 * A policy OK dismisses the waiting dialog and fills the list; a failure shows a dialog
		 * whose OK closes the activity.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_GET_DRM_POLICY_OK:
				activity.m_waitingDialog.dismiss();
				activity.refreshUI();
				break;
			case MSG_TYPE_GET_DRM_POLICY_FAIL:
				try {
					new AlertDialog.Builder(activity)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMessage(R.string.getfail)
							.setNegativeButton(
									android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											activity.finish();
										}
									}).setCancelable(false).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case MSG_TYPE_DOWNLOAD_DCF_FILE_PROGRESS:
				activity.setDownloadDialog((String) msg.obj, msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the DRM policy request result and turns it into MSG_TYPE_GET_DRM_POLICY_OK or
	 * _FAIL. Cancel, progress and start callbacks do nothing.
	 */
	public static class TransportListener implements TaskListener {
	    final DownloadDcfActivity activity;
	    
	    public TransportListener(DownloadDcfActivity activity) {
	        this.activity = activity;
	    }
	    
	    public void taskCancelled(Task task, Object result) {

	    }

	    /**
	     * The response is stored in the activity before the message is sent, so refreshUI finds it
	     * when the OK message is handled.
	     */
	    public void taskCompleted(Task task, Object result) {
	        activity.m_policyResp = (Response) result;
	        activity.m_policyResp.dump();

	        activity.m_waitingDialog.dismiss();
	        // Any value under "validerrorcode", even an empty one, counts as a failure; only a
	        // missing tag leads to the OK path.
	        String errorCode = activity.m_policyResp.getValueByTag("validerrorcode");
	        if (errorCode != null) {
	            Message msg = activity.m_msgHanlder
	                    .obtainMessage(MsgHandler.MSG_TYPE_GET_DRM_POLICY_FAIL);
	            activity.m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_GET_DRM_POLICY_FAIL);
	            activity.m_msgHanlder.sendMessage(msg);
	        } else {
	            Message msg = activity.m_msgHanlder
	                    .obtainMessage(MsgHandler.MSG_TYPE_GET_DRM_POLICY_OK);
	            activity.m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_GET_DRM_POLICY_OK);
	            activity.m_msgHanlder.sendMessage(msg);
	        }
	    }

	    /**
	     * A transport failure shows the same dialog as an error code in the response.
	     */
	    public void taskFailed(Task task, Throwable e) {
	        activity.m_waitingDialog.dismiss();
	        Message msg = activity.m_msgHanlder
	                .obtainMessage(MsgHandler.MSG_TYPE_GET_DRM_POLICY_FAIL);
	        activity.m_msgHanlder.removeMessages(MsgHandler.MSG_TYPE_GET_DRM_POLICY_FAIL);
	        activity.m_msgHanlder.sendMessage(msg);
	    }

	    public void taskProgress(Task task, long downloadedSize, long totalSize) {

	    }

	    public void taskStarted(Task task) {

	    }
	}
}
