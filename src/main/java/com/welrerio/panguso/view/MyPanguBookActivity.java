/*
 * Shows the user's tracked book items in a list and lets the user select all, delete or clear them
 * through listener objects built around this activity. One pending-request id, requestId, gates
 * the network work: loadTrackList and deleteTrack do nothing while it is non-negative, and
 * openGprs cancels that request and resets it to -1. Each request shows a cancelable progress
 * dialog, builds a service URL through AppConfig and StringUtil, and hands a handler object to the
 * shared DataFetcher. onAppStop reads the "bk" intent extra, cancels any pending request and then
 * reloads the list.
 */
package com.welrerio.panguso.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.util.ArrayList;

import unnamed.ActivityRegistry;
import unnamed.AppConfig;
import unnamed.BookCancelListener;
import unnamed.BookClearClickListener;
import unnamed.BookDeleteClickListener;
import unnamed.BookDeleteHandler;
import unnamed.BookFinishClickListener;
import unnamed.BookSelectAllClickListener;
import unnamed.BookTrackAdapter;
import unnamed.BookTrackController;
import unnamed.BookTrackListHandler;
import unnamed.DataFetcher;
import unnamed.StringUtil;
import unnamed.UserInfo;

public class MyPanguBookActivity
		extends BasicActivity
{
	/**
	 * Exposes this activity as a Context to the listener and handler objects that receive it.
	 */
	public Context 						context = this;
	private View 						backButton;		// 返回按钮
	private ListView 					trackListView;	// 收藏项列表
	public TextView 					allButton;		// 全选按钮
	private TextView 					deleteButton;	// 删除按钮
	private TextView 					clearButton;	// 清空按钮

	private BookTrackAdapter 			adapter;				// 收藏项列表Adapter

	public ProgressDialog 				progressDialog;
	public BookTrackController 			controller = new BookTrackController(this);
	/**
	 * Id of the in-flight DataFetcher request, or -1 when there is none. Any value of 0 or more
	 * makes loadTrackList and deleteTrack return early until openGprs cancels the request and
	 * resets it.
	 */
	public int 							requestId = -1;

	/**
	 * Raw list that is handed to BookTrackAdapter by refreshList, both on first creation and on
	 * each later update.
	 */
	public ArrayList 					trackList = new ArrayList();	// 收藏项数据

	/**
	 * Holds the "bk" intent extra, or an empty string when it is absent. It is sent as the bk
	 * parameter of the list request.
	 */
	private String 						bookKey = "";

	public boolean 						loaded;
	public boolean 						refreshing;
	public boolean 						hasData;
	
	/**
	 * 弹出进度对话框，则用户如果使用“返回”键则取消下载；
	 */
	private DialogInterface.OnCancelListener 	cancelListener =  new BookCancelListener(this);
	/**
	 * 返回按钮处理
	 */
	private View.OnClickListener 				backClickListener = new BookFinishClickListener(this);
	/**
	 * 全选按钮处理
	 */
	private View.OnClickListener 				selectAllClickListener = new BookSelectAllClickListener(this);
	/**
	 * 删除按钮处理
	 */
	private View.OnClickListener 				deleteClickListener = new BookDeleteClickListener(this);
	/**
	 * 清空按钮处理
	 */
	private View.OnClickListener 				clearClickListener = new BookClearClickListener(this);
	
	//------------------------------------------------------

	/**
	 * 构造GPRS网络请求，删除在线收藏项；
	 */
	public final int deleteTrack(String pguid, String contentId)
	{
		// Only one request may be outstanding, so a delete asked for during a load or another
		// delete is dropped rather than queued.
		if (requestId >= 0)
		{
			Log.d("MyPanguBookActivity", "-------deleteBookTrack waiting");
			return -1;
		}

		// The dialog is shown before the fetch starts so that its cancel listener can cover the
		// whole request.
		showProgress(true, R.string.mypangu_fav_processing);

		DataFetcher fetcher = getRequestQueue();
		String url = AppConfig.getInstance(this).
		 		getServiceEntry("delete_track_book", "/panguso/client/delTrackBook.action");
		url = StringUtil.setUrlParam(url, "pguid", pguid);
		url = StringUtil.setUrlParam(url, "contentIds", (contentId));
		// The bk and op parameters are fixed for deletes, while contentIds carries the given
		// contentId string unchanged.
		url = StringUtil.setUrlParam(url, "bk", "mtrace_blist");
		url = StringUtil.setUrlParam(url, "op", "delete");
		// Joins the path and its query with AppConfig's serviceHost to form the full request URL.
		url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(this).serviceHost);
		Log.e("MyPanguBookActivity", "-----deleteBookTrack----url:" + url);

		BookDeleteHandler cb = new BookDeleteHandler(this);
		// Storing the returned id is what blocks further loads and deletes until openGprs clears
		// it.
		requestId = fetcher.fetch(url, cb, null, null, true);

		// The result is -1 whether the request was started or refused. The started request is
		// tracked only through requestId.
		return -1;
	}

	/**
	 * 取消已发出的GPRS网络请求；
	 */
	public final void openGprs()
	{
		if (requestId >= 0)
		{
			DataFetcher fetcher = getRequestQueue();
			// requestId is reset even when no fetcher is available, so a lost queue cannot leave
			// the activity blocked.
			if (fetcher != null)
			{
				fetcher.cancel(requestId);
			}
			requestId = -1;
		}
	}

	//------------------------------------------------------

	/**
	 * 显示进度对话框（显示或隐藏）；
	 */
	public final void showProgress(boolean visible, int id)
	{
		if (visible)
		{
			// The dialog is built once and then reused until showProgress(false, ...) drops it.
			// Its message is set again below so that a reused dialog shows the text for the
			// current id.
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(this, R.style.pangu_dialog);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(getString(id));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnCancelListener(cancelListener);
			}

			progressDialog.setMessage(getString(id));

			progressDialog.show();
			// Runs after show(), because the dialog installs its own view when it is first shown
			// and would replace a layout set earlier.
			progressDialog.setContentView(R.layout.progress_dialog);
		}
		else
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				// Clearing the reference makes the next show build a fresh dialog with the cancel
				// listener attached.
				progressDialog = null;
			}
		}
	}

	//------------------------------------------------------

	/**
	 * 发送GPRS请求，获取收藏项列表（异步获取）；
	 */
	public final void loadTrackList()
	{
		if (requestId >= 0)
		{
			Log.d("MyPanguBookActivity", "-------BookTrackList loading");
			return;
		}

		showProgress(true, R.string.mypangu_fav_loading);
		// Resets the all button's label to its select-all text before the list is fetched again.
		allButton.setText(R.string.sub_all_select);

		DataFetcher fetcher = getRequestQueue();
		String url = AppConfig.getInstance(this).
				getServiceEntry("my_track_book", "/panguso/client/myTrackBook.action");
		// The user id is sent as pguid as returned, with no check for an empty value.
		String pguid = UserInfo.getUserId(getContentResolver());
		url = StringUtil.setUrlParam(url, "pguid", pguid);
		url = StringUtil.setUrlParam(url, "bk", bookKey);
		url = StringUtil.setUrlParam(url, "op", "list");
		url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(this).serviceHost);
		Log.e("MyPanguBookActivity", "-----loadBookTrackList----url:" + url);

		BookTrackListHandler cb = new BookTrackListHandler(this);
		requestId = fetcher.fetch(url, cb, null, null, true);

	}
	
	/**
	 * 收藏项列表数据更新后，刷新列表；
	 */
	public final void refreshList()
	{
		// The adapter is created and attached on the first refresh only. Later refreshes just pass
		// the current trackList to it.
		if (adapter == null)
		{
			adapter = new BookTrackAdapter(this, this, trackList);
			trackListView.setAdapter(adapter);
		}
		else
		{
			adapter.setItems(trackList);
		}
	}

	//------------------------------------------------------

	@Override
	public final void onAppStop()
	{
		super.onAppStop();
		// The extra is read again on each call, so a new intent's bk value takes effect on the
		// next reload.
		bookKey = getIntent().getStringExtra("bk");
		if (bookKey == null)
		{
			bookKey = "";
		}
		// Cancelling first matters, because loadTrackList returns early while a request is
		// pending. Without it, the reload could be skipped.
		openGprs();
		loadTrackList();
	}

	//------------------------------------------------------
	/**
	 * 初始化，加载关联布局文件；
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The base setup runs first. requestWindowFeature must come before setContentView, or the
		// platform rejects the feature request.
		super.setupBase(savedInstanceState, false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_track);
		ActivityRegistry.getInstance().register(this);

		findViewById(R.id.mainwindow);

		this.backButton		= findViewById(R.id.book_track_back);
		this.trackListView 	= (ListView) findViewById(R.id.book_track_list);
		this.allButton 		= (TextView) findViewById(R.id.book_track_all);
		this.deleteButton 	= (TextView) findViewById(R.id.book_track_delete);
		this.clearButton 	= (TextView) findViewById(R.id.book_track_clear);
		backButton.setOnClickListener(backClickListener);
		allButton.setOnClickListener(selectAllClickListener);
		deleteButton.setOnClickListener(deleteClickListener);
		clearButton.setOnClickListener(clearClickListener);
	}

	/**
	 * 退出，释放资源；
	 */
	@Override
	protected void onDestroy()
	{
		ActivityRegistry.getInstance().unregister(this);
		// Cancels any outstanding fetch so that its handler does not act on a destroyed activity.
		openGprs();
		super.onDestroy();
	}
}
