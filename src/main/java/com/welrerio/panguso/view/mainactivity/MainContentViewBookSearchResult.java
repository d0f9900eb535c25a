/*
 * Shows book search results inside a FrameLayout, searching either by keyword or by an uploaded
 * picture, one result page per request. startKeywordSearch and startImageSearch reset the tabs,
 * the list and the paging state, then hand off to searchByKeyword or uploadImage. Those build a
 * URL from curPage and bookType, show the progress dialog and store the id the request queue
 * returns. The public fields (books, curPage, hasMore, keyword) are shared with the callback,
 * adapter and listener objects built with this view. A new search, or hiding the view with GONE,
 * cancels any request still tracked by id.
 */
package com.welrerio.panguso.view.mainactivity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.Base64Encoder;
import unnamed.BaseHolder;
import unnamed.BookListAdapter;
import unnamed.BookListScrollListener;
import unnamed.BookSearchFilterListener;
import unnamed.BookSearchItemClickListener;
import unnamed.DataFetcher;
import unnamed.HistoryManager;
import unnamed.MessageToast;
import unnamed.RecommendBookCallback;
import unnamed.SearchByImageCallback;
import unnamed.SearchRecommendHelper;
import unnamed.StringUtil;
import unnamed.UserInfoManager;

public class MainContentViewBookSearchResult
		extends FrameLayout
{
	public MainContentViewBookSearchResult(BasicActivity activity,
										   BaseHolder m)
	{
		super(activity);

		this.activity = activity;
		// The text size is read from the shared config once here; setTextSize changes it later and
		// rebuilds the adapter.
		this.textSize = AppConfig.getInstance(this.activity).textSize;
		Resources r = this.getResources();

		UserInfoManager userInfoManager = new UserInfoManager(this.activity, this.activity.getRequestQueue(), null);
		HistoryManager historyManager = new HistoryManager(this.activity, this.activity.getRequestQueue());
		
		//init self
		View mainContentView = View.inflate(this.activity, R.layout.book_search_result, null);
		this.addView(mainContentView, new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.FILL_PARENT,
									FrameLayout.LayoutParams.FILL_PARENT));

		allTab = mainContentView.findViewById(R.id.book_search_all);
		physicalTab = mainContentView.findViewById(R.id.book_search_phy);
		electronicTab = mainContentView.findViewById(R.id.book_search_ele);
		firstArrow = (ImageView) mainContentView.findViewById(R.id.book_search_arrow_1);
		secondArrow = (ImageView) mainContentView.findViewById(R.id.book_search_arrow_2);
		thirdArrow = (ImageView) mainContentView.findViewById(R.id.book_search_arrow_3);
		countText = (TextView) mainContentView.findViewById(R.id.search_item_view2);
		pageText = (TextView) mainContentView.findViewById(R.id.search_item_view3);
		resultList = (ListView) mainContentView.findViewById(R.id.book_search_result_list);
		// The footer is added as not selectable, so item clicks on it are not reported as results.
		View footerView = View.inflate(activity, R.layout.book_home_list_footer, null);
		footerView.setClickable(false);
		resultList.addFooterView(footerView,null, false);

		allTab.setOnClickListener(clickListener);
		physicalTab.setOnClickListener(clickListener);
		electronicTab.setOnClickListener(clickListener);
		resultList.setOnItemClickListener(new BookSearchItemClickListener(this));
		resultList.setOnScrollListener(new BookListScrollListener(this));

		// The default cover is decoded once and kept in a public field for the adapter to reuse.
		this.defaultCover = BitmapFactory.decodeResource(r, R.drawable.default_book);
	}
	
	/**
	 * Both ids use -1 as "nothing pending", so each one is cancelled and reset on its own. The
	 * progress dialog is dismissed too. This returns quietly if the activity or its request queue
	 * is not available.
	 */
	private void cancelPendingRequests() {
		if (this.activity == null)
			return ;
		
		DataFetcher dataFetcher = this.activity.getRequestQueue() ;
		
		if (dataFetcher == null)
			return ;
		
		if (this.uploadRequestId >= 0) {
			this.showProgress(false, -1);
			dataFetcher.cancel(this.uploadRequestId) ;
			this.uploadRequestId = -1 ;
		}
		
		if (this.searchRequestId >= 0) {
			this.showProgress(false, -1);
			dataFetcher.cancel(this.searchRequestId) ;
			this.searchRequestId = -1 ;
		}
		
	}	

	/**
	 * Request ids from the DataFetcher are stored here; they are -1 whenever no request of that
	 * kind is being tracked.
	 */
	public int searchRequestId = -1;
	public int uploadRequestId = -1;
	public Uri imageUri;
	public BasicActivity activity;
	public ListView resultList;
	public int textSize = 2;
	public Handler handler;

	/**
	 * curPage is sent as-is in the URL and both search starters reset it to 0. hasMore starts
	 * false, and each search start sets it to true before fetching.
	 */
	public int curPage = 0;
	public int totalCount = 0;
	public int loadedCount = 0;
	public ArrayList books = new ArrayList();
	public boolean hasMore;
	public String bookType = "0";

	/**
	 * Encodes at JPEG quality 100 into a fresh in-memory buffer and returns its bytes.
	 */
	public static byte[] bitmapToJpeg(MainContentViewBookSearchResult view, Bitmap bitmap)
	{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			return outputStream.toByteArray();
	}

	/**
	 * Copies the stream in chunks of at most 1000 bytes until read returns zero or less. The
	 * caller keeps ownership of the input stream and must close it.
	 */
	private static byte[] readAllBytes(InputStream inputStream)
			throws IOException
	{

		final int MAX_BUFFER_SIZE = 1000;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[MAX_BUFFER_SIZE];

		int count = 0;
		while ((count = inputStream.read(buffer, 0, MAX_BUFFER_SIZE)) > 0)
		{
			bos.write(buffer, 0, count);

		}
		byte[] content = bos.toByteArray();
		bos.close();
		return content;
	}

	/**
	 * Produces the URL-encoded Base64 text of a picture whose longer side is at most about 400 px.
	 */
	private String compressImageFromUri(Uri uri)
	{
		
		String result = "";

		try
		{
			InputStream inStream = this.activity.getContentResolver().openInputStream(uri);
			Log.e("MainContentViewBookSearchResult", "------upload image 1 inputStream size:" + inStream.available()) ;
			
			BitmapFactory.Options op = new BitmapFactory.Options();
			// Bounds-only decode: no pixels are loaded, only outWidth and outHeight are filled in.
			// It also consumes this first stream, which is why a second stream is opened below for
			// the real decode.
			op.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeStream(inStream, null, op);
			int maxPix = 0;
			int maxPix_tmp = op.outWidth ;
			if (op.outWidth <= op.outHeight) {
				maxPix_tmp = op.outHeight ;
			}
			int scale = 1;
			
			InputStream in = this.activity.getContentResolver().openInputStream(uri);
			maxPix = maxPix_tmp ;

			// Finds the power-of-two sample size that leaves the longer side just above 400. For
			// maxPix 1000 the loop gives 250 with scale 4, and the step back gives 500 with scale
			// 2. The matrix then scales by 400/500 = 0.8, so the longer side ends at 400. For
			// maxPix 401 it ends with scale 1 and a factor of 1.0.
			if (maxPix > 400) {
				
				scale = 1 ;
				maxPix_tmp = maxPix ; 
				while (maxPix_tmp > 400) {
					maxPix_tmp = maxPix_tmp / 2 ;
					scale = scale * 2 ;
				}
				maxPix_tmp = maxPix_tmp * 2 ;
				scale = scale / 2 ;

				Log.e("MainContentViewBookSearchResult", "------processed maxPix, scale, maxPix_tmp: " + maxPix + ", "+ scale + ", " + maxPix_tmp) ;
				
				op = new BitmapFactory.Options();
				op.inSampleSize = scale; 
				// RGB_565 halves memory per pixel compared with the default ARGB_8888 while
				// decoding the sampled image.
				op.inPreferredConfig=Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeStream(in, null, op) ;
				
				if (bitmap == null) {
					Log.e("MainContentViewBookSearchResult", "------bm null ") ;
					return "";
				}
				
				int bmWidth = bitmap.getWidth();      
		        int bmHeight = bitmap.getHeight();
				
		        Log.e("MainContentViewBookSearchResult", "------processed image bm w, h:" + bmWidth + ", " + bmHeight) ;
				
		        Matrix matrix = new Matrix();

		        float scaleWidth =  ((float) 400) / maxPix_tmp;                
		        float scaleHeight = ((float) 400) / maxPix_tmp;
		            
		        matrix.postScale(scaleWidth, scaleHeight);
				// The filtered createBitmap applies the same factor to both axes, so the aspect
				// ratio is kept.
				Bitmap bm = Bitmap.createBitmap(bitmap,0,0,bmWidth,bmHeight,matrix,true); 
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		        byte[] imageByte = baos.toByteArray();
		        
		        Log.e("MainContentViewBookSearchResult", "------upload image bm w, h:" + bm.getWidth() + ", " + bm.getHeight()) ;
		        Log.e("MainContentViewBookSearchResult", "------upload image byte size:" + imageByte.length) ;
		        
		        result = Base64Encoder.encode(imageByte);
		        
		        baos.close();
		        bitmap.recycle();
				
			} else {
				
				Log.e("MainContentViewBookSearchResult", "------upload image <= 400") ;
				
				// Small pictures are sent as their original file bytes. They are re-encoded as
				// JPEG 80 only when the file exceeds 40000 bytes.
				byte[] imageByte = readAllBytes(in);
				
				if (imageByte.length > 40000)
				{
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					Bitmap bitmap1 = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
					bitmap1.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
					imageByte = outputStream.toByteArray();
					outputStream.close();
					bitmap1.recycle();
				}
				
				Log.e("MainContentViewBookSearchResult", "------upload image byte size:" + imageByte.length) ;
				
				result = Base64Encoder.encode(imageByte);
			}

			in.close();
			System.gc() ;
			Runtime runtime = Runtime.getRuntime(); 
			Log.d("MainContentViewBookSearchResult", "-*- " + runtime.freeMemory() + "/" + runtime.totalMemory() + "; " + runtime.maxMemory() + " -*-"); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String encoded = StringUtil.urlEncode(result) ;
		
		return encoded;
	}
	
	public final String getKeyword()
	{
		return this.keyword;
	}

	/**
	 * Posts the encoded picture for the current page, or shows the "already last page" toast when
	 * hasMore is false.
	 */
	public final void uploadImage(Uri uri)
	{
		
		// Only one request is kept in flight, so any earlier keyword or image request is cancelled
		// first.
		if (this.uploadRequestId >= 0 || this.searchRequestId >= 0) {
			Log.e("MainContentViewBookSearchResult", "------cancel SearchBook") ;
			cancelPendingRequests();
		}
	
		if (this.hasMore)
		{
			
			// fetch data
			DataFetcher dataFetcher = this.activity.getRequestQueue();
			String url = StringUtil.buildHttpUrl(
					StringUtil.setUrlParam(
							StringUtil.setUrlParam(
									StringUtil.setUrlParam(
											StringUtil.setUrlParam(
													StringUtil.setUrlParam(
															AppConfig.getInstance(activity).getServiceEntry(
																	"book_search_book", "/panguso/client/searchBook.action"),
															"curPage", "" + this.curPage),
													"bookType", this.bookType),
											"upload",""),
											"us",AppConfig.getInstance(this.activity).extraB), 
											"im",AppConfig.getInstance(this.activity).extraC), 
									AppConfig.getInstance(this.activity).serviceHost);

			Log.e("MainContentViewBookSearchResult", "-------uploadImage url:" + url);

			this.showProgress(true, R.string.load);

			// imageData is cleared only by startImageSearch, so later pages of the same picture
			// reuse the cached encoding instead of compressing again.
			if (this.imageData.equals("")) {
				this.imageData = compressImageFromUri(uri);
			}
			
			this.uploadRequestId = dataFetcher.postRequest(url, null, "image/*", imageData.getBytes(), new SearchByImageCallback(this), null, null, true);
			
		} else {
			MessageToast.show(activity, activity.getString(R.string.already_last_page)).show();
		}
		
	}

	public ImageView firstArrow;
	public ImageView secondArrow;
	public ImageView thirdArrow;
	public Bitmap defaultCover;
	private View allTab;
	private View physicalTab;
	private View electronicTab;
	private ProgressDialog progressDialog;
	private TextView countText;
	private TextView pageText;
	public String keyword = "";
	private BookListAdapter adapter;
	private String imageData = "";
	private View.OnClickListener clickListener = new BookSearchFilterListener(this);
	
	/**
	 * Fetches the next page for this keyword, or starts over when the keyword differs from the
	 * previous one.
	 */
	public final void searchByKeyword(String keyword)
	{
		
		if (this.uploadRequestId >= 0 || this.searchRequestId >= 0)
		{
			Log.e("MainContentViewBookSearchResult", "------cancel SearchBook");
			cancelPendingRequests();
		}
		
		// A new keyword clears the list and paging. Calling again with the same keyword continues
		// from the current curPage, which is how more pages are loaded.
		if (!this.keyword.equals(keyword))
		{
			this.books.clear();
			this.hasMore = true;
			this.curPage = 0;
		}
		if (this.hasMore)
		{
			// set variables
			this.keyword = keyword;

			// fetch data
			DataFetcher dataFetcher = this.activity.getRequestQueue();
			String url = StringUtil.buildHttpUrl(
					StringUtil.setUrlParam(
							StringUtil.setUrlParam(
									StringUtil.setUrlParam(
											StringUtil.setUrlParam(
													StringUtil.setUrlParam(
															AppConfig.getInstance(activity).getServiceEntry(
																	"book_search_book", "/panguso/client/searchBook.action"),
															"keyword",keyword),
													"curPage", "" + this.curPage),
													"bookType", this.bookType),
													"us",AppConfig.getInstance(this.activity).extraB), 
													"im",AppConfig.getInstance(this.activity).extraC), 
									AppConfig.getInstance(this.activity).serviceHost);

			// The keyword is saved to the recent-search list before the request is sent.
			SearchRecommendHelper.saveSearchKeyword(this.activity, this.keyword);

			this.showProgress(true, R.string.load);

			this.searchRequestId = dataFetcher.fetch(url, new RecommendBookCallback(this), null, null, true);
		}
		else
		{
			MessageToast.show(this.activity, this.activity.getString(R.string.already_last_page)).show();
		}
	}

	/**
	 * Shows or hides the single shared progress dialog.
	 */
	public final void showProgress(boolean show, int messageRes)
	{
		Log.e("MainContentViewBookSearchResult", "-----showProgress: " + show + " : MainContentViewBookSearchResult");
		if (show)
		{
			// The message is set only when the dialog is created. A later show while the dialog
			// still exists keeps the old message.
			if (this.progressDialog == null)
			{
				this.progressDialog = new ProgressDialog(this.activity, R.style.pangu_dialog);
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.setCancelable(true);
				this.progressDialog.setMessage(this.activity.getString(messageRes));
				this.progressDialog.setCanceledOnTouchOutside(false);
			}
			this.progressDialog.show();
			// setContentView must follow show, because it replaces the dialog's content with the
			// custom layout.
			this.progressDialog.setContentView(R.layout.progress_dialog);
		} else {
			if (this.progressDialog != null)
			{
				// Nulling the field after dismissing makes the next show build a fresh dialog. For
				// this reason callers pass -1 as messageRes when hiding.
				this.progressDialog.dismiss();
				this.progressDialog = null;
			}
		}
	}

	/**
	 * Picks image mode only when there is no keyword and a picture was previously chosen. In every
	 * other case it repeats the keyword search, which may be an empty keyword.
	 */
	public final void reloadSearch() {
		
		if (this.keyword.equals("") && this.imageUri != null) {
			this.startImageSearch(this.imageUri);
		} else {
			this.startKeywordSearch(this.keyword) ;
		}
		
	}
	
	public final void startImageSearch(Uri uri)
	{
		this.showProgress(true, R.string.load);
		
		this.firstArrow.setVisibility(View.VISIBLE);
		this.secondArrow.setVisibility(View.INVISIBLE);
		this.thirdArrow.setVisibility(View.INVISIBLE);
		
		this.countText.setTextColor(this.getResources().getColor(R.color.gray_text));
		this.pageText.setTextColor(this.getResources().getColor(R.color.gray_text));
		
		// Image results cannot be filtered by type, so the physical and electronic tabs are
		// disabled and bookType is forced back to "0".
		this.physicalTab.setClickable(false);
		this.electronicTab.setClickable(false);
		
		this.books.clear();
		this.refreshAdapter();
		this.hasMore = true;
		this.bookType = "0";
		this.curPage = 0;
		// Clearing keyword and imageData here lets reloadSearch choose image mode and makes
		// uploadImage compress the new picture.
		keyword = "";
		
		this.imageUri = uri;
		this.imageData = "" ;
		uploadImage(uri) ;
		
	}

	/**
	 * Resets the tabs and paging before searching, so even a repeated keyword is fetched again
	 * from page 0.
	 */
	public final void startKeywordSearch(String keyword)
	{
		this.firstArrow.setVisibility(View.VISIBLE);
		this.secondArrow.setVisibility(View.INVISIBLE);
		this.thirdArrow.setVisibility(View.INVISIBLE);
		
		this.countText.setTextColor(this.getResources().getColor(R.color.black_text));
		this.pageText.setTextColor(this.getResources().getColor(R.color.black_text));
		
		this.physicalTab.setClickable(true);
		this.electronicTab.setClickable(true);
		
		this.books.clear();
		this.refreshAdapter();
		this.hasMore = true;
		this.bookType = "0";
		this.curPage = 0;
		searchByKeyword(keyword);
	}

	/**
	 * The adapter is created lazily on first use. Later calls only hand it the same books list
	 * again.
	 */
	public final void refreshAdapter()
	{
		if (this.adapter == null)
		{
			this.adapter = new BookListAdapter(this, this.activity, this.books);
			this.resultList.setAdapter(this.adapter);
		}
		else
		{
			this.adapter.setItems(this.books);
		}
	}

	/**
	 * Dropping the adapter forces a new one to be built, so the rows pick up the new textSize.
	 */
	public void setTextSize(int size)
	{
		this.textSize = size;
		this.adapter = null;
		this.refreshAdapter();
	}
	
	@Override
	public void setVisibility(int pVisibility) {
		super.setVisibility(pVisibility);
		
		// Only GONE cancels pending requests; INVISIBLE and VISIBLE leave them running.
		if (View.GONE == pVisibility) {
			this.cancelPendingRequests();
		}
	}
	
}
