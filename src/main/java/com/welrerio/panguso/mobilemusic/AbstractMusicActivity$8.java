package com.welrerio.panguso.mobilemusic;

import android.content.DialogInterface;

class AbstractMusicActivity$8 implements DialogInterface.OnClickListener {

	AbstractMusicActivity$8(AbstractMusicActivity abstractmusicactivity) {
		activity = abstractmusicactivity;
	}

	/**
	 * "No" on the listening dialog does nothing beyond the dialog's own dismissal.
	 */
	public void onClick(DialogInterface dialoginterface, int i) {
	}

	final AbstractMusicActivity activity;
}
