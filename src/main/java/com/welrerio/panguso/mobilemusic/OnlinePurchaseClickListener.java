/*
 * Click listener for the activity's listening dialog; it starts OnlinePurchase from that
 * activity's context whichever button index i is passed, since i is never checked.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.DialogInterface;
import android.content.Intent;

class OnlinePurchaseClickListener implements DialogInterface.OnClickListener {

	OnlinePurchaseClickListener(AbstractMusicActivity abstractmusicactivity) {
		activity = abstractmusicactivity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		try {
			// OK on the listening dialog opens the OnlinePurchase screen. A failure to start it is
			// swallowed.
			Intent intent = new Intent(activity, OnlinePurchase.class);
			activity.startActivity(intent);
		} catch (Exception _ex) {
		}
	}

	final AbstractMusicActivity activity;
}
