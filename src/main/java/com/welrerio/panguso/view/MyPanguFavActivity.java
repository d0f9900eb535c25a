/*
 * Shows the user's favorites list, with setting, share, delete and clear buttons handled by
 * listener objects given this activity. openGprs cancels any pending request and shows an empty
 * adapter. If initialized is false, it also requests the list through the FavoriteHandler's
 * requester, passing a FavListCallback that wraps a FavLoadCallback. A progress dialog covers the
 * load and is removed at once when no request could be started. onAppStop creates the controller
 * before calling openGprs, and openGprs depends on that order because it reads the controller's
 * context and requester.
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

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.util.ArrayList;

import unnamed.ActivityRegistry;
import unnamed.AppConfig;
import unnamed.DataFetcher;
import unnamed.FavBackClickListener;
import unnamed.FavCancelListener;
import unnamed.FavClearClickListener;
import unnamed.FavDeleteClickListener;
import unnamed.FavItemListener;
import unnamed.FavItemOpenCallback;
import unnamed.FavListAdapter;
import unnamed.FavListCallback;
import unnamed.FavLoadCallback;
import unnamed.FavSettingClickListener;
import unnamed.FavShareClickListener;
import unnamed.FavoriteHandler;
import unnamed.StringUtil;
import unnamed.UserInfo;

public class MyPanguFavActivity
		extends BasicActivity
{
	public Context 						context = this;
	private View 						navBackButton = null;		// 返回按钮
	public ListView 					listView = null;			// 收藏项列表
	private View 						settingButton = null;		// 设置按钮
	private View 						shareButton = null;			// 分享按钮
	private View 						deleteButton = null;		// 删除按钮
	private View						clearButton = null;			// 清空按钮

	public ProgressDialog 				progressDialog = null;
	/**
	 * Created in onAppStop and null before that call. openGprs reads its context and requester.
	 */
	public FavoriteHandler 				controller = null;
	/**
	 * Id of the pending list request, or -1 when none is pending. cancelRequest cancels it and
	 * resets it to -1.
	 */
	public int 							requestId = -1;

	/**
	 * openGprs resets this to null each time, before any new list arrives.
	 */
	public ArrayList 					favorites = null;
	public FavListAdapter 				adapter = null;
    /**
     * While true, openGprs only clears the list and starts no fetch.
     */
    public boolean 						initialized = false;
    public boolean 						loading;
	
	/**
	 * 弹出进度对话框，则用户如果使用“返回”键则取消下载；
	 */
	private DialogInterface.OnCancelListener 	cancelListener = new FavCancelListener(this);
	/**
	 * 返回按钮处理
	 */
	private View.OnClickListener 				backClickListener = new FavBackClickListener(this);
	/**
	 * 设置按钮处理
	 */
	private View.OnClickListener 				settingClickListener = new FavSettingClickListener(this);
	/**
	 * 分享按钮处理
	 */
	private View.OnClickListener 				shareClickListener = new FavShareClickListener(this);
	/**
	 * 删除按钮处理
	 */
	private View.OnClickListener 				deleteClickListener = new FavDeleteClickListener(this);
	/**
	 * 清空按钮处理
	 */
	private View.OnClickListener 				clearClickListener = new FavClearClickListener(this);
	
	public FavItemListener 	itemListener = new FavItemOpenCallback(this);

	//------------------------------------------------------

    public final void openGprs()
    {
    	// Any earlier request is dropped first, so that requestId tracks only the request started
    	// below.
    	cancelRequest();
    	favorites = null;
    	// An adapter with no items blanks the list while the new data loads.
    	adapter = new FavListAdapter(this, null, null);
    	listView.setAdapter(adapter);
    	
        if (!initialized)
        {
            showProgress(true, R.string.mypangu_fav_loading);

            FavoriteHandler handler = this.controller;
            String userId = UserInfo.getUserId(this.getContentResolver());
            FavLoadCallback callback = new FavLoadCallback(this);
            int reqId;
            // Without a non-empty user id no request is made, and reqId becomes -1.
            if (userId != null && userId.length() > 0)
            {
                // The URL is built from the controller's context. The tid and sty parameters are
                // sent with empty values, and bk and op are fixed.
                String url = AppConfig.getInstance(handler.context)
                        .getServiceEntry("fav_list", "/panguso/client/getUserFavList.action");
                url = StringUtil.setUrlParam(url, "userid", userId);
                url = StringUtil.setUrlParam(url, "bk", "mmypangu");
                url = StringUtil.setUrlParam(url, "op", "list");
                url = StringUtil.setUrlParam(url, "tid", "");
                url = StringUtil.setUrlParam(url, "sty", "");
                url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(handler.context).serviceHost);
                // The response goes to FavListCallback, which is given both the handler and the
                // FavLoadCallback for this activity.
                reqId = handler.requester.fetch(url, new FavListCallback(handler, callback), null, null, true);
            }
            else
            {
                Log.e("FavoriteHandler", "Invalid param. userId:" + userId);
                reqId = -1;
            }

            requestId = reqId;
            // A negative id means no request is pending, so the dialog shown above is removed
            // straight away.
            if (requestId < 0)
            {
                showProgress(false, -1);
            }
        }
    }

	//------------------------------------------------------

    public final void showProgress(boolean show, int messageId)
    {
        if (show)
        {
	        if (progressDialog == null)
	        {
	            progressDialog = new ProgressDialog(this, R.style.pangu_dialog);
	            progressDialog.setIndeterminate(true);
	            progressDialog.setCancelable(true);
	            progressDialog.setMessage(getString(messageId));
	            progressDialog.setCanceledOnTouchOutside(false);
	            progressDialog.setOnCancelListener(cancelListener);
	        }

	        // The message is set again so that a reused dialog shows the text for the current id.
	        progressDialog.setMessage(getString(messageId));

	        progressDialog.show();
	        progressDialog.setContentView(R.layout.progress_dialog);
        }
        else
        {
        	if (progressDialog != null)
        	{
        		progressDialog.dismiss();
        		progressDialog = null;
        	}
        }
    }

	//------------------------------------------------------

	public final void cancelRequest()
	{
		if (requestId >= 0)
		{
			DataFetcher fetcher = getRequestQueue();
			if (fetcher != null)
				fetcher.cancel(requestId);
			
			requestId = -1;
		}
	}

	@Override
	public final void onAppStop()
	{
		super.onAppStop();
		
		// A new controller bound to the current request queue is made on each call, before
		// openGprs reads it.
		controller = new FavoriteHandler(this, getRequestQueue());
		settingButton.setOnClickListener(settingClickListener);
		shareButton.setOnClickListener(shareClickListener);
		deleteButton.setOnClickListener(deleteClickListener);
		clearButton.setOnClickListener(clearClickListener);
		
		// The list is loaded only after the controller and the button listeners are in place.
		openGprs();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setupBase(savedInstanceState, false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mypangu_fav);

		ActivityRegistry.getInstance().register(this);

		findViewById(R.id.mainwindow);
		this.navBackButton   = findViewById(R.id.nav_back_btn);
		this.listView 		 = (ListView)findViewById(R.id.list_view);
		this.settingButton 	 = findViewById(R.id.btn_setting);
		this.shareButton 	 = findViewById(R.id.btn_share);
		this.deleteButton 	 = findViewById(R.id.btn_delete);
		this.clearButton 	 = findViewById(R.id.btn_clear);
		
		navBackButton.setOnClickListener(backClickListener);
	}
	
	@Override
	protected void onDestroy()
	{
		ActivityRegistry.getInstance().unregister(this);
		// Cancels the pending list request so that its callback does not reach a destroyed
		// activity.
		cancelRequest();
		super.onDestroy();
	}

}
