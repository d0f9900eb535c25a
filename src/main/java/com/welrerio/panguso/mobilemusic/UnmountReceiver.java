/*
 * Registered by MobileMusicPlayBackService, it maps storage broadcasts to service calls. Eject or
 * kill-all passes the path from the intent's data, or null when there is no data, to
 * closeExternalStorageFiles; scanner-finished sends QUEUE_CHANGED.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Drops a local play list when the SD card goes away, and tells the screens when a media scan
 * has finished.
 */
class UnmountReceiver extends BroadcastReceiver {
	/**
	 * Broadcast by the platform before it unmounts the card (not in the public SDK).
	 */
	static final String ACTION_MEDIA_KILL_ALL = "android.intent.action.MEDIA_KILL_ALL";

	final MobileMusicPlayBackService service;

	UnmountReceiver(MobileMusicPlayBackService svc) {
		service = svc;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_EJECT.equals(action) || ACTION_MEDIA_KILL_ALL.equals(action)) {
			service.closeExternalStorageFiles(intent.getData() == null ? null : intent.getData().getPath());
		} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			service.notifyChange(MobileMusicPlayBackService.QUEUE_CHANGED);
		}
	}
}
