/*
 * Polls every three seconds through a handler loop: each CHECK either finishes the activity or
 * posts the next CHECK. onCreate sets RESULT_CANCELED first, so any exit other than a successful
 * query reports cancel. onDestroy removes pending CHECKs so no check runs after the activity is
 * gone.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;

/**
 * Waits while the media store can not be read: RESULT_OK once it answers again, RESULT_CANCELED
 * when the SD card is gone or the user leaves.
 */
public class ScanningProgress extends Activity {
	private static final int CHECK = 0;
	private static final long CHECK_DELAY = 3000;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != CHECK) {
				return;
			}
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				finish();
				return;
			}
			Cursor c = MusicUtils.query(ScanningProgress.this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
					null, null, null);
			// A non-null cursor means the store answers; it is closed at once because only its
			// existence matters.
			if (c != null) {
				c.close();
				setResult(RESULT_OK);
				finish();
				return;
			}
			sendEmptyMessageDelayed(CHECK, CHECK_DELAY);
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.dialog_progress_circular);
		((TextView) findViewById(R.id.text1)).setText(R.string.scan_media_msg);
		setResult(RESULT_CANCELED);
		mHandler.sendEmptyMessageDelayed(CHECK, CHECK_DELAY);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeMessages(CHECK);
		super.onDestroy();
	}
}
