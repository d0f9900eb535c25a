/*
 * Shows the signed-in user's subscriptions in an expandable list, loads each subscription's
 * articles on demand, and opens a chosen article in an embedded web view. onAppStop wires the
 * listeners and calls openGprs, which fetches the subscription list through the shared
 * DataFetcher; each group click then fills childDataList from local storage or from the server. A
 * single requestId field tracks the one outstanding request, and each new fetch cancels it first.
 * showProgress brackets every fetch. The static accessors let the separate callback and listener
 * classes reach private state and helpers.
 */
package com.welrerio.panguso.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;
import com.welrerio.panguso.view.mainactivity.MainContentViewWeb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import unnamed.OnPageSelectedListener;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ErrorMessages;
import unnamed.FavoriteItem;
import unnamed.SubscriptionItem;
import unnamed.SubjectHomeContent;
import unnamed.UserInfo;
import unnamed.FavoriteHandler;
import unnamed.ContentGroup;
import unnamed.SubListAdapter;
import unnamed.SegmentedProgressDrawable;
import unnamed.ActivityRegistry;
import unnamed.StringUtil;
import unnamed.SubListContentCallback;
import unnamed.SubDeleteCallback;
import unnamed.CategoryLoadCallback;
import unnamed.SubListProgressCancelListener;
import unnamed.BackClickListener;
import unnamed.ActionClickListener;
import unnamed.NoopIntCallback;
import unnamed.RemoveViewClickListener;
import unnamed.ReloadClickListener;
import unnamed.HideAndLoadClickListener;
import unnamed.DataFetcher;
import unnamed.UserInfoManager;

public class MyPanguSubListActivity extends BasicActivity implements ExpandableListView.OnGroupClickListener {
	private ExpandableListView expandListView;
	private SubListAdapter subAdapter;
	public TextView selectAllButton;
	private TextView deleteButton;
	private ImageView backButton = null;
	private ViewGroup webContainer;
	public Context context = this;
	private MainContentViewWeb contentView;
	public ProgressDialog progressDialog = null;
	public ArrayList groups = null;
	public ArrayList childDataList;
	public ViewGroup popupView = null;
	private View progressView = null;
	/**
	 * Soft references to retired MainContentViewWeb instances; showWebContent keeps at most five,
	 * dropping the oldest first.
	 */
	private ArrayList webViewCache = new ArrayList(5);
	/**
	 * Id returned by DataFetcher.fetch for the outstanding request, or -1 when none; a negative
	 * return from fetch means no request was started.
	 */
	private int requestId = -1;
	public boolean allSelected = false;
	public int contentWidth = 0;
	public float density;
	public ArrayList expandedStates;
	private View.OnClickListener clickListener;
	private OnPageSelectedListener requestCanceler;
	private FavoriteHandler subscribeHandler = null;
	private UserInfoManager subscribeLoader = null;
	public int pageSize = 2;
	/**
	 * -16777216 is 0xFF000000, opaque black in ARGB.
	 */
	public int textColor = -16777216;
	/**
	 * Index of the group shown expanded, or -1; updateAdapter re-expands it after replacing the
	 * adapter.
	 */
	public int expandedGroup = -1;
	public int selectedCount;
	public int totalCount;
	
	public boolean selectMode;
	public boolean enabledFlag = true;
	public boolean loading;
	public boolean[] selectedStates;
	
	/**
	 * Attached to the progress dialog, so cancelling the dialog runs this listener.
	 */
	private DialogInterface.OnCancelListener cancelListener = new SubListProgressCancelListener(this);
	
	/**
	 * clickListener is shared by the select-all, delete and back buttons once onAppStop attaches
	 * it; requestCanceler is exposed through getRequestCanceler.
	 */
	public MyPanguSubListActivity()
	{
		new BackClickListener(this);
		clickListener = new ActionClickListener(this);
		density = 0.0F;
		requestCanceler = new NoopIntCallback(this);
	}
	
