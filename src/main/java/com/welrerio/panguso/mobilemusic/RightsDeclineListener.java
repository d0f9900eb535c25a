/*
 * Click listener for the negative button of AbstractMusicActivity's rights dialog; it keeps the
 * activity but never uses it.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.DialogInterface;

class RightsDeclineListener implements DialogInterface.OnClickListener {

	RightsDeclineListener(AbstractMusicActivity abstractmusicactivity) {
		activity = abstractmusicactivity;
	}

	/**
	 * "No" on the rights dialog does nothing beyond the dialog's own dismissal.
	 */
	public void onClick(DialogInterface dialoginterface, int i) {
	}

	final AbstractMusicActivity activity;
}
