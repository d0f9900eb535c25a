/*
 * Lets the user apply for a membership tier by text message. The "member" extra picks the mode:
 * "GJ" sends a show-info request through the transport service and shows a loading dialog until
 * Listener reports, while any other value shows a fixed description. The "application" menu item
 * checks the current member code, then sends "GJ" or "PT" to the number from
 * InitServiceInfo.getPOST(). The sent-result broadcast comes back to smsReceiver, which closes the
 * dialog and confirms or reports failure. Listener results reach the views through mHandler, and
 * onSubDestroy detaches the listener, clears the handler and unregisters the receiver.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 
 *应用类
 *点击申请按钮后，根据会员状态申请会员，并弹出对应窗体
 */
public class MobileMusicMemberApplicationActivity extends AbstractMusicActivity {
	private static final String TAG=  "MobileMusicMemberApplicationActivity++++++++";
	/**
	 * The PendingIntent built for each send and the receiver's IntentFilter both use this action,
	 * so they must stay equal for the send result to arrive.
	 */
	private static final String SMS_SENT_ACTION = "oms.mmarket.mobilemusic.MobileMusicMemberApplicationActivity.send";
	 /**
	  * receive is passed as the delivery-report intent of every sendTextMessage call.
	  */
	 private PendingIntent send,receive;  
	
	private LayoutInflater inflate;
	private Bundle extras;
	MobileMusicTransportService transportService; 
	private Request req;
	/**
	 * Sent as the "type" parameter of the show-info request.
	 */
	private String type="Right";
	private View mView;
	private TextView mMessageView;
	TextView mTextView;
	Response response;
	/**
	 * RETURN and REFRESH are the what codes that mHandler switches on.
	 */
	private final int RETURN=0;
	private final int REFRESH=1;
	