	/**
	 * Maps the URL to its cache file with getCachePath and decodes it; a missing file yields null,
	 * and the stream is closed in finally on every path.
	 */
	private Bitmap decodeCachedBitmap(String url)
	{
		String path = getCachePath(url);
		FileInputStream is = null;
		
		try
		{
			is = new FileInputStream(path);
			return BitmapFactory.decodeStream(is);
		}
		catch (FileNotFoundException filenotfoundexception)
		{
			return null;
		}
		finally
		{
			if (is != null)
				try
				{
					is.close();
				}
				catch (IOException ioexception)
				{
					ioexception.printStackTrace();
				}
		}
	}
	
	/**
	 * Names the cache file by the lower-case hex of the string's hashCode, e.g. a hash of 255
	 * gives "<cacheDir>/subject_home_content/ff"; different strings with equal hashCodes share one
	 * file.
	 */
	private String getCachePath(String s)
	{
		s = Integer.toHexString(s.hashCode()).toLowerCase();
		String s1 = getCacheDir().toString();
		if (!TextUtils.isEmpty(s))
		{
			if (!s1.endsWith(File.separator))
			{
				s1 = (new StringBuilder(String.valueOf(s1))).append(File.separator).toString();
			}
			s = (new StringBuilder(String.valueOf(s1))).append("subject_home_content").append(File.separator).append(s).toString();
		} else
		{
			s = null;
		}
		return s;
	}
	
	/**
	 * Builds a fresh adapter from groups and childDataList on every call. The new adapter starts
	 * collapsed, so the remembered group is expanded again only when its ContentGroup entry is
	 * non-null. expandedGroup must be below childDataList.size().
	 */
	private void updateAdapter()
	{
		subAdapter = new SubListAdapter(this, this, groups, childDataList);
		expandListView.setAdapter(subAdapter);
		
		if(childDataList != null && childDataList.size()>0 && expandedGroup!=-1){
			ContentGroup contentGroup = (ContentGroup) childDataList.get(expandedGroup);
			if(contentGroup != null){
				expandListView.expandGroup(expandedGroup);
			}
		}
	}
	
	/**
	 * Reloads the subscription list from scratch. The adapter is first refreshed with null lists
	 * so the old rows disappear while the request runs. The URL carries userid, bk=mmypangu and
	 * op=list, and SubListContentCallback receives the response.
	 */
	public final void openGprs(){
		
		cancelRequest();
		groups = null;
		childDataList = null;
		
		updateAdapter();
		
		DataFetcher fetcher = getRequestQueue();
		if (requestId >= 0)
		{
			showProgress(false, -1);
			fetcher.cancel(requestId);
			requestId = -1;
		}
		
		String user_id = UserInfo.getUserId(getContentResolver());
		
		// An empty list replaces the null from above before the response arrives.
		groups = new ArrayList<SubscriptionItem>();
		String mUrl = StringUtil.buildHttpUrl(StringUtil.setUrlParam(StringUtil.setUrlParam(StringUtil.setUrlParam(ErrorMessages.appendPanguUrlParam(this, AppConfig.getInstance(this).getServiceEntry("query_sub_action", "/panguso/dingyue/getDingyue.action")),"userid", user_id),"bk","mmypangu"),"op","list"), AppConfig.getInstance(this).serviceHost);
		showProgress(true, R.string.mypangu_fav_loading);
		loading=true;
		requestId = fetcher.fetch(mUrl, new SubListContentCallback(this), null, null, true);
		// No request was started, so the dialog is closed at once.
		if (requestId < 0)
			showProgress(false, -1);
	}
	
	/**
	 * Static bridges for callback classes that need this activity's private members.
	 */
	public static void reloadAdapter(MyPanguSubListActivity myPanguSubListActivity) {
		myPanguSubListActivity.updateAdapter();
	}
	
