/*
 * Builds a text message for a list of phone numbers and sends it through a server request instead
 * of the device. The request body is an XML document holding the numbers, the user id and the
 * text. onCreate finds the views and registers the activity. onAppStop wires the buttons, fills
 * the editors from the launching intent ("phone", "txt", "from_shiping") and queues a request for
 * the share count. Numbers can be typed by hand or added from a contact pick that returns to
 * onActivityResult, which appends them to the phone editor with ";" separators. The receivers and
 * content fields mirror the two editors and are re-read from them before counting or sending.
 * requestId tracks the one request in flight, and openGprs cancels it before a new request starts
 * and on destroy. The draft is kept across recreation in a nested bundle.
 */
package com.welrerio.panguso.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import unnamed.ActivityRegistry;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DataFetcher;
import unnamed.ErrorMessages;
import unnamed.MessageToast;
import unnamed.SmsContactPickListener;
import unnamed.SmsCountCallback;
import unnamed.SmsShareCancelListener;
import unnamed.SmsShareCloseListener;
import unnamed.SmsShareFinishListener;
import unnamed.SmsShareRefreshListener;
import unnamed.SmsShareResponseCallback;
import unnamed.StringUtil;
import unnamed.UserInfo;

public class MyPanguSMSShareActivity extends BasicActivity {

    private ViewGroup rootView = null;
    private View backButton = null;
    private EditText phoneEditor = null;
    private TextView contentEditor = null;
    public TextView bottomInfo = null;
    private View addPhoneButton = null;
    private View okButton = null;
    private View cancelButton = null;
    public ProgressDialog progressDialog = null;
    /**
     * Id of the request in flight, or -1 when none is pending; only one request is tracked at a
     * time.
     */
    private int requestId = -1;
    /**
     * Message text as last copied from or into the editor; it starts empty and is replaced only by
     * a non-empty "txt" extra, a restored draft or sendSms.
     */
    private String content = "";
    /**
     * Read from the "from_shiping" extra, which defaults to false; it chooses the type value 1 or
     * 0 on the send URL.
     */
    private boolean fromShipping = false;
    /**
     * Numbers as one ";"-separated string, for example "A;B"; countReceivers and sendSms split it
     * back into single numbers.
     */
    private String receivers = "";

    /**
     * Initializer blocks run during construction, so every handler already holds this activity
     * before onCreate.
     */
    private DialogInterface.OnCancelListener dialogCancelListener;
    {
        dialogCancelListener = new SmsShareCancelListener(this);
    }
    private View.OnClickListener backListener;
    {
        backListener = new SmsShareFinishListener(this);
    }

    private View.OnClickListener addPhoneListener;
    {
        addPhoneListener = new SmsContactPickListener(this);
    }

    private View.OnClickListener okListener;
    {
        okListener = new SmsShareRefreshListener(this);
    }

    private View.OnClickListener cancelClickListener;
    {
        cancelClickListener = new SmsShareCloseListener(this);
    }
    
    /**
     * Cancels the tracked request, if any, and resets the id to -1; calling it again with nothing
     * pending does nothing.
     */
    public final void openGprs() {
        if(this.requestId >= 0) {
            DataFetcher queue = this.getRequestQueue();
            if(queue != null) {
                queue.cancel(this.requestId);
            }
            
            this.requestId = -1;
        }
    }

