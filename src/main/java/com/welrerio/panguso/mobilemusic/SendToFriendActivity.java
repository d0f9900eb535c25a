/*
 * Sends a recommendation to the phone number typed in, as a WAP push request through the transport
 * service or as a multipart SMS, chosen by the "type" extra read in onSubCreate. The Send menu
 * item is enabled only while both the name and number fields are non-empty. Selecting it shows a
 * progress dialog. The result comes back through the SMS-sent broadcast receiver or through
 * Listener callbacks posted to mHandler; each path dismisses the progress dialog and shows
 * mDialog, whose OK button unregisters the receiver and finishes the activity.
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
import android.text.InputType;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.welrerio.panguso.mobilemusic.util.EncodeBase64;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.util.ArrayList;

import unnamed.ActivityRegistry;

/**
 * SendToFriendActivity for recommending the Mobile Music client
 * or the club to a friend.
 * 
 */
public class SendToFriendActivity extends AbstractMusicActivity {
    
    private static final MyLogger logger = MyLogger.getLogger("SendToFriendActivity");
    
    private Menu mMenu;
    
    AlertDialog mAlertDialog;
    
    AlertDialog mDialog;
    
    private LayoutInflater inflate;
    
    private View mView;
    
    private TextView mMessageView;
    
    private TextView name;
    
    private TextView number;
    
    private MobileMusicTransportService ts;
    
    /**
     * Built once per activity instance, so every send adds its ua, send and name parameters to
     * this same request object.
     */
    private Request req = RequestBuilder.build(RequestType.REQ_TYPE_WAP_PUSH);
    
    /**
     * The Listener currently installed on the transport service; Listener callbacks compare
     * themselves with this field and do nothing once it has been replaced or cleared in
     * onSubDestroy.
     */
    private Listener listener;
    
    /**
     * Id of the Send menu item, used both when adding it and when looking it up with findItem.
     */
    public static final int APPLICATION = 0;
    
    /**
     * Send download mobile music client via a WAP push request.
     */
    static public final int SEND_TYPE_DOWNLOAD_CLIENT = 1000;
    
    /**
     * Send join/invitation recommend club via SMS.
     */
    static public final int SEND_TYPE_JOIN_CLUB = 2000;
    
    /**
     * Only a default; onSubCreate overwrites it from the intent extra before any menu can be used.
     */
    private int mType = SEND_TYPE_DOWNLOAD_CLIENT;
    
    /**
     * The PendingIntent broadcast and the receiver's IntentFilter both use this action, so the two
     * must stay equal for the sent status to arrive.
     */
    private static final String SMS_SENT_ACTION = "oms.mmarket.mobilemusic.SendToFriendActivity.send";
    
    /**
     * Set by Listener.taskCompleted before it posts to mHandler, and read by the SPECIAL case
     * there.
     */
    Response response;

    /**
     * Null means no receiver is registered; every unregister sets it back to null, so the OK
     * button and onSubDestroy can both run without unregistering twice.
     */
    BroadcastReceiver smsReceiver = null;
   
