package com.welrerio.panguso.mobilemusic;

import android.content.DialogInterface;

class AbstractMusicActivity$6 implements DialogInterface.OnClickListener {

	AbstractMusicActivity$6(AbstractMusicActivity abstractmusicactivity) {
		activity = abstractmusicactivity;
	}

	/**
	 * "No" on the rights dialog does nothing beyond the dialog's own dismissal.
	 */
	public void onClick(DialogInterface dialoginterface, int i) {
	}

	final AbstractMusicActivity activity;
}
