/*
 * Turns messages posted by AbstractMusicActivity into its dialogs, on the thread that created this
 * handler; every message is handled for the one activity given at construction.
 */
package com.welrerio.panguso.mobilemusic;

import android.os.Handler;
import android.os.Message;

class MusicDialogHandler extends Handler {

	MusicDialogHandler(AbstractMusicActivity abstractmusicactivity) {
		super();
		activity = abstractmusicactivity;
	}

	/**
	 * What 1 opens the listening dialog and what 2 opens the rights dialog. Other what values are
	 * ignored.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case AbstractMusicActivity.ONLINE_LISTENING:
			activity.showListeningDialog();
			break;

		case AbstractMusicActivity.NO_RIGHTS:
			activity.showRightsDialog();
			break;
		}
	}

	final AbstractMusicActivity activity;
}
