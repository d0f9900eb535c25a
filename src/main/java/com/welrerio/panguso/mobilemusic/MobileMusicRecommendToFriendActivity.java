/*
 * Lets the user enter a friend's phone number and send them a song, either as a recommendation
 * (pid 5) or as a present (any other pid). The pid and contentid come from the launching intent's
 * string extras. Choosing the Send menu item builds a request, hands it to the shared transport
 * service with a fresh Listener and shows a progress dialog that cannot be cancelled. The Listener
 * turns the server's result code into a message for mHandler, which shows a result dialog whose OK
 * button finishes the activity. onSubDestroy detaches the listener and drops queued messages so
 * that late replies are ignored.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.transportservice.MobileMusicTransportService;
import com.welrerio.panguso.mobilemusic.transportservice.Request;
import com.welrerio.panguso.mobilemusic.transportservice.Request.RequestType;
import com.welrerio.panguso.mobilemusic.transportservice.RequestBuilder;
import com.welrerio.panguso.mobilemusic.transportservice.Response;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import unnamed.ActivityRegistry;

public class MobileMusicRecommendToFriendActivity extends AbstractMusicActivity {

	static final MyLogger logger = MyLogger
			.getLogger("MobileMusicRecommendToFriendActivity");

	/**
	 * The three values below are the msg.what codes that Listener posts to mHandler: 0, 1 and 2 as
	 * literals in obtainMessage.
	 */
	private static final int SEND_CMD_SUCCESS = 0;

	private static final int SEND_CMD_FAIL = 1;

	private static final int SEND_CMD_TIMEOUT = 2;

	private EditText mPhonenumber;

	private String mPhonenumberText;

	private TextView mMessageView;

	private Menu mMenu;

	private Bundle extras;

	private Listener listener;

	private View mView;

	/**
	 * Parsed from the "pid" extra in onSubCreate; 5 means recommend, any other value means
	 * present.
	 */
	int pid;

	private MobileMusicTransportService transportService;

	private LayoutInflater inflate;

	/**
	 * Progress dialog shown while a request is in flight; Listener dismisses it when the task
	 * completes or fails.
	 */
	AlertDialog mAlertDialog;

	/**
	 * The single Send item has id 0 and is enabled only when the number field is non-empty at the
	 * moment the menu is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, R.string.send).setIcon(
				getResources().getDrawable(R.drawable.cmcc_toolbar_sendmessage));
		mMenu = menu;
		mMenu.findItem(0).setEnabled(false);
		if (!mPhonenumber.getText().toString().equals("")) {
			mMenu.findItem(0).setEnabled(true);
		} else {
			mMenu.findItem(0).setEnabled(false);
		}
		return true;
	}

	/**
	 * The options menu is built once, so each Menu key press re-checks the number field and
	 * toggles the Send item to match the current text.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (mMenu != null) {
				if (!mPhonenumber.getText().toString().equals("")) {
					mMenu.findItem(0).setEnabled(true);
				} else {
					mMenu.findItem(0).setEnabled(false);
				}
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		logger.v("onOptionsItemSelected() ---> Enter");
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 0:
			// do send
			mPhonenumberText = mPhonenumber.getText().toString();
			// The progress view is inflated before the request is sent, so the dialog can be shown
			// right after sendRequest returns.
			mView = inflate.inflate(R.layout.dialog_progress_circular, null);
			mMessageView = (TextView) mView.findViewById(R.id.text1);
			mMessageView.setText(getText(R.string.sending));
			try {
				transportService = MobileMusicTransportService.getInstance(this);
				// A new Listener replaces any earlier one; callbacks from older listeners are
				// dropped by the identity check in Listener.
				listener = new Listener(this);

				transportService.setListener(listener);

				// Recommend requests also carry the pid parameter; present requests send only
				// contentid, send and ua.
				Request request = null;
				if (pid == 5) {// recommend to friend
					request = RequestBuilder
							.build(RequestType.REQ_TYPE_RECOMMEND_SONG);
					request.addParameter("pid", String.valueOf(pid));
					request.addParameter("send", mPhonenumberText);
					request.addParameter("contentid", extras
							.getString("contentid"));
					request.addParameter("ua", InitServiceInfo.getUserAgent());
					transportService.sendRequest(request);
				} else {// present to friend
					request = RequestBuilder
							.build(RequestType.REQ_TYPE_PRESENT_SONG);
					request.addParameter("contentid", extras
							.getString("contentid"));
					request.addParameter("send", mPhonenumberText);
					request.addParameter("ua", InitServiceInfo.getUserAgent());
					transportService.sendRequest(request);
				}

				mAlertDialog = new AlertDialog.Builder(this).setView(mView)
						.setIcon(android.R.drawable.ic_dialog_info).setCancelable(false).show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		logger.v("onOptionsItemSelected() ---> Enter");
		return true;
	}

	/**
	 * Receives transport callbacks for one send and forwards the outcome to the activity's
	 * handler. Only completion and failure are handled.
	 */
	public class Listener implements TaskListener {

		final MobileMusicRecommendToFriendActivity activity;

		public Listener(MobileMusicRecommendToFriendActivity activity) {
			this.activity = activity;
		}

		@Override
		public void taskCancelled(Task task, Object result) {
		}

		@Override
		public void taskCompleted(Task task, Object result) {
			// Ignores callbacks from a listener that is no longer current, either replaced by a
			// later send or cleared by onSubDestroy.
			if (activity.listener != this) return;
			activity.mAlertDialog.dismiss();
			Response res = (Response) result;
			String resultCode = res.getValueByTag("result");
			logger.i("taskCompleted(), result code is: " + resultCode);

			// The result tag is matched by substring: if it contains the success code, message 0
			// is posted; otherwise, if it contains the timeout code, message 2; anything else,
			// including a missing tag, becomes message 1.
			if (resultCode != null
					&& resultCode.contains(activity
							.getText(R.string.retcode_success))) {
				activity.mHandler
						.sendMessage(activity.mHandler.obtainMessage(0));
			} else {
				if (resultCode != null
						&& resultCode
								.contains(activity
										.getText(R.string.retcode_timeout))) {
					activity.mHandler.sendMessage(activity.mHandler
							.obtainMessage(2));
				} else {
					activity.mHandler.sendMessage(activity.mHandler
							.obtainMessage(1));
				}
			}
		}

		@Override
		public void taskFailed(Task task, Throwable e) {
			if (activity.listener != this) return;
			activity.mAlertDialog.dismiss();
			activity.mHandler.sendMessage(activity.mHandler.obtainMessage(1));
		}

		@Override
		public void taskProgress(Task task, long completeSize, long totalSize) {
		}

		@Override
		public void taskStarted(Task task) {
		}
	}

	/**
	 * Shows the outcome dialog; the text depends on pid and on the result, and OK always finishes
	 * the activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_CMD_SUCCESS:
				logger.i("handleMessage(), send cmd sucess!");
				int cmd = R.string.recommendtofriend1;
				
				if(pid == 5)
					cmd = R.string.sendsongtofriend;
				
				new AlertDialog.Builder(MobileMusicRecommendToFriendActivity.this)
						.setMessage(cmd)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).setCancelable(false).show();
				break;

			case SEND_CMD_FAIL:
				logger.i("handleMessage(), send cmd fail!");
				int cmdFail = R.string.recomm_song_to_friend_fail;
				if(pid == 5)
					cmdFail = R.string.send_song_to_friend_fail;
				new AlertDialog.Builder(MobileMusicRecommendToFriendActivity.this)
						.setMessage(cmdFail)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).setCancelable(false).show();
				break;

			case SEND_CMD_TIMEOUT:
				logger.i("handleMessage(), Network timeout!");
				new AlertDialog.Builder(MobileMusicRecommendToFriendActivity.this)
						.setMessage(R.string.network_timeout)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).setCancelable(false).show();
			// The timeout case has no break of its own and ends through this default branch.
			default:
				break;
			}
		}
	};

	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		ActivityRegistry.getInstance().register(this);
		extras = getIntent().getExtras();
		inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Throws NumberFormatException if the "pid" extra is not a decimal integer, and fails if
		// the intent has no extras.
		pid = Integer.parseInt(extras.getString("pid"));
		if (pid == 5) {
			setTitle(getText(R.string.recommend_to_friend));
		} else {
			setTitle(getText(R.string.present_to_friend));
		}
		setContentView(R.layout.mobilemusic_recommendtofriend);
		mPhonenumber = (EditText) findViewById(R.id.friendnumber);
		// Number-only input with the dialer key listener limits the field to phone-dialling
		// characters.
		mPhonenumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		mPhonenumber.setKeyListener(DialerKeyListener.getInstance());
	}

	@Override
	protected void onSubDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		if (transportService != null) {
			transportService.setListener(null);
		}
		// Clearing the field makes every existing Listener fail its identity check, and removing
		// handler messages stops result dialogs from appearing after destroy.
		listener = null;
		mHandler.removeCallbacksAndMessages(null);
		super.onSubDestroy();
	}

}
