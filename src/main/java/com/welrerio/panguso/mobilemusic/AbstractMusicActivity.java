/*
 * Base activity that connects a screen to MobileMusicPlayBackService and to its broadcast events.
 * The final onCreate starts and binds the service, registers one receiver for SD-card ejection and
 * one for playback events, and only then calls the subclass hook onSubCreate. The other final
 * lifecycle methods call the superclass first and then a matching onSub* hook. onDestroy unbinds
 * and unregisters the same connection and receiver objects that onCreate registered. The two
 * dialogs pass this activity to their button listeners and call refreshUI after showing.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

/**
 * Simple AbstractMusicActivity to allow for subclasses to implement playback functionality via
 * the MobileMusicPlayBackService. Subclasses should only need to implement
 * onSubCreate.
 */
public abstract class AbstractMusicActivity extends Activity {
	final static int ONLINE_LISTENING = 1;
	final static int NO_RIGHTS = 2;
	static final MyLogger logger = MyLogger.getLogger("AbstractMusicActivity");
	
	/**
	 * Nothing in this class assigns this field, so showRightsDialog reads it inside a try block.
	 */
	protected IMobileMusicPlaybackService mService;
	
	/**
	 * Shows a dialog about stopping online listening; OK opens the online purchase page.
	 * 
	 */
	final void showListeningDialog() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		
		// setButton sets the positive button and setButton2 sets the negative one.
		alert.setButton(getText(android.R.string.ok), new OnlinePurchaseClickListener(this));

		alert.setButton2(getText(android.R.string.no), new ListeningDeclineListener(this));

		alert.setTitle(R.string.tracks);
		alert.setMessage(getText(R.string.stop_onlinelisten));
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
		// show() does not block, so refreshUI runs while the dialog is still on screen.
		refreshUI();
	}
	
	/**
	 * Shows a dialog offering to get the rights for the current track.
	 * 
	 */
	final void showRightsDialog() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setButton(this.getText(android.R.string.ok), new GetRightsClickListener(this));
		
		alert.setButton2(this.getText(android.R.string.no), new RightsDeclineListener(this));
		
		
		String msg = null;
		try {
			// If the service call throws, the exception is ignored and the dialog is shown with a
			// null message.
			msg = this.mService.getCurrentName() + this.getText(R.string.will_get_rights);
		} catch (Exception e) {
		}
		alert.setMessage(msg);
		alert.setTitle(R.string.tracks);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
		refreshUI();
	}
	
	
	
	/**
	 * These helpers are created when the instance is constructed, so the objects registered in
	 * onCreate are the same ones released in onDestroy; unregisterReceiver needs the same instance
	 * that was registered.
	 */
	private Handler handler = new MusicDialogHandler(this);
	
	protected ServiceConnection connection = new PlaybackServiceConnection(this);
	
	
	protected BroadcastReceiver sdcardreceiver = new SdcardEjectReceiver(this);
	
	protected BroadcastReceiver receiver = new PlaybackEventReceiver(this);
	
	
	
	
	/**
	 * The hooks are no-ops by default, so subclasses override only the ones they need.
	 */
	protected void afterBindService() {
	}
	
	protected void refreshUI() {
	}
	
	public void handleIntent(Context context, Intent intent) {
	}

	protected abstract void onSubCreate(Bundle savedInstanceState);
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		logger.v("onCreate() ---> Enter");
		super.onCreate(savedInstanceState);
		// startService using the Mobile Music Player Service
		MobileMusicPlayBackService.startService(this);
		
		// bind service
		Intent intent = new Intent(this, MobileMusicPlayBackService.class);
		// With flags 0 (no BIND_AUTO_CREATE), binding does not create the service, which is why
		// startService is called first.
		if (this.bindService(intent, this.connection, 0) == false) {
			logger.e("bind playback service fail");
		}
		
		// register sd card receiver
		IntentFilter f = new IntentFilter();
		f.addAction("oms.mmarket.music.sdcadeject");
		registerReceiver(sdcardreceiver, new IntentFilter(f));
		
		// set broadcast receiver
		IntentFilter f1 = new IntentFilter();
		f1.addAction("oms.mmarket.music.playstatechanged");
		f1.addAction("oms.mmarket.music.metachanged");
		f1.addAction("oms.mmarket.music.playbackcomplete");
		f1.addAction("oms.mmarket.music.preparecomplete");
		f1.addAction("oms.mmarket.music.exception");
		f1.addAction("oms.mmarket.music.onlinelistener");
		f1.addAction("oms.mmarket.music.bufferupdate");
		f1.addAction("oms.mmarket.music.notsupport");
		f1.addAction("oms.mmarket.music.norights");
		f1.addAction("oms.mmarket.music.playlistend");
		f1.addAction("oms.mmarket.music.sdcardexception");
		registerReceiver(receiver, new IntentFilter(f1));
		// The subclass hook runs last, after binding has been requested and both receivers are
		// registered.
		onSubCreate(savedInstanceState);
		logger.v("onCreate() ---> Exit");
	}
	
	@Override
    protected void onDestroy() {
        // Teardown releases the service and receivers before onSubDestroy, and super.onDestroy is
        // called at the very end.
        this.unbindService(connection);
        this.unregisterReceiver(sdcardreceiver);
        this.unregisterReceiver(this.receiver);
        onSubDestroy();
        super.onDestroy();
	}
	
	
	@Override
	protected final void onPause() {
		// onPause, onResume and onStart are final, so subclasses must use the onSub* hooks, which
		// always run after the superclass call.
		super.onPause();
		onSubPause();
	}
	
	protected void onSubDestroy() {
	}
	
	protected void onSubPause() {
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
		onSubResume();
	}
	
	protected void onSubResume() {
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
		onSubStart();
	}
	
	protected void onSubStart() {
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		onSubStop();
	}

	protected void onSubStop() {
	}
}
