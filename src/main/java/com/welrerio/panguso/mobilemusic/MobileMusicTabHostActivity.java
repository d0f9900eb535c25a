/*
 * Hosts two tabs, online music and local music, and keeps their icons and the window title in step
 * with the app's state. onSubCreate starts and binds the download service, builds both tabs and
 * registers a receiver; broadcasts caught by that receiver are turned into MsgHandler messages
 * that switch tabs or rewrite the title. onSubDestroy undoes the registration and binding in
 * reverse, and may stop the service and release the mobile network feature.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

public class MobileMusicTabHostActivity extends AbstractMusicTabActivity implements
		TabHost.OnTabChangeListener {

	public static final String ACTION_CHANGE_TAB = "oms.mmarket.mobilemuisc.MobileMusicTabHostActivity.changetab";
	public static final String TAB_TAG = "tab_type";
	public static final String ONLINE_TAB_TAG = "online_tab";
	public static final String LOCAL_TAB_TAG = "local_tab";
	public static final String LAUNCH_TYPE = "launchType";
	public static final String LAUNCH_ONLINE = "online";
	public static final String LAUNCH_LOCAL = "local";
	public static final String ACTION_CHANGE_TITLE = "oms.mmarket.mobilemuisc.MobileMusicTabHostActivity.changetitle";

	TabHost tabHost;

	MsgHandler m_msgHandler;
	/**
	 * Set when the bind completes and cleared on disconnect, so it stays null until
	 * onServiceConnected runs.
	 */
	DownloadService m_service = null;

	private ConnectivityManager mConnMgr;

	private ServiceConnection m_connection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder binder) {
			m_service = ((DownloadService.LocalBinder) binder).getService();

		}

		public void onServiceDisconnected(ComponentName className) {
			m_service = null;
		}
	};

	protected BroadcastReceiver m_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Message msg = null;
			// An ACTION_CHANGE_TAB intent must carry a TAB_TAG extra; any value other than
			// ONLINE_TAB_TAG selects the local tab.
			if (action.equals(ACTION_CHANGE_TAB)) {
				if (intent.getExtras().getString(TAB_TAG)
						.equals(ONLINE_TAB_TAG)) {
					msg = m_msgHandler
							.obtainMessage(MsgHandler.MSG_TYPE_CHANGE_TAB_ONLINE);
				} else {
					msg = m_msgHandler
							.obtainMessage(MsgHandler.MSG_TYPE_CHANGE_TAB_LOCAL);
				}
				m_msgHandler.sendMessage(msg);
			}
			else if(action.equals(ACTION_CHANGE_TITLE))
			{
				msg = m_msgHandler.obtainMessage(MsgHandler.MSG_TYPE_CHANGE_TITLE);
				m_msgHandler.sendMessage(msg);
			}
		}

	};

	private static final MyLogger logger = MyLogger
			.getLogger("MobileMusicTabHostActivity");

	public void onSubCreate(Bundle savedInstanceState) {
		logger.v("onSubCreate() ---> Enter");

		setTitle(getText(R.string.app_name));
		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		// Created here, so its messages run on the thread that called onSubCreate; the receiver
		// below depends on it existing before any broadcast arrives.
		m_msgHandler = new MsgHandler(this);

		mConnMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		String title_str = getText(R.string.not_login).toString()
				.toString();
		// Until an ACTION_CHANGE_TITLE broadcast arrives, the title reads the app name with the
		// not-logged-in text in brackets, replacing the plain title set above.
		setTitle(getText(R.string.app_name) + " (" + title_str + ")");

		DownloadService.startService(this);
		Intent intent = new Intent(this, DownloadService.class);
		bindService(intent, m_connection, Context.BIND_AUTO_CREATE);
		InitServiceInfo.prepareAllDir();

		TabSpec onlineTab = tabHost.newTabSpec(ONLINE_TAB_TAG);
		onlineTab.setIndicator(getText(R.string.online_music),
				getResources().getDrawable(R.drawable.cmcc_tab_mobile_music_hl));
		onlineTab.setContent(new Intent(this, MobileMusicOnlineListActivity.class));
		tabHost.addTab(onlineTab);

		TabSpec localTab = tabHost.newTabSpec(LOCAL_TAB_TAG);
		localTab.setIndicator(getText(R.string.local_music), 
				getResources().getDrawable(R.drawable.cmcc_tab_local_music_nor));
		localTab.setContent(new Intent(this, MobileMusicLocalListActivity.class));
		tabHost.addTab(localTab);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CHANGE_TAB);
		filter.addAction(ACTION_CHANGE_TITLE);

		registerReceiver(m_receiver, new IntentFilter(filter));
		// switch to the local tab when launched with the local launch type

		Bundle param = this.getIntent().getExtras();
		String type = null;
		if(param != null)
			type = param.getString(LAUNCH_TYPE);

		// Without extras, or with any launch type other than LAUNCH_LOCAL, the first added tab
		// (online) stays current.
		if(type != null)
			if(type.equals(LAUNCH_LOCAL))
				 tabHost.setCurrentTabByTag(LOCAL_TAB_TAG);
		logger.v("onSubCreate() ---> Exit()");

	}

	@Override
	protected void onSubDestroy() {
		unregisterReceiver(m_receiver);
		unbindService(m_connection);

		try {
			// The service is stopped only when it is bound, not downloading, and the inherited
			// service reports isLocal; otherwise it keeps running after this activity is gone.
			if (m_service != null && !m_service.isDownloading()) {
				if (service != null
						&& service.isLocal() == true) {
					DownloadService.stopService();
					mConnMgr.stopUsingNetworkFeature(
							ConnectivityManager.TYPE_MOBILE,
							"cmmm");
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		super.onSubDestroy();
	}

	public void onTabChanged(String tabId) {
		TabWidget tw = tabHost.getTabWidget();
		// Icons are found by matching the tab label text, so these strings must equal the
		// indicator labels set in onSubCreate.
		ImageView hotIv = getImageView(tw,getText(R.string.online_music));
		ImageView localIv = getImageView(tw,getText(R.string.local_music));
		// If either icon is not found, neither icon is changed.
		if(hotIv != null && localIv != null)
		{
			// Any tab id other than ONLINE_TAB_TAG highlights the local icon and dims the online
			// one.
			if(tabId.equals(ONLINE_TAB_TAG)){
				hotIv.setImageResource(R.drawable.cmcc_tab_mobile_music_hl);
				localIv.setImageResource(R.drawable.cmcc_tab_local_music_nor);
			}
			else
			{
				hotIv.setImageResource(R.drawable.cmcc_tab_mobile_music_nor);
				localIv.setImageResource(R.drawable.cmcc_tab_local_music_hl);
			}
			hotIv.invalidate();
			localIv.invalidate();
		}
	}

	/**
	 * Runs tab switches and title changes requested by the broadcast receiver, working through the
	 * activity passed in at construction.
	 */
	static class MsgHandler extends Handler {
		public static final int MSG_TYPE_CHANGE_TAB_ONLINE = 0;
		public static final int MSG_TYPE_CHANGE_TAB_LOCAL = 1;
		public static final int MSG_TYPE_CHANGE_TITLE = 2;

		final MobileMusicTabHostActivity activity;

		MsgHandler(MobileMusicTabHostActivity act) {
			activity = act;
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MSG_TYPE_CHANGE_TAB_ONLINE:
				activity.tabHost.setCurrentTabByTag(ONLINE_TAB_TAG);
				break;

			case MSG_TYPE_CHANGE_TAB_LOCAL:
				activity.tabHost.setCurrentTabByTag(LOCAL_TAB_TAG);
				break;
			case MSG_TYPE_CHANGE_TITLE:
				String memInfo = "";
				// Codes 0, 1 and 2 choose non-member, normal or high member text; any other code
				// leaves memInfo empty, giving the app name followed by empty brackets.
				switch(InitServiceInfo.getMemberInfoCode())
				{
				case 0:
					memInfo = activity.getText(R.string.non_member).toString();
					break;
				case 1:
					memInfo = activity.getText(R.string.normal_member).toString();
					break;
				case 2:
					memInfo = activity.getText(R.string.high_member).toString();
					break;
				}
				activity.setTitle(activity.getText(R.string.app_name) + " (" + memInfo + ")");
				break;

			}

		}
	}

	/**
	 * Expects each tab indicator to be RelativeLayouts nested two deep, with an ImageView directly
	 * followed by its TextView label. Returns the first ImageView whose next sibling's text equals
	 * tabTxtView.
	 */
	private ImageView getImageView(TabWidget tabWidget, CharSequence tabTxtView) {
		try{
			int count = tabWidget.getChildCount();
			for (int i = 0; i < count; i++) {
				RelativeLayout rl1 = (RelativeLayout) tabWidget.getChildAt(i);
				for (int ii = 0; ii < rl1.getChildCount(); ii++) {
					RelativeLayout rl2 = (RelativeLayout) rl1.getChildAt(ii);
					for(int jj=0;jj<rl2.getChildCount();jj++)
					{
						View v = rl2.getChildAt(jj);
						if (v instanceof ImageView) {
							// The cast assumes the view after the image is a TextView.
							TextView tv = (TextView) rl2.getChildAt(jj+1);
							if(tv.getText().equals(tabTxtView))
								return (ImageView) v;
						}
					}
				}
			}
		}catch(Exception e){}
		// Reached when no label matches, or when any cast or child lookup above throws, since the
		// catch discards the exception.
		return null;
	}
}