	/**
	 * Issues the delete only when a stored user with a userId exists and AppConfig reports
	 * loggedIn; otherwise it returns false without a request. Any pending request is cancelled
	 * first, since the activity tracks just one id. It returns true once the request has been
	 * attempted, even if fetch returned a negative id.
	 */
	public static boolean deleteSubscription(MyPanguSubListActivity myPanguSubListActivity, String subId) {
		boolean deleteFlag = false;
		UserInfo userInfo = UserInfo.loadUser(myPanguSubListActivity.getContentResolver());
        if (userInfo != null && userInfo.userId != null && AppConfig.getInstance(myPanguSubListActivity).loggedIn)
        {
        	String user_id = userInfo.userId;
        	DataFetcher fetcher = myPanguSubListActivity.getRequestQueue();
        	int requestId = myPanguSubListActivity.requestId;
        	if (requestId >= 0)
        	{
        		myPanguSubListActivity.showProgress(false, -1);
        		fetcher.cancel(requestId);
        		requestId = -1;
        		myPanguSubListActivity.requestId = requestId;
        	}
        	String url = StringUtil.buildHttpUrl(StringUtil.setUrlParam(StringUtil.setUrlParam(StringUtil.setUrlParam(StringUtil.setUrlParam(ErrorMessages.appendPanguUrlParam(myPanguSubListActivity, AppConfig.getInstance(myPanguSubListActivity).getServiceEntry("del_sub_action", "/panguso/dingyue/DelDingyue.action")),"userid", user_id),"subId", subId),"bk","msub_blist"),"op","delete"), AppConfig.getInstance(myPanguSubListActivity).serviceHost);
        	myPanguSubListActivity.showProgress(true, R.string.sub_del_doing);
        	myPanguSubListActivity.requestId = fetcher.fetch(url, new SubDeleteCallback(myPanguSubListActivity), null, null, true);
        	if (myPanguSubListActivity.requestId < 0)
        		myPanguSubListActivity.showProgress(false, -1);
        	deleteFlag = true;
        }
        return deleteFlag;
	}
	
	public static OnPageSelectedListener getRequestCanceler(MyPanguSubListActivity myPanguSubListActivity) {
		return myPanguSubListActivity.requestCanceler;
	}
	
	public static Bitmap loadPageBitmap(MyPanguSubListActivity myPanguSubListActivity, String filePath) {
		return myPanguSubListActivity.decodeCachedBitmap(filePath);
	}
	
	public static String getCachePathFor(MyPanguSubListActivity myPanguSubListActivity, String url){
		return myPanguSubListActivity.getCachePath(url);
	}
	
	/**
	 * Only one popup can exist: while popupView is non-null, further calls return immediately.
	 */
	public final void showPopupMenu(View view, final SubjectHomeContent item)
	{
		ViewGroup viewgroup = (ViewGroup)findViewById(R.id.my_sub_main_view);
		if (popupView != null)
		{
			return;
		} else
		{
			popupView = (ViewGroup)View.inflate(this, R.layout.news_home_option_popup, null);
			popupView.setOnClickListener(new RemoveViewClickListener(this, viewgroup));
			((View)popupView.findViewById(R.id.fav_line)).setOnClickListener(new ReloadClickListener(this, viewgroup, item));
			((View)popupView.findViewById(R.id.share_line)).setOnClickListener(new HideAndLoadClickListener(this, item));
			// Wrap-content params for the inner menu box; its margins set the position below.
			android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
			Rect rect = new Rect();
			view.getDrawingRect(rect);
			viewgroup.offsetDescendantRectToMyCoords(view, rect);
			Log.d("MyPanguSubListActivity", (new StringBuilder("rcView: ")).append(rect).append(", w=").append(rect.width()).toString());
			// A non-positive density falls back to 1 so the pixel-to-dp division stays finite.
			float f = AppUtils.getDensity(this);
			float f1 = f;
			if (f <= 0.0F)
			{
				f1 = 1.0F;
			}
			// position in dp: keep the popup inside a 320-wide screen and above the container's bottom
			f = (float)rect.left / f1;
			// Worked case at density 2: rect.left 500px becomes 250dp, and since 250+90+30 > 320
			// the box moves 90dp left to x=160dp (320px margin).
			float f2 = (float)(rect.bottom - 0) / f1;
			float f3 = f;
			if (f + 90F + 30F > 320D)
			{
				f3 = f - 90F;
			}
			f = f3;
			if (f3 < 0.0F)
			{
				f = 0.0F;
			}
			// With a container 1200px tall (600dp) and an anchor bottom of 1100px (550dp), 550+70
			// > 600-50, so the box goes 70dp above the anchor's top instead of below it.
			float f4 = (float)viewgroup.getHeight() / f1;
			f3 = f2;
			if (70F + f2 > f4 - 50D)
			{
				f3 = (float)rect.top / f1 - 70F;
			}
			Log.d("MyPanguSubListActivity", (new StringBuilder("x: ")).append(f).append(", y:").append(f3).append(",selfheight:").append(f4).toString());
			layoutparams.setMargins((int)(f * f1), (int)(f1 * f3), 0, 0);
			popupView.findViewById(R.id.input_pop_ll).setLayoutParams(layoutparams);
			// popupView fills the whole container, so a tap outside the inner box lands on
			// popupView's own RemoveViewClickListener.
			viewgroup.addView(popupView, new android.view.ViewGroup.LayoutParams(-1, -1));
			return;
		}
	}
	
