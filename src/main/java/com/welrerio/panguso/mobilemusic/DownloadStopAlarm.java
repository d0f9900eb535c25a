/*
 * Reacts to a broadcast by showing a short toast and opening the download tab screen. It passes a
 * launch type, which that screen reads in onSubCreate and hands to its running-list tab.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welrerio.panguso.R;

public class DownloadStopAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent downloadintent = new Intent(context, DownloadTabHostActivity.class);
		// A receiver's context is not an activity, so the launch needs a new task.
		downloadintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		downloadintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		downloadintent.putExtra("oms.mmarket.mobilemusic.completeRunninglist.launchType", 
				"oms.mmarket.mobilemusic.completeRunninglist.stopAlarmDownload");
		Toast.makeText(context, com.welrerio.panguso.R.string.stop_time_download, Toast.LENGTH_SHORT).show();
		context.startActivity(downloadintent);
	}

}
