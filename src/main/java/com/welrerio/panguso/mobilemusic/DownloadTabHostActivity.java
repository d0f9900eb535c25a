/*
 * Hosts a running-downloads tab and a completed-downloads tab, each backed by its own activity.
 * onSubCreate reads the launch type and the first tab from the extras, starts and binds
 * DownloadService, then builds both tabs and forwards the launch type to the running one. Each
 * connection stores its binder in the static download_service. If that field is still null when a
 * connection arrives, an alarm start or stop named by the launch type is also carried out. Tab
 * changes swap each indicator between its highlighted and normal icon.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.welrerio.panguso.R;

import unnamed.ActivityRegistry;

public class DownloadTabHostActivity extends AbstractMusicTabActivity implements TabHost.OnTabChangeListener{
	/**
	 * Static, so a binder stored by one instance is seen by later instances.
	 */
	static IBinder download_service;
	
	private TabHost tabHost;
	boolean m_isBound=false;
	public static final String TAB_SPEC_KEY = "oms.mobilemusic.DownloadTabHostActivity.tabspec";
	public static final int RUNNING_TAB_SPEC = 0;
	public static final int COMPLETE_TAB_SPEC = 1;
	
	/**
	 * Replaced by the launchType extra whenever the intent has extras; getString then yields null
	 * if that key is missing, which the connection callback checks.
	 */
	private String m_typeString="oms.mmarket.mobilemusic.completeRunninglist.normal";
	 
	/**
	 * Only COMPLETE_TAB_SPEC changes the first tab; any other value keeps the running tab current.
	 */
	private int mInitTab = RUNNING_TAB_SPEC;
	
	/**
	 * Finds a tab's icon by walking each indicator layout and, at every ImageView, comparing the
	 * TextView right after it with tabTitle. A layout of another shape makes a cast or lookup
	 * throw, and the search then returns null.
	 */
	private ImageView getImageView(TabWidget widget,CharSequence tabTitle){
		try {
			int tabCont=widget.getChildCount();
			for(int i=0;i<tabCont;i++){
				RelativeLayout rlayout = (RelativeLayout)widget.getChildAt(i);
		    	for(int j=0;j<rlayout.getChildCount();j++){
		    		View view = (View)rlayout.getChildAt(j);
		    		if (view instanceof ImageView){
		    			TextView gettextview=(TextView)rlayout.getChildAt(j+1);
		    			if(gettextview.getText().equals(tabTitle)){
		    				return (ImageView)view;
		    			}
		    		}
		    	}
			}
		} catch (Exception e) {			
		}
		
		return null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Extras of the new intent are not read, so the launch type and tab chosen at creation
		// stay.
		super.onNewIntent(intent);  
	}

    @Override
	public void onSubCreate(Bundle icicle){
		ActivityRegistry.getInstance().register(this);
		setTitle(this.getText(R.string.main_onlinemenu_4));
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			m_typeString=bundle.getString("oms.mmarket.mobilemusic.completeRunninglist.launchType");
			mInitTab = bundle.getInt(TAB_SPEC_KEY, RUNNING_TAB_SPEC);
		}

		DownloadService.startService(this); //start service;
		// Binding is asynchronous: m_connection runs after onSubCreate returns, once the tabs
		// below exist.
		bindService(new Intent(this, DownloadService.class), m_connection, Context.BIND_AUTO_CREATE);
		
		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		TabWidget tabWidget =(TabWidget) this.findViewById(android.R.id.tabs);
		tabWidget.setBackgroundColor(getResources().getColor(R.color.shadow));

		TabHost.TabSpec spec;
		Intent intent;
		spec = tabHost.newTabSpec("running_list");		
		// The running tab starts with its highlighted icon because it is current unless mInitTab
		// says otherwise.
		spec.setIndicator(getText(R.string.download_running_tab_indicator),
		getResources().getDrawable(R.drawable.cmcc_tab_music_dl_hl));
		intent = new Intent(this, DownloadRunningListActivity.class);
		intent.putExtra("oms.mmarket.mobilemusic.completeRunninglist.launchType", m_typeString);
		spec.setContent(intent);
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec("complete_list");
		spec.setIndicator(getText(R.string.download_complete_tab_indicator),
				getResources().getDrawable(R.drawable.cmcc_tab_music_ok_nor));
		intent = new Intent(this, DownloadCompleteListActivity.class);
		spec.setContent(intent);
		tabHost.addTab(spec);
		
		if(mInitTab == COMPLETE_TAB_SPEC){
			// This fires onTabChanged, which moves the highlight to the complete tab.
			tabHost.setCurrentTabByTag("complete_list");
		}
		
	}
	@Override
	public void onSubDestroy(){
		ActivityRegistry.getInstance().unregister(this);
        if (m_isBound){
        	unbindService(m_connection);
        }
	}

	private ServiceConnection m_connection = new ServiceConnection(){
		public void onServiceConnected(ComponentName className,
                IBinder service) {
			m_isBound = true;
			// The running-list tab is created before this first connection, so on a cold start
			// (an alarm launch) it found no service; the alarm's start or stop is done here.
			if (download_service == null && m_typeString != null) {
				DownloadService ds = ((DownloadService.LocalBinder) service).getService();
				if (m_typeString.equalsIgnoreCase(DownloadRunningListActivity.TAG_LAUNCH_TYPE_START_ALARM_DOWNLOAD)) {
					ds.startAlarmDownload();
				} else if (m_typeString.equalsIgnoreCase(DownloadRunningListActivity.TAG_LAUNCH_TYPE_STOP_ALARM_DOWNLOAD)) {
					ds.stopAlarmDownload();
				}
			}
			download_service =  service;

		}

		public void onServiceDisconnected(ComponentName className) {
			m_isBound = false;
        }
 
	};

	/**
	 * Looks both icons up by their label text; if either is missing nothing changes. Any tabId
	 * other than running_list is treated as the complete tab.
	 */
	public void onTabChanged(String tabId) {
		TabWidget tabWidget =tabHost.getTabWidget();
		ImageView runningIcon = getImageView(tabWidget, getText(R.string.download_running_tab_indicator));
		ImageView completeIcon = getImageView(tabWidget, getText(R.string.download_complete_tab_indicator));
		if (runningIcon != null && completeIcon != null){
			if (tabId.equals("running_list")){
				runningIcon.setImageResource(R.drawable.cmcc_tab_music_dl_hl);
				completeIcon.setImageResource(R.drawable.cmcc_tab_music_ok_nor);
			}else{
				runningIcon.setImageResource(R.drawable.cmcc_tab_music_dl_nor);
				completeIcon.setImageResource(R.drawable.cmcc_tab_music_ok_hl);
			}
			runningIcon.invalidate();
			completeIcon.invalidate();
		}
	}

}
