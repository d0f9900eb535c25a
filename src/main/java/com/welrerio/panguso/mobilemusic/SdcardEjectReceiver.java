/*
 * Broadcast receiver held by one AbstractMusicActivity; the action string and the activity's class
 * together decide whether that activity finishes. Receiving the broadcast changes nothing else.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SdcardEjectReceiver extends BroadcastReceiver {

	SdcardEjectReceiver(AbstractMusicActivity abstractmusicactivity) {
		super();
		activity = abstractmusicactivity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only the online playing activity closes on the SD card eject broadcast. Other subclasses
		// ignore it.
		if (action.equals("oms.mmarket.music.sdcadeject") && (activity instanceof MobileMusicOnlinePlayingActivity)) {
			activity.finish();
		}
	}

	final AbstractMusicActivity activity;
}
