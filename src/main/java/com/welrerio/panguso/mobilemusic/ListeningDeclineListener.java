/*
 * Negative-button handler of the listening prompt, constructed with an AbstractMusicActivity.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.DialogInterface;

class ListeningDeclineListener implements DialogInterface.OnClickListener {

	ListeningDeclineListener(AbstractMusicActivity abstractmusicactivity) {
		activity = abstractmusicactivity;
	}

	/**
	 * "No" on the listening dialog does nothing beyond the dialog's own dismissal.
	 */
	public void onClick(DialogInterface dialoginterface, int i) {
	}

	final AbstractMusicActivity activity;
}
