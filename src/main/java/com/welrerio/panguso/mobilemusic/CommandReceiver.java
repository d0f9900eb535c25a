/*
 * Routes broadcasts to MobileMusicPlayBackService: SERVICECMD intents carry a command name under
 * CMDNAME, and any other intent it receives may pause playback.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the service commands (togglepause, pause, next) and pauses the music when another
 * player broadcasts that it begins to play.
 */
class CommandReceiver extends BroadcastReceiver {

	final MobileMusicPlayBackService service;

	CommandReceiver(MobileMusicPlayBackService svc) {
		service = svc;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other intent whose classPath extra is not CLASS_PATH, including one with no such
		// extra, pauses playback.
		if (MobileMusicPlayBackService.SERVICECMD.equals(action)) {
			// Unknown or missing command names are ignored.
			String cmd = intent.getStringExtra(MobileMusicPlayBackService.CMDNAME);
			if (MobileMusicPlayBackService.CMDTOGGLEPAUSE.equals(cmd)) {
				if (service.isPlaying()) {
					service.pause();
				} else {
					service.play();
				}
			} else if (MobileMusicPlayBackService.CMDPAUSE.equals(cmd)) {
				service.pause();
			} else if (MobileMusicPlayBackService.CMDNEXT.equals(cmd)) {
				service.next(true, false);
			}
		} else if (!MobileMusicPlayBackService.CLASS_PATH.equals(intent
				.getStringExtra("classPath"))) {
			// a begin-play broadcast from another player
			service.pause();
		}
	}
}