    /**
     * Same reuse rule as the dialog in the history screen: resId is only read when a new dialog is
     * built. Every call, whether showing or hiding, then also hides the soft keyboard, so the
     * method needs rootView and both editors, which are only set after onCreate.
     */
    public final void showProgress(boolean show, int resId) {
        if(show) {
            if(this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this, R.style.pangu_dialog);
                final ProgressDialog dlg = this.progressDialog;
                dlg.setIndeterminate(true);
                dlg.setCancelable(true);
                dlg.setMessage(this.getString(resId));
                dlg.setOnCancelListener(this.dialogCancelListener);
            }
            this.progressDialog.show();
        }else {
            if(this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        }

        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getFocusedChild returns the direct child of the root that holds focus, which may be a
        // container. The two editors' windows are therefore also hidden by name below.
        final View focused = this.rootView.getFocusedChild();
        if(focused != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        imm.hideSoftInputFromWindow(this.contentEditor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(this.phoneEditor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.setupBase(savedInstanceState, false);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mypangu_sms_share);
        // Resize mode makes the layout shrink above the keyboard, so the buttons stay reachable
        // while typing.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Paired with unregister in onDestroy; the registry holds the activity for its whole life.
        ActivityRegistry.getInstance().register(this);

        this.rootView = (ViewGroup)this.findViewById(R.id.mainwindow);
        this.backButton = this.findViewById(R.id.nav_back_btn);
        this.phoneEditor = (EditText)this.findViewById(R.id.phone_editor);
        this.contentEditor = (TextView)this.findViewById(R.id.editor);
        this.bottomInfo = (TextView)this.findViewById(R.id.bottom_info);
        this.addPhoneButton = this.findViewById(R.id.add_phone_btn);
        this.okButton = this.findViewById(R.id.btn_ok);
        this.cancelButton = this.findViewById(R.id.btn_cancel);
        
        this.backButton.setOnClickListener(this.backListener);
    }
    
    @Override
    public void onAppStop() {
    	super.onAppStop();
    	// The action buttons are wired here, while the back button was already wired in onCreate.
    	this.addPhoneButton.setOnClickListener(this.addPhoneListener);
        this.okButton.setOnClickListener(this.okListener);
        this.cancelButton.setOnClickListener(this.cancelClickListener);
        
        Intent it = this.getIntent();
        if(it != null) {
            String dataPhone = it.getStringExtra("phone");
            // Only non-empty extras overwrite the fields, so a missing or empty "phone" keeps the
            // current receivers.
            if(dataPhone != null && dataPhone.length() > 0) {
                this.receivers = dataPhone;
            }
            String dataTxt = it.getStringExtra("txt");
            if(dataTxt != null && dataTxt.length() > 0) {
                this.content = dataTxt;
            }
            
            this.fromShipping = it.getBooleanExtra("from_shiping", false);
        }
        // Puts the intent values into the editors before the count request is sent.
        this.populateFields();
        final AppConfig cfg = AppConfig.getInstance(this);
        String url = cfg.getServiceEntry("sms_getcnt", "/panguso/client/getShareTimes.action");
        url = ErrorMessages.appendPanguUrlParam(this, url);
        url = StringUtil.setUrlParam(url, "userid", UserInfo.getUserId(this.getContentResolver()));
        // Cancels any earlier request and closes its dialog, so the count request below becomes
        // the only one tracked.
        if(this.requestId >= 0) {
            this.openGprs();
            this.showProgress(false, -1);
        }

        this.showProgress(true, R.string.mypangu_sms_share_free_count_loading);
        final DataFetcher rq = this.getRequestQueue();
        // The id is kept for cancelling; a negative value means the fetch was not queued.
        this.requestId = rq.fetch(url, new SmsCountCallback(this), null, null, true);

        // Nothing was queued, so no response will come to close the dialog, and it is closed here.
        if(this.requestId < 0) {
            this.showProgress(false, -1);
        }
    }
    
    @Override
    protected void onDestroy() {
    	// The activity leaves the registry first, then its pending request is cancelled before the
    	// base teardown.
    	ActivityRegistry.getInstance().unregister(this);
        this.openGprs();
        super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            final String ATTR_DRAFT = "savedDraft";
            // 10 is only a starting capacity for the nested bundle, which holds two strings.
            Bundle bundle = new Bundle(10);
            // The fields are saved, not the editors; the fields are refreshed from the editors
            // only by countReceivers, sendSms and a contact pick.
            bundle.putString("text", this.content);
            bundle.putString("receivers", this.receivers);
            outState.putBundle(ATTR_DRAFT, bundle);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle("savedDraft");
            if(bundle != null) {
                this.content = bundle.getString("text");
                this.receivers = bundle.getString("receivers");
                // Writes the restored draft back into both editors.
                this.populateFields();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Cursor c = null;
        // Only a successful result with request code 1000 is handled; any other result is ignored.
        if(resultCode == RESULT_OK && requestCode == 1000) {
            // With isOms set, the returned row's columns are scanned for a number. Otherwise the
            // standard contacts tables are queried through getPhoneNumber.
            if (AppConfig.getInstance(this).isOms) {
                try{
                    c = this.getContentResolver().query(data.getData(), null, null, null, null);

                    if(c != null) {
                        if(c.moveToFirst()) {
                            String phone = "";
                            int count = c.getColumnCount();
                            // Take the first column value that looks like a phone number.
                            int i = 0;
                            for(; i < count; i++) {
                                String val = c.getString(i);
                                Log.d("MyPanguSMSShareActivity", "i:" + i + "=" + val);
                                // Only values longer than 5 characters are tried, and a leading
                                // "+86" is dropped first, so "+86" followed by 11 digits is
                                // checked as those 11 digits.
                                if (val != null && val.length() > 5) {
                                    phone =  val.trim();
                                    if (phone.startsWith("+86")) {
                                        phone = phone.substring(3);
                                    }

                                    if (StringUtil.isPhoneNumber(phone)) {
                                        break;
                                    }
                                } 
                            }
                            // If no column passed the check, phone still holds the last candidate,
                            // so it is reset to "" and nothing is added.
                            if(i >= count) {
                                phone = "";
                            }

                            Log.e("MyPanguSMSShareActivity", "-----phone: " + phone + ", c: " + c);
                            if(phone != null && phone.length() > 0) {
                                // The pick is appended to the editor's current text rather than
                                // the field: an editor holding "A" plus a picked "B" gives "A;B".
                                this.receivers = AppUtils.getViewText(this.phoneEditor);
                                if(this.receivers.length() > 0) {
                                    this.receivers += ";";
                                }
                                this.receivers += phone;
                                this.phoneEditor.setText(this.receivers);
                            }
                        }
                    } else {
                        Log.e("MyPanguSMSShareActivity", "----cursor null----");
                    }
                }catch (Exception ex) {
                    Log.e("MyPanguSMSShareActivity", ex.getMessage());
                }
            } else {
                // managedQuery hands the cursor to the activity, so it is not closed here.
                c = managedQuery(data.getData(), null, null, null, null);
                c.moveToFirst();

                String phoneNumber = getPhoneNumber(c);
                Log.e("MyPanguSMSShareActivity", "------------onActivityResult------phoneNumber:" + phoneNumber);
                
                if(phoneNumber != null && phoneNumber.length() > 0) {
                    this.receivers = AppUtils.getViewText(this.phoneEditor);
                    if(this.receivers.length() > 0) {
                        this.receivers += ";";
                    }
                    this.receivers += phoneNumber;
                    
                    this.phoneEditor.setText(this.receivers);
                }
            }
        }
    }

    /**
     * Reads has_phone_number and _id from the picked contact row. If the contact has a number, it
     * queries the phone table by contact_id and walks every row, keeping a number (data1) only
     * when the row's type (data2) is mobile. The result is "" when the contact has no number, the
     * phone query has no rows, or no row is a mobile number.
     */
    private String getPhoneNumber(Cursor c) {
        int hasPhone = c.getInt(c.getColumnIndex("has_phone_number"));
        if(hasPhone > 0)
        {
            String id = c.getString(c.getColumnIndex("_id"));
            Cursor phone = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + id, null, null);
            if(phone.moveToFirst()) {
                String phoneNumber = "";
                // The loop does not stop at a match, so when a contact has several mobile numbers
                // the last one wins.
                while(!phone.isAfterLast()) {
                    int index = phone.getColumnIndex("data1");
                    int phoneType = phone.getInt(phone.getColumnIndex("data2"));
                    switch(phoneType) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        phoneNumber = phone.getString(index);
                        break;
                    
                    default:
                        break;
                    }
                    phone.moveToNext();
                }
                if(!phone.isClosed()) {
                    phone.close();
                }
                return phoneNumber;
            }
        }
        
        return "";
    }

    private void populateFields() {
        this.phoneEditor.setText(this.receivers);
        this.contentEditor.setText(this.content);
    }
    
    /**
     * Copies the editor text into receivers, splits it on ";" and counts the tokens that are not
     * blank. For example, "A; ;B;" splits into "A", " " and "B", because split drops the trailing
     * empty token, and gives 2; an empty editor gives 0.
     */
    public final int countReceivers() {
        this.receivers = AppUtils.getViewText(this.phoneEditor);
        final String[] tokens = this.receivers.trim().split(";");
        
        int count = 0;
        if(tokens != null && tokens.length > 0) {
            for(String item: tokens) {
                item = item.trim();
                if(item != null && item.length() > 0) {
                    count++;
                }
            }
        }
        
        return count;
    }
    
    /**
     * Checks run in order: no receivers focuses the phone editor, no text focuses the content
     * editor, and more than 15 receivers shows a toast with "{0}" replaced by 15. Only when all
     * pass is the XML posted. For example, 16 numbers are rejected and 15 are sent.
     */
    public final void sendSms() {
        this.receivers = AppUtils.getViewText(this.phoneEditor);
        this.content = AppUtils.getViewText(this.contentEditor);
        
        if(this.receivers == null || this.receivers.length() <= 0) {
            this.phoneEditor.requestFocus();
            MessageToast.show(this, this.getString(R.string.mypangu_sms_share_receivers_no_specified)).show();
            
        } else if(this.content == null || this.content.length() <= 0) {
            this.contentEditor.requestFocus();
            MessageToast.show(this, this.getString(R.string.mypangu_sms_share_no_content)).show();
            
        } else {
            boolean circuitBreak = false;
            
            final int decl = 15;
            if (this.countReceivers() > decl) {
                MessageToast.show(this, StringUtil.replaceFirst(this.getString(R.string.mypangu_sms_share_receivers_count_exceed),
                            "{0}", String.valueOf(decl))).show();
                circuitBreak = true;
            }
            
            if(!circuitBreak) {
                final AppConfig cfg = AppConfig.getInstance(this);
                final String ENTRY_KEY = "sms_share";
                String url = cfg.getServiceEntry(ENTRY_KEY, "/panguso/client/SmsShare.action");
                url = StringUtil.setUrlParam(url, "type", this.fromShipping ? "1" : "0");
                // Cancels a request still pending and closes its dialog before the send replaces
                // it.
                if(this.requestId >= 0) {
                    this.openGprs();
                    this.showProgress(false, -1);
                }

                // The body has the form
                // <xml><phonelist><phone>…</phone>…</phonelist><userid>…</userid><content>…</content></xml>.
                // Blank tokens are skipped by the same rule countReceivers uses, so the phones
                // sent match the count that was checked.
                StringBuilder postData = new StringBuilder(128);
                postData.append("<xml>");
                
                postData.append("<phonelist>");                
                final String[] tokens = this.receivers.trim().split(";");
                if(tokens != null && tokens.length > 0) {
                    for(String item: tokens) {
                        item = item.trim();
                        if(item != null && item.length() > 0) {
                            postData.append("<phone><![CDATA[").append(escapeCdata(item)).append("]]></phone>");
                        }
                    }
                }
                postData.append("</phonelist>");
                
                postData.append("<userid>").append(UserInfo.getUserId(this.getContentResolver())).append("</userid>");
                postData.append("<content><![CDATA[").append(escapeCdata(this.content)).append("]]></content>");
                
                postData.append("</xml>");
                
                Log.d("MyPanguSMSShareActivity", "postData:" + postData);
                // Encoded as UTF-8 to match the charset given in the content type of the post.
                byte[] data = StringUtil.toBytes(postData.toString(), "UTF-8");
                this.showProgress(true, R.string.mypangu_sms_share_sending);

                final DataFetcher queue = this.getRequestQueue();
                this.requestId = queue.postRequest(url, null, "text/xml;charset=UTF-8", data, new SmsShareResponseCallback(this), null, null, true);
                
                // A negative id means the post was not queued, so the sending dialog is closed.
                if(this.requestId < 0) {
                    this.showProgress(false, -1);
                }
            }
        }
    }

    // Splits any "]]>" so user text cannot close the CDATA section it is placed in.
    private static String escapeCdata(String value) {
        // Each "]]>" ends the current section and starts a new one: "a]]>b" becomes
        // "a]]]]><![CDATA[>b", which an XML parser reads back as "a]]>b".
        return value.replace("]]>", "]]]]><![CDATA[>");
    }
}
