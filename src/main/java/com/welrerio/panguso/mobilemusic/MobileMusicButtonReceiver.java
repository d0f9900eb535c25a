/*
 * Watches broadcasts that carry a KeyEvent. For the headset hook key it logs the event and clears
 * the static mDown flag on any action other than key-down. It then aborts the broadcast, so
 * lower-priority receivers of an ordered broadcast don't get it. Other keys pass through
 * untouched.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.welrerio.panguso.mobilemusic.util.MyLogger;

public class MobileMusicButtonReceiver extends BroadcastReceiver {
	private static final MyLogger logger = MyLogger
			.getLogger("MobileMusicButtonReceiver");

	private static final int LONG_PRESS_DELAY = 1000;
	
	private static final int MSG_LONGPRESS_TIMEOUT = 1;
	
	/**
	 * Static because Android builds a new receiver object for each broadcast, so state kept
	 * between presses has to live on the class.
	 */
	private static long mLastClickTime = 0;
	private static boolean mDown = false;
	private static boolean mLaunched = false;

	private static Handler mHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent event = (KeyEvent) intent
				.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return;
		}
		int keycode = event.getKeyCode();
		int action = event.getAction();
		long eventtime = event.getEventTime();

		switch (keycode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
			logger.i("onReceive(), press the headset button");
			if (action == KeyEvent.ACTION_DOWN) {
				if (!mDown) {
				}
			} else {
				mDown = false;
			}
			abortBroadcast();
			break;
		}
	}
}
