/*
 * Dialog button handler that sends the user from a rights prompt to DownloadRightsActivity for the
 * track held by the activity's service.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.DialogInterface;
import android.content.Intent;

class GetRightsClickListener implements DialogInterface.OnClickListener {

	GetRightsClickListener(AbstractMusicActivity abstractmusicactivity) {
		activity = abstractmusicactivity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		try {
			// OK on the rights dialog opens DownloadRightsActivity with the current track's URL
			// and name. If a service call fails, the screen is not opened and nothing is reported.
			String downLoadUrl = activity.mService.getCurrentUrl();
			String name = activity.mService.getCurrentName();
			Intent intent = new Intent(activity, DownloadRightsActivity.class);
			intent.putExtra("url", downLoadUrl);
			intent.putExtra("showname", name);
			activity.startActivity(intent);
		} catch (Exception _ex) {
		}
	}

	/**
	 * The activity whose mService is read and which starts the new screen; a null mService also
	 * ends in the empty catch.
	 */
	final AbstractMusicActivity activity;
}
