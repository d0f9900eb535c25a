/*
 * Fetches one text page, chosen by the "type" extra, from the transport service and shows it.
 * onSubCreate sets the title, opens a progress dialog and sends a show-info request carrying the
 * type and the user agent. The Listener gets the result, dismisses the dialog and posts to
 * mHandler, which either fills the text view from the response's "des" tag or shows a failure
 * dialog that finishes the activity. onSubDestroy detaches the listener and clears the handler
 * queue, so late callbacks do nothing.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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

import unnamed.ActivityRegistry;

public class MobileMusicHelpActivity extends AbstractMusicActivity{

	private static final String TAG = "MobileMusicHelpActivity++++++++";
	private Bundle extras;
	private String type;//表明这个Activity是显示帮助信息、版权条约信息还是资费信息
	private static final int mTimeOut = 1000;

	private final int RETURN = 1;
	private final int REFRESH = 2;
	TextView mTextView;
	Response response;

	@Override
	protected void onSubCreate(Bundle icicle) {
		ActivityRegistry.getInstance().register(this);
		extras = getIntent().getExtras();
		inflate= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		type=extras.getString("type");
		// A type other than these three leaves the default title, but the request is still sent
		// with that type.
		if(type.equals("Constitution")){
			setTitle(getText(R.string.constitution));
		}else if(type.equals("Help")){
			setTitle(getText(R.string.music_help));
		}else if (type.equals("Price")) {
			setTitle(getText(R.string.price));
		}

		setContentView(R.layout.mobilemusic_help);	
		mTextView=(TextView)findViewById(R.id.helptext1);
		try {
			mView = inflate.inflate(R.layout.dialog_progress_circular, null);
			mMessageView = (TextView) mView.findViewById(R.id.text1);
			mMessageView.setText(R.string.load);
			// The dialog is not cancelable, so while loading, its Cancel button is the way out: it
			// cancels the pending task and closes the activity.
			mAlertDialog = new AlertDialog.Builder(MobileMusicHelpActivity.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(mView)

			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					mMobileMusicTransportService.cancelTask();
					finish();
				}
			}).setCancelable(false).show();

			mMobileMusicTransportService = MobileMusicTransportService.getInstance(this);

			// The listener is set before sendRequest so that this request's completion or failure
			// reaches it.
			mMobileMusicTransportService.setListener(listener);
			Request request = RequestBuilder.build(RequestType.REQ_TYPE_SHOW_INFO);
			request.addParameter("type", type);
			request.addParameter("ua", InitServiceInfo.getUserAgent());
			mMobileMusicTransportService.sendRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	MobileMusicTransportService mMobileMusicTransportService;
	private Listener listener=new Listener();
	AlertDialog mAlertDialog;

	/**
	 * Listener callbacks post here instead of touching views directly, so view updates run on the
	 * thread that created this handler.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case RETURN:
				AlertDialog dialog = new AlertDialog.Builder(
						MobileMusicHelpActivity.this).setTitle(
						R.string.getfail).setIcon(
								android.R.drawable.ic_dialog_alert).setNegativeButton(
										android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												finish();
											}
										}).create();
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					
				}

				break;
			case REFRESH:
				// Relies on taskCompleted having stored response before it posts REFRESH.
				mTextView.setText(response.getValueByTag("des"));
				break;
			}

		}
	};

	public class Listener implements TaskListener {

		public void taskCancelled(Task task, Object result) {

		}

		public void taskCompleted(Task task, Object result) {
			// onSubDestroy sets listener to null, so after destroy this test fails and a late
			// result is dropped instead of reaching the dialog and views.
			if (listener != this) return;
			mAlertDialog.dismiss();
			response = (Response) result;
			Message msg=mHandler.obtainMessage(REFRESH);
			// The new message is obtained but not yet queued, so clearing queued REFRESH messages
			// first leaves at most one refresh pending.
			mHandler.removeMessages(REFRESH);
			mHandler.sendMessage(msg);
		}

		public void taskFailed(Task task, Throwable e) {
			if (listener != this) return;

			try {
				mAlertDialog.dismiss();
			} catch (Exception e1) {
				e1.printStackTrace();
				
			}
			// Clears any queued failure message first, so at most one failure dialog is pending.
			mHandler.removeMessages(RETURN);
			mHandler.sendMessage(mHandler.obtainMessage(RETURN));

		}

		public void taskProgress(Task task, long completed, long total) {

		}

		public void taskStarted(Task task) {

		}
	}

	@Override
	protected void onSubDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		// Detaching from the shared service instance stops its callbacks from reaching this
		// destroyed activity.
		mMobileMusicTransportService.setListener(null);
		listener = null;
		mHandler.removeCallbacksAndMessages(null);
		super.onSubDestroy();
	}

	private TextView mMessageView;
	private View mView;
	private LayoutInflater inflate;
}