	/**
	 * Does nothing until onAppStop has created both handlers; the favourite carries only title and
	 * URL, with empty memo and keyword.
	 */
	public final void collectFavorite(SubjectHomeContent subjecthomecontent)
	{
		if (subjecthomecontent != null && subscribeHandler != null && subscribeLoader != null)
		{
			FavoriteItem favoriteitem = new FavoriteItem();
			favoriteitem.memo = "";
			favoriteitem.keyword = "";
			favoriteitem.title = subjecthomecontent.title;
			favoriteitem.url = subjecthomecontent.url;
			subscribeHandler.addFavWithCheck("msub_blist", "", "", getRequestQueue(), favoriteitem, false);
		}
	}
	
	 /**
	  * The dialog is created once and reused until a hide call dismisses it and drops the
	  * reference. The message is set again on every show, so a reused dialog takes the new text.
	  * setContentView runs after show to replace the default layout with progress_dialog.
	  */
	 public final void showProgress(boolean flag, int resId)
	{
		
		
		if (flag ) {
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(this, R.style.pangu_dialog);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(getString(resId));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnCancelListener(cancelListener);
			}
			progressDialog.setMessage(getString(resId));	
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		} else
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	/**
	 * Showing always retires the current web view: loading stops, the destroyed page is shown, and
	 * the view is parked in webViewCache. A new view is then inserted at index 0, beneath the
	 * container's other children. Hiding stops loading and sets both views to GONE (8) but keeps
	 * the instance.
	 */
	public final void showWebContent(boolean flag, String url)
	{
		if (flag)
		{
			 if (contentView != null) {
				 webContainer.removeView(contentView);
				 contentView.stopLoad();
				 contentView.showDestroyedPage();
				 webViewCache.add(new SoftReference(contentView));
				 contentView = null;
				 while (webViewCache.size() > 5) 
				 webViewCache.remove(0);
			}
			 
			if (contentView == null)
			{
				contentView = new MainContentViewWeb(this);
				webContainer.addView(contentView, 0, new android.widget.FrameLayout.LayoutParams(-1, -1));
			}
			webContainer.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.VISIBLE);
			contentView.loadWebUrl(url, false, true);
		} else
		if (contentView != null)
		{
			contentView.stopLoad();
			contentView.setVisibility(8);
			webContainer.setVisibility(8);
		}
	}
	
	public final void shareItem(SubjectHomeContent subjecthomecontent)
	{
		if (subjecthomecontent != null)
		{
			String url = StringUtil.buildHttpUrl(subjecthomecontent.url, AppConfig.getInstance(this).serviceHost);
			String fullUrl = url;
			if (!url.toLowerCase().startsWith("http"))
			{
				fullUrl = (new StringBuilder("http://")).append(url).toString();
			}
			ErrorMessages.showShare("msub_blist", "", "", this, getRequestQueue(), (new StringBuilder(String.valueOf(subjecthomecontent.title))).append(" ").append(fullUrl).toString());
		}
	}

	/**
	 * Returns true so the list does not expand or collapse on its own. Collapsing clears
	 * expandedGroup. Expanding needs a non-empty subscription id: any pending request is
	 * cancelled, then content comes from local storage or from the server.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if(expandListView.isGroupExpanded(groupPosition)){
			expandListView.collapseGroup(groupPosition);
			expandedGroup = -1;
		}else{
			String id_ = ((SubscriptionItem) groups.get(groupPosition)).id;
			if (!TextUtils.isEmpty(id_))
			{
				DataFetcher dataFetcher = getRequestQueue();
				if (requestId >= 0)
				{
					showProgress(false, -1);
					dataFetcher.cancel(requestId);
					requestId = -1;
				}
				// Finds the first group with the same id, so duplicate ids resolve to the earliest
				// position.
				for(int i = 0; i < groups.size(); i++){
					if(id_.equals(((SubscriptionItem) groups.get(i)).id)){
						expandedGroup = i;
						break;
					}
				}
				
				// Filled with one null per group so set(expandedGroup, ...) has a slot to replace.
				if(childDataList == null){
					childDataList = new ArrayList(groups.size());
					for(int i = 0; i < groups.size(); i++){
						childDataList.add(null);
					}
				}

				
				ArrayList localContents = SubjectHomeContent.loadContents(this, id_);
				boolean loadFlag = true ;
				
				if(localContents != null && localContents.size()>0){
					loadFlag = false;
					childDataList.set(expandedGroup, new ContentGroup(this,id_,localContents));
				}
				
				if(loadFlag){
					// Local contents were empty or missing, so the articles are fetched;
					// CategoryLoadCallback is given the id so it knows which subscription the
					// response belongs to.
					String  mUrl = StringUtil.buildHttpUrl(StringUtil.setUrlParam(StringUtil.setUrlParam(StringUtil.setUrlParam(ErrorMessages.appendPanguUrlParam(this, AppConfig.getInstance(this).getServiceEntry("sub_home_cont", "/panguso/dingyue/getDingyueNews.action")),"id", id_),"bk","msub_blist"),"op","list"), AppConfig.getInstance(this).serviceHost);
					showProgress(true, R.string.mypangu_fav_loading);
					requestId = dataFetcher.fetch(mUrl, new CategoryLoadCallback(this, id_), null, null, true);
					if (requestId < 0){
						showProgress(false, -1);
					}
				}else{
					Log.e("", "local");
					updateAdapter();
				}
			}
			// The clicked position overrides the index found by the id search, and is set even
			// when the id was empty.
			expandedGroup = groupPosition;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_pangu_sub);
		ActivityRegistry.getInstance().register(this);
		
		expandListView = (ExpandableListView) findViewById(R.id.expand_list_view);
		selectAllButton = (TextView) findViewById(R.id.btn_all_select);
		deleteButton = (TextView) findViewById(R.id.btn_del_sub);
		backButton = (ImageView) findViewById(R.id.nav_back_btn);
		
		// contentWidth is the screen width less 50, e.g. 480 gives 430.
		contentWidth = (AppUtils.getScreenWidth(this, false) - 50);
		webContainer = (ViewGroup) findViewById(R.id.web_view_container);
		// Full-screen loading overlay with a SegmentedProgressDrawable foreground, added on top of
		// the layout and hidden (GONE) until used.
		progressView = View.inflate(this, R.layout.content_progress_view, null);
		((ImageView)progressView.findViewById(R.id.content_progress_fg)).
		setImageDrawable(new SegmentedProgressDrawable(getResources().getDrawable(R.drawable.content_loading_frame), getResources().getDrawable(R.drawable.content_loading_fg)));
		addContentView(progressView, new  android.widget.FrameLayout.LayoutParams(-1, -1));
		progressView.setVisibility(8);

	}
	
	@Override
	public final void onAppStop()
	{
		super.onAppStop();
		subscribeHandler = new FavoriteHandler(this, getRequestQueue());
		subscribeLoader = new UserInfoManager(this, getRequestQueue(), null);
		selectAllButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		expandListView.setOnGroupClickListener(this);
		
		openGprs();
	}
	
	/**
	 * Tolerates a null fetcher; the id is reset to -1 in either case.
	 */
	public final void cancelRequest(){
		if (requestId >= 0)
		{
			DataFetcher dataFetcher = getRequestQueue();
			if (dataFetcher != null)
				dataFetcher.cancel(requestId);
			requestId = -1;
		}
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.getInstance().unregister(this);	
		// Drops the outstanding request so none remains tied to this activity.
		cancelRequest();
		super.onDestroy();
	}
	
	@Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back first closes a visible web view and consumes the key; otherwise the activity
        // finishes and the event still goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){ 
        	if(webContainer.getVisibility() == View.VISIBLE){
        		showWebContent(false, null);
        		return true;
        	}
        	finish();    
        }
          
        return super.onKeyDown(keyCode, event);  
    }  
}
