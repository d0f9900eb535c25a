/*
 * Book home screen: a list whose header holds a cover flow of hot books and whose rows show
 * recommended books, both fetched through the activity's request queue. refreshBooks clears the
 * icon cache when it is stale, resets paging and state, and then starts both requests. Each
 * request id marks a load as pending, so a second load of the same kind is skipped until
 * cancelRequests, or hiding the view, resets it. Results arrive in HotBookResponseCallback and
 * RecommendBookResponseCallback, and updateCoverFlow and updateBookList push coverBooks and
 * listBooks into adapters created on first use.
 */
package com.welrerio.panguso.view.mainactivity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.book.CoverFlow;
import com.welrerio.panguso.book.MyListView;
import com.welrerio.panguso.view.common.BasicActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BookHomeGestureListener;
import unnamed.BookHomeTouchListener;
import unnamed.BookHotItemClickListener;
import unnamed.RecommendBookListAdapter;
import unnamed.RecommendBookScrollListener;
import unnamed.BookRecommendClickListener;
import unnamed.BookRecommendItemClickListener;
import unnamed.CoverFlowImageAdapter;
import unnamed.DataFetcher;
import unnamed.DataHolder;
import unnamed.HotBookResponseCallback;
import unnamed.PanguPrefs;
import unnamed.RecommendBookResponseCallback;
import unnamed.StringUtil;
import unnamed.UserInfo;
import unnamed.UserInfoManager;

public class MainContentViewBookHome extends FrameLayout {
	public BasicActivity activity;
	public UserInfoManager loader;
	public CoverFlow coverFlow;
	/**
	 * -1 means no hot-book request is pending; otherwise it holds the id from fetch, used to
	 * cancel the request.
	 */
	public int hotBookRequestId = -1;
	/**
	 * Same convention as hotBookRequestId, for the recommend request.
	 */
	public int recommendBookRequestId = -1;
	public MyListView bookList;
	public int textSize = 2;
	private CoverFlowImageAdapter coverAdapter;
	public ArrayList coverBooks = new ArrayList();// cover book list
	private RecommendBookListAdapter listAdapter;
	public ArrayList listBooks;// book list
	private ProgressDialog progressDialog;
	public TextView headerTitle;
	/**
	 * Page index sent as curPage in the recommend request; refreshBooks resets it to 0.
	 */
	public int curPage = 0;
	public int totalCount;
	private ImageView myBooksButton;
	public Bitmap defaultCover;
	/**
	 * Re-read from the TranscodeServer preferences on each recommend load and sent as the pgdid
	 * header.
	 */
	private String deviceId = "";
	public Handler handler;

	public MainContentViewBookHome(BasicActivity activity, DataHolder entry) {
		super(activity);

		this.activity = activity;
		this.textSize = AppConfig.getInstance(this.activity).textSize;
		Resources resources = getResources();

		// Uses the activity's request queue, which is null if setupBase has not run.
		this.loader = new UserInfoManager(this.activity,
				this.activity.getRequestQueue(), null);

		// routine work
		View vRootView = View.inflate(this.activity, R.layout.book_home, null);
		bookList = (MyListView) vRootView.findViewById(R.id.book_list);

		// -1 is MATCH_PARENT for both width and height.
		addView(vRootView, new FrameLayout.LayoutParams(-1, -1));

		// cover flow
		View headerView = View.inflate(this.activity, R.layout.book_header_view,
				null);
		headerView.setClickable(false);
		headerTitle = (TextView) headerView.findViewById(R.id.head_book_title);
		coverFlow = (CoverFlow) headerView.findViewById(R.id.hot_book_cover_flow);
		// Duration is in milliseconds, so each animation lasts one second.
		coverFlow.setAnimationDuration(1000);
		coverFlow.setSpacing(-5);
		myBooksButton = (ImageView) headerView.findViewById(R.id.my_books);
		myBooksButton.setOnClickListener(new BookRecommendClickListener(this));
		GestureDetector gestureDetector = new GestureDetector(this.activity, new BookHomeGestureListener(this));
		coverFlow.setOnTouchListener(new BookHomeTouchListener(this,gestureDetector));
		coverFlow.setOnItemClickListener(new BookHotItemClickListener(this));

		listBooks = new ArrayList(10);

		// list view
		bookList.addHeaderView(headerView, null, false);

		View footerView = View.inflate(this.activity,
				R.layout.book_home_list_footer, null);
		footerView.setClickable(false);
		bookList.addFooterView(footerView, null, false);

		// book data list
		bookList.setAdapter(null);
		bookList.setOnItemClickListener(new BookRecommendItemClickListener(this));
		bookList.setOnScrollListener(new RecommendBookScrollListener(this));

		defaultCover = BitmapFactory.decodeResource(resources, R.drawable.default_book);
	}
	
