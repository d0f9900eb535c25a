/*
 * Shows a multi-select list of items parsed from an XML string passed in the starting intent, and
 * sends a batch play or batch download request for the checked items. The options menu selects or
 * clears all rows, or calls sendBathProcessReq, which joins the checked items' content ids into
 * the request body and shows a progress dialog. HttpResponseListener receives the result, stores
 * the Response in a field and posts a message to MsgHandler. MsgHandler then calls
 * onGetPlaylistResponse or onGetDownloadListResponse. Each of these asks the user to confirm. On
 * yes, it records history and opens the online player, or queues downloads and opens the download
 * tabs, and then finishes.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.download.DownloadItem;
import com.welrerio.panguso.mobilemusic.download.DownloadList;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.persistent.HistoryItem;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentException;
import com.welrerio.panguso.mobilemusic.transportservice.BathProcessItem;
import com.welrerio.panguso.mobilemusic.transportservice.Content;
import com.welrerio.panguso.mobilemusic.transportservice.MobileMusicTransportService;
import com.welrerio.panguso.mobilemusic.transportservice.Request;
import com.welrerio.panguso.mobilemusic.transportservice.RequestBuilder;
import com.welrerio.panguso.mobilemusic.transportservice.Response;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MusicItem;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActivityRegistry;

public class MultiProcessListActivity extends AbstractMusicActivity {
	static final MyLogger logger = MyLogger.getLogger("MultiProcessListActivity");;

	/**
	 * Request kinds passed to sendBathProcessReq; any other value makes it return without sending.
	 * TAG_XML_RAWDATA is the intent extra key read in onSubCreate.
	 */
	public static int BATCH_REQ_TYPE_PLAYLIST = 100;
	public static int BATCH_REQ_TYPE_DOWNLOADLIST = 200;
	public static String TAG_XML_RAWDATA = "xmlRawData";

	/**
	 * Menu item ids, added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private static final int MENU_ITEM_MULTI_PLAY = 0;
	private static final int MENU_ITEM_MULTI_DOWNLOAD = 1;
	private static final int MENU_ITEM_MULTI_SELECT_ALL = 2;
	private static final int MENU_ITEM_MULTI_UNSELECT_ALL = 3;

	/**
	 * Content items parsed from the intent XML; a list position is also an index here, because
	 * initView builds rows in this order. Stays null if the extra is missing or parsing fails, and
	 * then no adapter is set.
	 */
	private List mItemList = null;
	private ListView mMultiList = null;
	MobileMusicTransportService mTs = null;
	MsgHandler mMsgHandler = null;
	private HttpResponseListener mListener = null;
	/**
	 * Progress dialog shown while a batch request runs; every listener callback except progress
	 * and start dismisses it.
	 */
	AlertDialog mAlertDialog = null;

	private LayoutInflater mInflate = null;
	/**
	 * Set by HttpResponseListener before it posts a message, and read by the handler's target
	 * method.
	 */
	Response mPlaylistResponse = null;
	Response mDownloadListResponse = null;

	/**
	 * Walks the checked-position array and keeps only entries whose value is true, because
	 * unchecked positions can remain with false. For example, positions 0 and 2 checked with
	 * content ids a and c give idList "a|c" and count 2. With no entries at all, idList stays null
	 * and count is 0.
	 */
	private ContentIdContainer getCheckedItemIdList() {
		SparseBooleanArray checkedItems = mMultiList.getCheckedItemPositions();
		String retStr = null;
		/** Count the number of selected item into list */
		int count = 0;
		/** Use StringBuffer to concat all the selected item's contentid */
		StringBuffer sb = new StringBuffer();
		int len = checkedItems.size();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				if (checkedItems.valueAt(i)) {
					// keyAt gives the list position, used directly as an index into mItemList; the
					// contentid value is taken from the item's link URL.
					sb.append(MusicUtils.parseUrlTagValue(((Content) mItemList
							.get(checkedItems.keyAt(i))).link, "contentid"))
							.append("|");
					count++;
				}
			}
			retStr = sb.toString();
			/** delete the last character if it`s "|" */
			if (retStr.endsWith("|")) {
				retStr = retStr.substring(0, retStr.length() - 1);
			}
		}
		/**
		 * Put result in ContentIdContainer class, including count of item and
		 * the contentid list
		 */
		final ContentIdContainer result = new ContentIdContainer();
		result.count = count;
		result.idList = retStr;
		return result;
	}

	/**
	 * Runs from MsgHandler once a download-list response with a non-null info tag has been stored.
	 * It shows info in a yes/no dialog, and yes queues one DownloadItem per returned item.
	 */
	final void onGetDownloadListResponse() {
		if (mDownloadListResponse != null) {
			final String info = mDownloadListResponse.getValueByTag("info");
			final List listByTag = mDownloadListResponse.getListByTag("item",
					BathProcessItem.class);
			String pidStr = mDownloadListResponse.getValueByTag("pid");
			int pid = 0;
			if (pidStr != null) {
				// Integer.parseInt throws NumberFormatException if pid is not a decimal integer.
				pid = Integer.parseInt(pidStr);
			} else {
				/** If the pid is null, the listByTag will clear automatically */
				listByTag.clear();
			}
			// Copied into a final local so the click listener can capture it; it is 0 when pid was
			// absent, and in that case the list was just cleared.
			final int playlistId = pid;
			AlertDialog ad = new AlertDialog.Builder(MultiProcessListActivity.this).create();
			ad.setButton(getText(android.R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// With no items, yes only closes the dialog and the activity stays
							// open.
							if (listByTag != null && !listByTag.isEmpty()) {
								MusicDao.getInstance(MultiProcessListActivity.this);
								int len = listByTag.size();
								for (int i = 0; i < len; i++) {
									String singerInfo = ((BathProcessItem) listByTag.get(i)).topic;
									/** parse url to file name */
									String url = ((BathProcessItem) listByTag.get(i)).link;
									// File name is the text after the last '/', e.g.
									// ".../music/song.mp3" gives "song.mp3", appended to the SD
									// song directory; a URL without '/' is used whole.
									String name = url.substring(url
											.lastIndexOf("/") + 1);
									// Long.valueOf throws NumberFormatException on a non-numeric
									// size string.
									long size = Long.valueOf(((BathProcessItem) listByTag.get(i)).size);
									String contentid = ((BathProcessItem) listByTag
											.get(i)).contentid;

									// Stamped with the current time in milliseconds and tagged
									// with playlistId and the item's content id.
									DownloadItem item = new DownloadItem(
											-1L, 4, url, new Date()
													.getTime(),
											InitServiceInfo.getSDSongStoreDIR()
													+ name, singerInfo, size,
											0, playlistId, contentid, "0","0");
									// A persistence failure is printed and the loop moves on to
									// the next item.
									try {
										DownloadList.getInstance(MultiProcessListActivity.this).addItem(item);
									} catch (PersistentException e) {
										e.printStackTrace();
									}
								}
								// Opens the download tabs with a launch-type extra before this
								// activity finishes.
								if (!listByTag.isEmpty()) {
									/** Jump to the download list page */
									Intent it = new Intent(
											MultiProcessListActivity.this,
											DownloadTabHostActivity.class);
									it.putExtra(
											"oms.mmarket.mobilemusic.completeRunninglist.launchType",
											"oms.mmarket.mobilemusic.completeRunninglist.startAlarmDownload");
									MultiProcessListActivity.this.startActivity(it);
								}
								/** finish the current activity */
								MultiProcessListActivity.this.finish();
							}
						}
					});
			// No only closes the dialog; the checked rows remain, so the user can send again.
			ad.setButton2(getText(android.R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							/**
							 * When the user select no button,it will do nothing
							 */
						}
					});
			ad.setTitle(R.string.multi_download);
			ad.setMessage(info);
			ad.show();
		}
	}

	/**
	 * Runs from MsgHandler once a playlist response with a non-null info tag has been stored. Yes
	 * writes one history row per item and hands all items to the online playing screen.
	 */
	final void onGetPlaylistResponse() {
		if (mPlaylistResponse != null) {
			final String info = mPlaylistResponse.getValueByTag("info");
			final List listByTag = mPlaylistResponse.getListByTag("item",
					BathProcessItem.class);
			AlertDialog ad = new AlertDialog.Builder(MultiProcessListActivity.this).create();
			ad.setButton(getText(android.R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listByTag != null && !listByTag.isEmpty()) {
								ArrayList li = new ArrayList();
								int len = listByTag.size();
								final PersistentDao dao = MusicDao.getInstance(MultiProcessListActivity.this);
								for (int i = 0; i < len; i++) {
									String singerInfo = ((BathProcessItem) listByTag.get(i)).topic;
									String contentid = ((BathProcessItem) listByTag.get(i)).contentid;
									// Splits the topic at its last '(': "Song (Artist)" gives name
									// "Song " with the space kept, and singer "Artist" with the
									// final character dropped. Without '(' the whole topic is the
									// name and the singer is the nonartist string.
									int idx = singerInfo.lastIndexOf("(");
									String singer = "";
									String name = singerInfo;
									if (idx != -1) {
										name = singerInfo.substring(0, idx);
										singer = singerInfo.substring(
												idx + 1, singerInfo.length() - 1);
									} else {
										singer = MultiProcessListActivity.this.getText(
												R.string.nonartist).toString();
									}
									String url = ((BathProcessItem) listByTag
											.get(i)).link;
									logger.d("Online Url is: " + url);
									/** Add history record into database */
									HistoryItem item = new HistoryItem();
									item.setName(name);
									item.setArtist(singer);
									item.setUrl(url);
									item.setCreateTime(new Date().getTime());
									item.setContentID(contentid);
									// The history row is written before playback starts, once per
									// item.
									dao.createHistoryItem(item);
									/**
									 * Create a new MusicItem and add into a
									 * voluntary list
									 */
									MusicItem vitem = new MusicItem(-1L, url,
											name, singer, -1, "<unknown>", -1L);
									vitem.contentID = contentid;
									li.add(vitem);
								}
								if (!li.isEmpty()) {
									/**
									 * Jump to activity
									 * MobileMusicOnlinePlayingActivity
									 */
									Intent it = new Intent(
											MultiProcessListActivity.this,
											MobileMusicOnlinePlayingActivity.class);
									it.putParcelableArrayListExtra("list", li);
									/** Put a history Id */
									it.putExtra("historyId", 1l);
									it.putExtra("position", 0);
									MultiProcessListActivity.this.startActivity(it);
								}
								/** Finish the current activity */
								MultiProcessListActivity.this.finish();
							}
						}
					});
			ad.setButton2(getText(android.R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							/**
							 * When the user select no button,it will do nothing
							 */
						}
					});
			ad.setTitle(R.string.multi_play);
			ad.setMessage(info);
			ad.show();
		}
	}

	/**
	 * Sets every row to the given checked state; does nothing when the list is missing or empty.
	 */
	private void selectAllItems(boolean selectedStain) {
		int len = 0;
		if (mMultiList != null && (len = mMultiList.getCount()) > 0) {
			for (int i = 0; i < len; i++) {
				mMultiList.getItemIdAtPosition(i);
				mMultiList.setItemChecked(i, selectedStain);
			}
		}
	}

	/**
	 * Builds the request for the given kind with the user agent, then adds itemcount and uses the
	 * pipe-joined ids as the body. The listener is set before sendRequest so the result reaches
	 * this activity. With nothing checked, a toast is shown and nothing is sent.
	 */
	private void sendBathProcessReq(int type) {
		Request req = null;
		if (type == BATCH_REQ_TYPE_PLAYLIST) {
			req = RequestBuilder.build(Request.RequestType.REQ_TYPE_PLAYLIST);
			req.addParameter("ua", InitServiceInfo.getUserAgent());
		} else if (type == BATCH_REQ_TYPE_DOWNLOADLIST) {
			req = RequestBuilder.build(Request.RequestType.REQ_TYPE_DOWNLOADLIST);
			req.addParameter("ua", InitServiceInfo.getUserAgent());
		} else {
			return;
		}

		final ContentIdContainer ret = getCheckedItemIdList();

		if (ret.count > 0) {
			req.addParameter("itemcount", String.valueOf(ret.count));
			req.setEntity(ret.idList);
			mTs.setListener(mListener);
			mTs.sendRequest(req);
			mAlertDialog.show();
		} else {
			/** The user doesn't select any item in list.Toast to warn. */
			Toast.makeText(this, R.string.pls_select_item, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Builds a two-column cursor where _id is the row index and title is the item's topic, and
	 * binds title to text1 in each row layout.
	 */
	protected void initView() {
		// 判断数据集是否为空
		if (mItemList != null) {
			int i = 0;
			String[] COLS = { "_id", "title" };
			String[] uiBindFrom = { "title" };
			ArrayList rows = new ArrayList();
			int[] uiBindTo = { R.id.text1 };
			for (i = 0; i < mItemList.size(); i++) {
				ArrayList row = new ArrayList();
				Content item = (Content) mItemList.get(i);
				row.add(Integer.valueOf(i));
				row.add(item.topic);
				rows.add(row);
			}
			ArrayListCursor c = new ArrayListCursor(COLS, rows);
			SimpleCursorAdapter songlist = new SimpleCursorAdapter(this,
					R.layout.cmcc_list_14, c, uiBindFrom, uiBindTo);
			mMultiList.setAdapter(songlist);
		}
	}

	/**
	 * Adds the four actions in group 0 with the same order value, each with its toolbar icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ITEM_MULTI_PLAY, 0, R.string.multi_play).setIcon(
				getResources().getDrawable(R.drawable.cmcc_toolbar_group_play));
		menu.add(0, MENU_ITEM_MULTI_DOWNLOAD, 0, R.string.multi_download)
				.setIcon(getResources().getDrawable(R.drawable.cmcc_toolbar_group_dl));
		menu.add(0, MENU_ITEM_MULTI_SELECT_ALL, 0, R.string.select_all).setIcon(
				getResources().getDrawable(R.drawable.cmcc_toolbar_selectall));
		menu.add(0, MENU_ITEM_MULTI_UNSELECT_ALL, 0, R.string.unselect_all)
				.setIcon(getResources().getDrawable(R.drawable.cmcc_toolbar_clearall));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_MULTI_PLAY:
			sendBathProcessReq(BATCH_REQ_TYPE_PLAYLIST);
			break;
		case MENU_ITEM_MULTI_DOWNLOAD:
			// Batch download is refused with a toast when the QQ order value is unset or equals
			// "2", ignoring case.
			if (InitServiceInfo.getQqOrder() == null
					|| InitServiceInfo.getQqOrder().equalsIgnoreCase("2")) {
				Toast.makeText(this, R.string.cannot_batch_download,
						Toast.LENGTH_SHORT).show();
			} else {
				sendBathProcessReq(BATCH_REQ_TYPE_DOWNLOADLIST);
			}
			break;
		case MENU_ITEM_MULTI_SELECT_ALL:
			selectAllItems(true);
			break;
		case MENU_ITEM_MULTI_UNSELECT_ALL:
			selectAllItems(false);
			break;
		}
		// The superclass result is returned for every item, including the ones handled here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Registers the activity and parses the item list from the intent extra. It creates the
	 * transport service, handler and listener before the views, then builds the list, the progress
	 * dialog and the adapter.
	 */
	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		ActivityRegistry.getInstance().register(this);
		/** Use bundle to get the xml string defined in TAG_XML_RAWDATA */
		Intent it = this.getIntent();
		if (it != null) {
			String str = it.getStringExtra(TAG_XML_RAWDATA);
			if (str != null) {
				try {
					mItemList = Response.parse(str.getBytes()).getListByTag(
							"item", Content.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/** Get the instance of MobileMusicTransportService */
		try {
			mTs = MobileMusicTransportService
					.getInstance(MultiProcessListActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** Initial MsgHandler instance */
		mMsgHandler = new MsgHandler();
		mListener = new HttpResponseListener();

		setContentView(R.layout.multi_music_process);
		mMultiList = (ListView) findViewById(R.id.multi_list);
		// Multiple choice mode lets getCheckedItemPositions track several rows at once.
		mMultiList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View progressView = mInflate.inflate(
				R.layout.dialog_progress_circular, null);
		TextView loading_text = (TextView) progressView
				.findViewById(R.id.text1);
		loading_text.setText(getText(R.string.load));
		// setCancelable(false) stops the back key from dismissing the dialog. Only the cancel
		// button closes it, and that button clears the service listener before cancelling the
		// task.
		mAlertDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info).setView(
						progressView).setNegativeButton(
						android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mTs.setListener(null);
								mTs.cancelTask();
								return;
							}
						}).setCancelable(false).create();
		/** Init list view */
		initView();
	}

	@Override
	protected void onSubDestroy() {
		// Pairs with the register call in onSubCreate.
		ActivityRegistry.getInstance().unregister(this);
		super.onSubDestroy();
	}

	/**
	 * A wrapper for arguments of batch requests
	 * 
	 */
	class ContentIdContainer {
		/**
		 * Number of checked positions; idList holds their pipe-joined content ids.
		 */
		public int count;
		public String idList;

		ContentIdContainer() {
		}
	}

	/**
	 * Every callback except progress and start dismisses the progress dialog. A completed result
	 * is routed by its request type, and a response without an info tag counts as a failure.
	 * Results of other request types are dropped after the dismiss.
	 */
	public class HttpResponseListener implements TaskListener {

		public HttpResponseListener() {
			super();
		}

		@Override
		public void taskCancelled(Task task, Object result) {
			MultiProcessListActivity.this.mAlertDialog.dismiss();
		}

		@Override
		public void taskCompleted(Task task, Object result) {
			MultiProcessListActivity.this.mAlertDialog.dismiss();
			// The result is cast to Response, so a completed task must yield a Response.
			if (((Response) result).getRequest_type() == Request.RequestType.REQ_TYPE_PLAYLIST) {
				MultiProcessListActivity.this.mPlaylistResponse = (Response) result;

				if (MultiProcessListActivity.this.mPlaylistResponse.getValueByTag("info") == null) {
					/*
					 * Request getPlaylist is failed if the value of TAG_info is
					 * null
					 */
					MultiProcessListActivity.this.mMsgHandler.sendMessage(MultiProcessListActivity.this.mMsgHandler.obtainMessage(MsgHandler.MSG_TYPE_GET_MESSAGE_FAIL));
				} else {
					MultiProcessListActivity.this.mMsgHandler.sendMessage(MultiProcessListActivity.this.mMsgHandler.obtainMessage(MsgHandler.MSG_TYPE_GET_PLAYLIST_OK));
				}

			} else if (((Response) result).getRequest_type() == Request.RequestType.REQ_TYPE_DOWNLOADLIST) {
				MultiProcessListActivity.this.mDownloadListResponse = (Response) result;

				if (MultiProcessListActivity.this.mDownloadListResponse.getValueByTag("info") == null) {
					/*
					 * Request getDownloadList is failed if the value of TAG_info is
					 * null
					 */
					MultiProcessListActivity.this.mMsgHandler.sendMessage(MultiProcessListActivity.this.mMsgHandler.obtainMessage(MsgHandler.MSG_TYPE_GET_MESSAGE_FAIL));
				} else {
					MultiProcessListActivity.this.mMsgHandler.sendMessage(MultiProcessListActivity.this.mMsgHandler.obtainMessage(MsgHandler.MSG_TYPE_GET_DOWNLOADLIST_OK));
				}

			}

		}

		@Override
		public void taskFailed(Task task, Throwable e) {
			// Any failure shows the same get-fail toast as a missing info tag.
			MultiProcessListActivity.this.mAlertDialog.dismiss();
			MultiProcessListActivity.this.mMsgHandler.sendMessage(MultiProcessListActivity.this.mMsgHandler.obtainMessage(MsgHandler.MSG_TYPE_GET_MESSAGE_FAIL));
		}

		/**
		 * Progress and start events are ignored.
		 */
		@Override
		public void taskProgress(Task task, long total, long n) {

		}

		@Override
		public void taskStarted(Task task) {

		}

	}

	/**
	 * -1:显示请求数据失败 1：显示playlist 2：显示downloadlist
	 * 
	 */
	class MsgHandler extends Handler {

		/**
		 * Built without a Looper argument, so it is bound to the looper of the thread that runs
		 * onSubCreate.
		 */
		MsgHandler() {
			super();
		}

		/**
		 * Message codes: -1 for a failed request, 1 for a playlist result, and 2 for a
		 * download-list result.
		 */
		public static final int MSG_TYPE_GET_MESSAGE_FAIL = -1;
		public static final int MSG_TYPE_GET_PLAYLIST_OK = 1;
		public static final int MSG_TYPE_GET_DOWNLOADLIST_OK = 2;

		@Override
		public void handleMessage(Message msg) {
			// Each code shows the failure toast or opens the matching confirmation dialog; unknown
			// codes are ignored.
			switch (msg.what) {
			case MSG_TYPE_GET_MESSAGE_FAIL:
				Toast.makeText(MultiProcessListActivity.this, R.string.getfail, Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_TYPE_GET_PLAYLIST_OK:
				MultiProcessListActivity.this.onGetPlaylistResponse();
				break;
			case MSG_TYPE_GET_DOWNLOADLIST_OK:
				MultiProcessListActivity.this.onGetDownloadListResponse();
				break;
			default:
				break;
			}
		}

	}

}
