/*
 * Whenever a broadcast arrives, shows a short toast and opens DownloadTabHostActivity tagged with
 * the start-alarm launch type, the value DownloadRunningListActivity checks to begin alarm
 * downloads.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welrerio.panguso.R;

public class DownloadStartAlarm extends BroadcastReceiver {	
	@Override
	public void onReceive(Context context, Intent intent) {				
		
		Intent intent_dialog = new Intent(context, DownloadTabHostActivity.class);
		// A receiver's context has no task, so NEW_TASK is needed. CLEAR_TOP closes any activities
		// above an existing tab host.
		intent_dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent_dialog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent_dialog.putExtra(DownloadRunningListActivity.TAG_LAUNCH_TYPE, DownloadRunningListActivity.TAG_LAUNCH_TYPE_START_ALARM_DOWNLOAD);
		Toast.makeText(context, R.string.start_time_download, Toast.LENGTH_SHORT).show();
		context.startActivity(intent_dialog);		

	}
}