	/**
	 * bitmap to bytes
	 * 
	 * @param bm
	 *            the bitmap to compress as JPEG
	 * @return byte[]
	 */
	public static byte[] bitmapToBytes(MainContentViewBookHome obj, Bitmap bm) {
		// Compresses at JPEG quality 100, the highest, into an in-memory stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Cancels whichever requests are pending and resets their ids to -1 so new loads can start,
	 * then closes the loading dialog. Nothing happens when the activity or its queue is missing.
	 */
	private void cancelRequests() {
		if (activity != null) {
			DataFetcher queue = activity.getRequestQueue();
			if (queue != null) {
				// cancel recommend request
				if (recommendBookRequestId >= 0) {
					queue.cancel(recommendBookRequestId);
					recommendBookRequestId = -1;
				}

				// cancel hot list request
				if (hotBookRequestId >= 0) {
					queue.cancel(hotBookRequestId);
					hotBookRequestId = -1;
				}

				// msgId is not read when hiding.
				showLoading(false, -1);
			}
		}
	}

	public final void refreshBooks() {
		{
			// A missing or unparsable timestamp becomes 0, so the cache counts as stale; 600000 ms
			// is ten minutes.
			long icon_refresh_ts = StringUtil.parseLongOr(
					PanguPrefs.getPrefString(activity.getContentResolver(),
							"pangu_book_home", "icon_refresh_ts", ""), 0L);

			// drop the icon cache when it is older than ten minutes
			if ((System.currentTimeMillis() - icon_refresh_ts) > 600000L) {
				Log.i("MainContentViewBookHome",
						"------timeout, delete icon cache");
				String oldCachePath = activity.getCacheDir().toString();
				if (!oldCachePath.endsWith(File.separator))
					oldCachePath += File.separator;
				// A separator is appended only if absent, so both "x" and "x/" give "x/book_home".
				oldCachePath += "book_home";

				AppUtils.deleteDir(oldCachePath);
			}
		}

		cancelRequests();
		curPage = 0;
		headerTitle.setText(new String(""));
		listBooks.clear();

		// Pushes the now-empty list into the adapter so old rows disappear before new data
		// arrives.
		updateBookList();
		loadRecommendBooks();

		// load hot book
		if (hotBookRequestId >= 0) {
			Log.i("MainContentViewBookHome",
					"HotBook : loading");
		} else {
			DataFetcher queue = activity.getRequestQueue();
			String url = StringUtil
					.buildHttpUrl(
							AppConfig.getInstance(activity)
									.getServiceEntry("get_hot_book",
											"/panguso/client/hotBook.action"),
							AppConfig.getInstance(activity).serviceHost);
			// The returned id marks the hot-book request as pending until cancelRequests resets
			// it.
			hotBookRequestId = queue.fetch(url,
					new HotBookResponseCallback(this), null, null, true);
		}
	}

	/**
	 * Shows or closes the single loading dialog. The message is set only when the dialog is
	 * created, so a later msgId is ignored while that dialog still exists.
	 */
	public final void showLoading(boolean show, int msgId) {
		if (show) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity,
						R.style.pangu_dialog);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(activity.getString(msgId));
				progressDialog.setCanceledOnTouchOutside(false);
			}

			progressDialog.show();
			// Set after show() so this layout replaces the content ProgressDialog builds when
			// first shown.
			progressDialog.setContentView(R.layout.progress_dialog);
			
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				// Cleared so the next show builds a new dialog with the new message.
				progressDialog = null;
			}
		}
	}

	// load recommend book XML from server
	public final void loadRecommendBooks() {

		// A pending recommend request makes repeated calls a no-op, so requests do not stack.
		if (recommendBookRequestId >= 0) {
			Log.i("MainContentViewBookHome",
					"RecommendBook : loading");
		} else {
			DataFetcher queue = activity.getRequestQueue();

			// Mode 0 is MODE_PRIVATE; a missing DeviceID sends an empty pgdid header.
			SharedPreferences prefs = activity.getSharedPreferences(
					"TranscodeServer", 0);
			deviceId = prefs.getString("DeviceID", "");
			Map headers = new HashMap();
			headers.put("pgdid", deviceId);
			Log.i("MainContentViewBookHome",
					"------- pgdid:" + deviceId);

			String url = AppConfig.getInstance(activity)
					.getServiceEntry("book_recommend",
							"/panguso/client/bookRecommend.action");
			url = StringUtil.setUrlParam(url, "pguid",
					UserInfo.getUserId(activity.getContentResolver()));
			
			Log.i("MainContentViewBookHome",
					"------- pguid:"
							+ UserInfo.getUserId(activity.getContentResolver()));

			url = StringUtil.setUrlParam(url, "curPage", "" + curPage);
			url = StringUtil.setUrlParam(url, "bk", "mbook_brecomm");
			url = StringUtil.setUrlParam(url, "op", "list");
			// The host is applied last, after all query parameters are set.
			url = StringUtil.buildHttpUrl(url,
					AppConfig.getInstance(activity).serviceHost);

			Log.i("MainContentViewBookHome",
					"-------loadRecommendBookXML url:" + url);

			// The dialog stays up until cancelRequests or another caller hides it.
			showLoading(true, R.string.load);
			recommendBookRequestId = queue.fetchWithParams(url,
					new RecommendBookResponseCallback(this), null, null, true, headers);
		}
	}

	public final void reload() {
		refreshBooks();
	}

	public final void updateCoverFlow() {
		if (coverAdapter == null) {
			coverAdapter = new CoverFlowImageAdapter(activity, coverBooks);
			coverFlow.setAdapter(coverAdapter);
		} else {
			coverAdapter.setItems(coverBooks);
		}
	}

	public final void updateBookList() {
		if(listAdapter == null){
			listAdapter = new RecommendBookListAdapter(this, activity, this.listBooks);
			bookList.setAdapter(listAdapter);
		}
		else{
			listAdapter.setBooks(this.listBooks);
		}
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;

		// update listview
		listAdapter = null;
		updateBookList();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only GONE aborts pending loads and closes the loading dialog; INVISIBLE leaves them
		// running.
		if (View.GONE == visibility) {
			this.cancelRequests();
		}
	}
}
