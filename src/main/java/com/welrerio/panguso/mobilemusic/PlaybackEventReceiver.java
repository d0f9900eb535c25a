/*
 * Forwards every broadcast it is registered for to its AbstractMusicActivity. Only the two action
 * strings compared here also trigger refreshUI, and that refresh always happens before
 * handleIntent sees the intent.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaybackEventReceiver extends BroadcastReceiver {

	PlaybackEventReceiver(AbstractMusicActivity abstractmusicactivity) {
		super();
		activity = abstractmusicactivity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Online-listener and no-rights broadcasts refresh the UI first. Every received broadcast,
		// these included, is then passed to handleIntent.
		if (action.equals("oms.mmarket.music.onlinelistener"))
			activity.refreshUI();
		else if (action.equals("oms.mmarket.music.norights"))
			activity.refreshUI();
		activity.handleIntent(context, intent);
	}

	final AbstractMusicActivity activity;
}
