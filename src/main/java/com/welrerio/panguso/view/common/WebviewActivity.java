/*
 * Activity that shows one web page under a title bar with a back button, driven by the intent
 * extras url, title and do_transcode. It builds on BasicActivity's service binding. It registers
 * itself with ActivityRegistry on create and unregisters on destroy, and it stops the web view
 * before the base class tears down the service.
 */
package com.welrerio.panguso.view.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewWeb;

import unnamed.ActivityRegistry;
import unnamed.WebviewFinishClickListener;

public class WebviewActivity extends BasicActivity { 
	private View backButton = null;
	private TextView titleView = null;
	private ViewGroup contentContainer = null;
	private MainContentViewWeb webView = null;
	private View.OnClickListener backListener = new WebviewFinishClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // showErrors is false here, unlike BasicActivity.onCreate.
	    super.setupBase(savedInstanceState, false);
 
		// Requested after setupBase's progress feature but still before setContentView, as window
		// features require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_webview_activity);
		ActivityRegistry.getInstance().register(this);

		contentContainer = (ViewGroup) this.findViewById(R.id.content);
		backButton = this.findViewById(R.id.nav_back_btn);
		titleView = (TextView) this.findViewById(R.id.nav_title);
		webView = new MainContentViewWeb(this);
		// Added as the first child of the container, filling it in both directions.
		contentContainer.addView(webView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		backButton.setOnClickListener(this.backListener);
		
		Intent intent = this.getIntent();
		if (intent!=null) {
			String url = intent.getStringExtra("url");
			String title = intent.getStringExtra("title");
			// do_transcode defaults to false when the extra is absent.
			boolean doTranscode = intent.getBooleanExtra("do_transcode", false);
			this.webView.setDoTranscode(doTranscode);
			// An empty or missing title keeps the layout's text, and an empty or missing url loads
			// nothing.
			if ((title != null) && (title.length() > 0))
				this.titleView.setText(title);
			if ((url != null) && (url.length() > 0))
				this.webView.loadWebUrl(url,false,true);
		}
	}

	@Override
	public void onDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		if ( this.webView !=  null ) {
			// Runs before super.onDestroy, which unbinds the service and dismisses dialogs.
			this.webView.stopLoad();
			this.webView.showDestroyedPage();
		}
		super.onDestroy();
	}
	
}
