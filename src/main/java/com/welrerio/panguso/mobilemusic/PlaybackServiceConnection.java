/*
 * Links AbstractMusicActivity to the playback service: once binding completes, the binder is
 * wrapped with IMobileMusicPlaybackService.Stub.asInterface and control passes to the activity's
 * afterBindService hook. Nothing here runs again until the service is bound anew.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlaybackServiceConnection implements ServiceConnection {

	PlaybackServiceConnection(AbstractMusicActivity abstractmusicactivity) {
		activity = abstractmusicactivity;
	}

	public void onServiceConnected(ComponentName classname, IBinder obj) {
		AbstractMusicActivity.logger.v("onServiceConnected() ---> Enter");
		// The proxy is stored before afterBindService runs, so subclasses can call mService from
		// that hook.
		activity.mService = IMobileMusicPlaybackService.Stub.asInterface(obj);
		activity.afterBindService();
		AbstractMusicActivity.logger.v("onServiceConnected() ---> Exit");
	}

	/**
	 * mService is not cleared here and keeps the disconnected binder's proxy.
	 */
	public void onServiceDisconnected(ComponentName componentname) {
	}

	final AbstractMusicActivity activity;
}