    /**
     * Register Sms listening receiver.
     */
    private void registerSmsListener() {
        logger.v("registerSmsListener() ---> Enter");
        // The null check keeps this to at most one registered receiver per activity.
        if (this.smsReceiver == null) {
            smsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (SMS_SENT_ACTION.equals(action)) {
                        mAlertDialog.dismiss();
                        // The result code is the one the platform sets on the sent PendingIntent;
                        // only RESULT_OK counts as success, and every other code shows the failure
                        // message.
                        if (getResultCode() == Activity.RESULT_OK) {
                            mDialog.setMessage(getText(R.string.recommendtofriend1));
                            mDialog.setIcon(R.drawable.cmcc_dialog_success);
                            mDialog.show();
                        } else {
                            mDialog.setMessage(getText(R.string.recommendtofriend2));
                            mDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            mDialog.show();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(SMS_SENT_ACTION);
            this.registerReceiver(smsReceiver, filter);
        }
        logger.v("registerSmsListener() ---> Exit");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, APPLICATION, 0, R.string.send)
             .setIcon(this.getResources().getDrawable(R.drawable.cmcc_toolbar_sendmessage));
        mMenu = menu;
        // Example: name "Ann" with an empty number gives a disabled Send item; both fields must
        // hold text to enable it.
        if (name.getText().toString().equals("")||number.getText().toString().equals("")) {
            mMenu.findItem(APPLICATION).setEnabled(false);
        } else {
                mMenu.findItem(APPLICATION).setEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            // The menu is created only once, so this re-check on each Menu press keeps the Send
            // item in step with later edits; mMenu is null until onCreateOptionsMenu has run.
            if(mMenu!=null){
                if (name.getText().toString().equals("")||number.getText().toString().equals("")) {
                   mMenu.findItem(APPLICATION).setEnabled(false);
                } else {
                       mMenu.findItem(APPLICATION).setEnabled(true);
                }
            }
        
            break;
        }
        // Passing the key on to the superclass lets the options menu still open.
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        
        // The progress dialog is shown before the item id is checked and cannot be cancelled. It
        // closes only through the SMS receiver, the transport listener or either catch block.
        mView = inflate.inflate(R.layout.dialog_progress_circular, null);
        mMessageView = (TextView)mView.findViewById(R.id.text1);
        mMessageView.setText(getText(R.string.sending));
        mAlertDialog = new AlertDialog.Builder(SendToFriendActivity.this)
                    .setView(mView)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        switch (item.getItemId()) {
        case APPLICATION:            
            if (mType == SEND_TYPE_DOWNLOAD_CLIENT) {
                try {
                    // The listener is set on the singleton service before the request is sent, so
                    // the completion or failure reaches this activity's Listener.
                    ts = MobileMusicTransportService.getInstance(this);
                    listener = new Listener(this);
                    ts.setListener(listener);
                    String userAgent = InitServiceInfo.getUserAgent();
                    req.addParameter("ua", userAgent);
                    req.addParameter("send", number.getText().toString());
                    
                    // The friend's name is Base64 encoded before sending, while the number goes as
                    // typed.
                    req.addParameter("name", EncodeBase64.encode(name.getText().toString()));
                    ts.sendRequest(req);                    
                } catch (Exception e) {
                    e.printStackTrace();
                    mAlertDialog.dismiss();
                    // The failure dialog is shown through mHandler with FAIL, the same path the
                    // transport failure uses.
                    mHandler.sendMessage(mHandler.obtainMessage(FAIL));
                }
            } else if (mType == SEND_TYPE_JOIN_CLUB) {
                try {
                    String phoneNum = number.getText().toString();
                    String friendName= name.getText().toString();
                    
                    // The SMS text joins the friend's name and string resources, with the value of
                    // InitServiceInfo.getPOST() inserted twice.
                    String dialog = getText(R.string.your_friend).toString() + friendName+ 
                    getText(R.string.join_club_1) + InitServiceInfo.getPOST() +
                    getText(R.string.join_club_2) + InitServiceInfo.getPOST()+ 
                    getText(R.string.join_club_3);
                    logger.d("SMS is: " + dialog);
                    
                    Intent i = new Intent(SMS_SENT_ACTION);
                    // Request code 0 with the shared action; the broadcast it fires is handled by
                    // the receiver registered in onSubCreate.
                    PendingIntent  sentPI = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
                    
                    ArrayList<PendingIntent> list = new ArrayList<PendingIntent>();
                    list.add(sentPI);
                    SmsManager smsManager = SmsManager.getDefault();
                    // divideMessage splits the text into SMS-sized parts; a single sent intent is
                    // supplied and delivery intents are null, so only the sent status is reported
                    // back.
                    ArrayList<String> messages = smsManager.divideMessage(dialog);
                    smsManager.sendMultipartTextMessage(phoneNum, null, messages, list, null);
                    
                } catch (Exception e) {
                    // An exception while building or sending the SMS shows the failure dialog
                    // directly instead of going through mHandler.
                    logger.e("send sms ", e);
                    mAlertDialog.dismiss();
                    mDialog.setMessage(getText(R.string.recommendtofriend2));
                    mDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    mDialog.show();
                }
            } else {
                logger.e("Unknown send type");
            }
            
            break;
        }
        return true;
    }
    
    @Override
    protected void onSubCreate(Bundle savedInstanceState) {
        ActivityRegistry.getInstance().register(this);        
        logger.v("onSubCreate() ---> Enter");
        // getExtras() must be non-null here; a missing "type" reads as 0, which matches neither
        // send type, so the install title is used and sending later only logs "Unknown send type".
        mType = this.getIntent().getExtras().getInt("type");
        inflate = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mType == SEND_TYPE_JOIN_CLUB) {
            setTitle(getText(R.string.recom_join_club));
        } else {
            setTitle(getText(R.string.install_recommend));
        }
        // The SMS receiver is registered whatever the send type, and stays registered until the OK
        // button or onSubDestroy removes it.
        registerSmsListener();
        setContentView(R.layout.mobilemusic_sendtofriend);
        
        number = (TextView) findViewById(R.id.number);
        // Restricts the number field to digits and dialer characters.
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        number.setKeyListener(DialerKeyListener.getInstance());
        
        name = (TextView) findViewById(R.id.name);
        
        // One result dialog is created here and reused by every result path, each of which sets
        // its message and icon before showing it.
        mDialog = new AlertDialog.Builder(SendToFriendActivity.this).setPositiveButton(
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        if (smsReceiver != null) {
                            unregisterReceiver(smsReceiver);
                            smsReceiver = null;
                        }
                        SendToFriendActivity.this.finish();
                    }

                }).create();
        logger.v("onSubCreate() ---> Exit");
    }
    
    @Override
    public void onSubDestroy() {
        // Removing the listener from the singleton service and clearing the field makes any later
        // Listener callback return early instead of touching this finished activity.
        ActivityRegistry.getInstance().unregister(this);
        if (ts != null) {
            ts.setListener(null);
        }
        listener = null;
        if (smsReceiver != null) {
            this.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }
    
    /**
     * Message codes for mHandler; FAIL is 0, SUCCESS 1 and SPECIAL 2.
     */
    private static final int SUCCESS = 1;

    private static final int SPECIAL = 2;

    private static final int FAIL = 0;

    /**
     * The Handler is bound to the looper of the thread that constructs the activity, so the result
     * dialogs are shown from that thread whichever thread the Listener runs on.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS:
                mDialog.setMessage(getText(R.string.recommendtofriend1));
                mDialog.setIcon(R.drawable.cmcc_dialog_success);
                mDialog.show();
                break;
            case SPECIAL:
                // Shows the server's own "result" text taken from the stored response.
                mDialog.setMessage(response.getValueByTag("result"));
                mDialog.setIcon(android.R.drawable.ic_dialog_alert);
                mDialog.show();
                break;
            case FAIL:
                mDialog.setMessage(getText(R.string.recommendtofriend2));
                mDialog.setIcon(android.R.drawable.ic_dialog_alert);
                mDialog.show();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * The TaskListener for send listener.
     */
    public static class Listener implements TaskListener {
        /**
         * Holds a strong reference to the activity for as long as the transport service keeps this
         * listener.
         */
        final SendToFriendActivity activity;

        public Listener(SendToFriendActivity activity) {
            this.activity = activity;
        }

        /**
         * Cancellation, start and progress callbacks have no effect.
         */
        public void taskCancelled(Task task, Object obj) {

        }

        @SuppressWarnings("deprecation")
        public void taskCompleted(Task task, Object obj) {
            // An outdated listener, or any listener after onSubDestroy cleared the field, ignores
            // its result.
            if (activity.listener != this) return;
            activity.mAlertDialog.dismiss();
            
            activity.response = (Response) obj;
            String result = activity.response.getValueByTag("result");
            
            // Success only when the result text contains the retcode_success string; a null result
            // or any other text posts FAIL.
            if (result != null
                    && result.contains(activity.getText(R.string.retcode_success))) {
                activity.mHandler.sendMessage(activity.mHandler
                        .obtainMessage(SUCCESS));
            } else {
                activity.mHandler.sendMessage(activity.mHandler
                        .obtainMessage(FAIL));
            }
        }

        @SuppressWarnings("deprecation")
        public void taskFailed(Task task, Throwable throwable) {
            // Same identity check as taskCompleted, so only the current listener dismisses the
            // dialog and reports failure.
            if (activity.listener != this) return;
            activity.mAlertDialog.dismiss();
            activity.mHandler.sendMessage(activity.mHandler
                    .obtainMessage(FAIL));
        }

        public void taskProgress(Task task, long n, long i) {

        }

        public void taskStarted(Task task) {
        }
    }
}