	private BroadcastReceiver smsReceiver;	
	/**
	 * Item id added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	public static final int APPLICATION = 0;
	/**
	 * Built in onSubCreate; the SMS receiver and Listener dismiss it when their work ends.
	 */
	AlertDialog mAlertDialog;
	//发消息
	private SmsManager sms = SmsManager.getDefault();
	 /**
     * Receive notification that an SMS was sent.
     */
    private void registerSmsListener() {
    	// The null check keeps the receiver from being registered twice; onSubDestroy unregisters
    	// it.
    	if (smsReceiver == null) {
    		smsReceiver = new BroadcastReceiver() {
    			@Override
    			public void onReceive(Context context, Intent intent) {
    				if (SMS_SENT_ACTION.equals(intent.getAction())) {
    					mAlertDialog.dismiss();
    					// The result code of the sent broadcast tells whether the message went
    					// out; RESULT_OK leads to the confirmation dialog, anything else to a
    					// toast.
    					if (getResultCode() == Activity.RESULT_OK) {
    						startDialog();	
    					} else {	
    						Toast.makeText(MobileMusicMemberApplicationActivity.this, R.string.send_sms_fail, Toast.LENGTH_SHORT).show();
    					}    						    				
    				}
    			};
    		};  

    		IntentFilter createFilter = new IntentFilter(SMS_SENT_ACTION);
    		registerReceiver(smsReceiver, createFilter);  
    	}	
    }
    /**
     * Listener callbacks post here instead of touching views directly, so the dialogs and text
     * updates run on the handler's thread.
     */
    Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Failure case: a non-cancelable dialog whose OK button closes the activity.
			case RETURN:
				new AlertDialog.Builder(MobileMusicMemberApplicationActivity.this)
	    				 .setTitle(R.string.getfail)
	    				 .setIcon(android.R.drawable.ic_dialog_alert)
	    				 .setNegativeButton(android.R.string.ok,new DialogInterface.OnClickListener(){
	    					 public void onClick(DialogInterface dialog,int which){
	    						 finish();
	    					 }   				 
	    				 })
	    					 .setCancelable(false)
	    					 .show();
				break;
			case REFRESH:
					// Shows the "des" value of the response that taskCompleted stored just before
					// posting.
					mTextView.setText(response.getValueByTag("des"));
				break;
			}
		}
	};
	/**
	 * The field is compared by identity in Listener, so replacing or nulling it turns off old
	 * callbacks.
	 */
	private Listener listener=new Listener(this);
	public static class Listener implements TaskListener {
		final MobileMusicMemberApplicationActivity activity;
		public Listener(MobileMusicMemberApplicationActivity activity){
			this.activity = activity;
		}

		public void taskStarted(Task task) {}

		public void taskProgress(Task task, long progress, long total) {}

		
		public void taskCompleted(Task task, Object result) {
			// After onSubDestroy sets listener to null, a late result fails this check and is
			// dropped.
			if (activity.listener != this) return;
			activity.mAlertDialog.dismiss();
			activity.response=(Response)result;
			Message message = activity.mHandler.obtainMessage(activity.REFRESH);
			// Removing queued REFRESH messages first leaves at most one pending, and it reads the
			// newest response.
			activity.mHandler.removeMessages(activity.REFRESH);
			activity.mHandler.sendMessage(message);
		}

		public void taskFailed(Task task, Throwable throwable) {
			if (activity.listener != this) return;
			activity.mAlertDialog.dismiss();
			activity.mHandler.removeMessages(activity.RETURN);
			activity.mHandler.sendMessage(activity.mHandler.obtainMessage(activity.RETURN));
		}
		public void taskCancelled(Task task, Object result) {}
	};

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, APPLICATION, 0, R.string.application).setIcon(getResources().getDrawable(R.drawable.cmcc_toolbar_confirm));
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()){
		case APPLICATION:
			// The "member" extra must be present, because equals is called on its value.
			if(extras.getString("member").equals("GJ")){
				// A member code of 2 means the user already has this tier, so nothing is sent; the
				// other branch uses code 1 the same way.
				if(InitServiceInfo.getMemberInfoCode()==2){
					Toast.makeText(MobileMusicMemberApplicationActivity.this, R.string.already_highmember, Toast.LENGTH_SHORT).show();
				}else{
					try {
						mAlertDialog.show();
						// Request code 0 with the same action lets repeated taps reuse one
						// PendingIntent, and it broadcasts back to smsReceiver.
						PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(SMS_SENT_ACTION), PendingIntent.FLAG_IMMUTABLE);
						// The message body "GJ" is the application for the higher tier.
						sms.sendTextMessage(InitServiceInfo.getPOST(), null, "GJ", sentIntent, receive);
					} catch (Exception e) {
						// If sending throws, no sent broadcast will come, so the dialog is
						// dismissed here instead.
						mAlertDialog.dismiss();
						Toast.makeText(MobileMusicMemberApplicationActivity.this, R.string.send_sms_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				if(InitServiceInfo.getMemberInfoCode()==1){
					Toast.makeText(MobileMusicMemberApplicationActivity.this, R.string.already_normember, Toast.LENGTH_SHORT).show();	
				}else{
					try {
						mAlertDialog.show();
						PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(SMS_SENT_ACTION), PendingIntent.FLAG_IMMUTABLE);
						// The message body "PT" is the application for the normal tier.
						sms.sendTextMessage(InitServiceInfo.getPOST(), null, "PT", sentIntent, receive);
					} catch (Exception e) {
						mAlertDialog.dismiss();
						Toast.makeText(MobileMusicMemberApplicationActivity.this, R.string.send_sms_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			break;
		}
		return true;	
	}
	protected void onSubCreate(Bundle savedInstanceState) {
		// Paired with the unregister call in onSubDestroy.
		ActivityRegistry.getInstance().register(this);
		inflate=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		extras=getIntent().getExtras();
		
		if(extras.getString("member").equals("GJ")){
			setTitle(getText(R.string.highlevel_application));
		}else{
			setTitle(getText(R.string.normallevel_application));
		}
		setContentView(R.layout.mobilemusic_help);
		
		// The help layout is reused; this text view receives either the fetched or the fixed
		// description.
		mTextView = (TextView)findViewById(R.id.helptext1);
		//发送消息时用到参数
		send=PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		receive=PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		
		// Registered before any message can be sent, so the first sent broadcast is not missed.
		registerSmsListener();
		
		if(extras.getString("member").equals("GJ")){
			try {
				transportService=MobileMusicTransportService.getInstance(MobileMusicMemberApplicationActivity.this);
				// The listener is set before sendRequest, so the request's completion or failure
				// reaches this activity.
				transportService.setListener(listener);
				req=RequestBuilder.build(RequestType.REQ_TYPE_SHOW_INFO);
				req.addParameter("type", type);
				transportService.sendRequest(req);
				
				mView=inflate.inflate(R.layout.dialog_progress_circular, null);
				mMessageView = (TextView)mView.findViewById(R.id.text1);
				mMessageView.setText(R.string.load);
				// Built and shown at once as the loading indicator; Cancel stops the running task
				// and closes the activity.
				mAlertDialog= new AlertDialog.Builder(MobileMusicMemberApplicationActivity.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(mView)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (transportService!=null) {
							transportService.cancelTask();
						}
						finish();
					}
				}).setCancelable(false).show();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				mView=inflate.inflate(R.layout.dialog_progress_circular, null);
				mMessageView = (TextView)mView.findViewById(R.id.text1);
				mMessageView.setText(R.string.load);
				// Created but not shown here; it is shown only later, while a message is being
				// sent.
				mAlertDialog= new AlertDialog.Builder(MobileMusicMemberApplicationActivity.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(mView)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (transportService!=null) {
							transportService.cancelTask();
						}
						finish();
					}
				}).setCancelable(false).create();
				
				// No request in this mode, so the description comes from a string resource.
				mTextView.setText(R.string.normal_member_description);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSubDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		// Detaching stops the transport service from calling this activity's listener after
		// destruction.
		if (transportService != null) {
			transportService.setListener(null);
		}
		listener = null;
		// Drops any queued RETURN or REFRESH so no dialog or text update runs on a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
	}
	/**
	 * Called by smsReceiver when sending succeeds; its OK button closes the activity.
	 */
	public void startDialog(){
		new AlertDialog.Builder(MobileMusicMemberApplicationActivity.this)
		.setMessage(R.string.sent_application)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setNegativeButton(android.R.string.ok,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				finish();
			}   				 
		})
			.setCancelable(false)
			.show();
}
}
