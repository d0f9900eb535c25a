/*
 * Shows a server-side history list for one day, starting with today's date, and lets the user
 * reload it for another date through the date and toolbar handlers. onCreate finds the views and
 * wires only the back button; onAppStop then creates the HistoryManager, writes today's date into
 * dateView, attaches the other click handlers and calls openGprs. openGprs reads the user id and
 * the date text, builds the history URL and queues a fetch through the manager, keeping the
 * returned id in requestId. The public fields (requestId, progressDialog, records, adapter,
 * presenter) are shared with the handler objects, which are all built with this activity. At most
 * one load is tracked at a time, and cancelRequest drops it before a new load starts and when the
 * activity is destroyed.
 */
package com.welrerio.panguso.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DataFetcher;
import unnamed.HistoryClearListener;
import unnamed.HistoryCancelListener;
import unnamed.HistoryCloseListener;
import unnamed.HistoryDateClickListener;
import unnamed.HistoryDeleteListener;
import unnamed.HistoryItemOpenHandler;
import unnamed.HistoryListAdapter;
import unnamed.HistoryListHandler;
import unnamed.HistoryLoadCallback;
import unnamed.HistoryManager;
import unnamed.HistorySettingClickListener;
import unnamed.HistoryShareListener;
import unnamed.ItemSelectionListener;
import unnamed.StringUtil;
import unnamed.UserInfo;

public class MyPanguHistoryActivity extends BasicActivity {
    
    public TextView dateView = null;
    public ListView historyList = null;    
    
    private View backButton = null;
    private View settingButton = null;
    private View shareButton = null;    
    private View deleteButton = null;
    private View clearButton = null;
    
    public ProgressDialog progressDialog = null;
    public HistoryManager presenter = null;
    /**
     * Id of the pending fetch, or -1 when none is queued; cancelRequest and openGprs both test for
     * a value of zero or more.
     */
    public int requestId = -1;
    public ArrayList records = null;
    public HistoryListAdapter adapter = null;

    /**
     * Attached to the progress dialog, so cancelling the dialog reaches this activity's handler.
     */
    private DialogInterface.OnCancelListener cancelListener = new HistoryCancelListener(this);
    
    private View.OnClickListener backListener = new HistoryCloseListener(this);
    private View.OnClickListener dateListener = new HistoryDateClickListener(this);    
    private View.OnClickListener settingListener = new HistorySettingClickListener(this);
    private View.OnClickListener shareListener = new HistoryShareListener(this);
    private View.OnClickListener deleteListener = new HistoryDeleteListener(this);
    private View.OnClickListener clearListener = new HistoryClearListener(this);
    
    public ItemSelectionListener resultListener = new HistoryItemOpenHandler(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.setupBase(savedInstanceState, false);
    	// Android needs window features requested before setContentView, so this call must stay
    	// ahead of it.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mypangu_history);        
        this.findViewById(R.id.mainwindow);
        
        backButton = this.findViewById(R.id.nav_back_btn);
        dateView = (TextView)this.findViewById(R.id.top_ctl_date);
        historyList = (ListView)this.findViewById(R.id.listview);        
        
        settingButton = this.findViewById(R.id.btn_setting);
        shareButton = this.findViewById(R.id.btn_share);        
        deleteButton = this.findViewById(R.id.btn_delete);
        clearButton = this.findViewById(R.id.btn_clear);
        
        // Only the back button is wired here; the other handlers are attached in onAppStop, after
        // the presenter they may depend on exists.
        backButton.setOnClickListener(backListener);
    }
    
    @Override
    public void onAppStop() {
    	super.onAppStop();
    	// openGprs reads this.presenter, so the manager has to be created before the call at the
    	// end of this method.
    	presenter = new HistoryManager(this, this.getRequestQueue());
    	
    	final Calendar cal = Calendar.getInstance();
    	final int year = cal.get(Calendar.YEAR);
    	final int month = cal.get(Calendar.MONTH);    	
    	final int day = cal.get(Calendar.DATE);
    	// Calendar.MONTH counts from zero, so 1 is added: a Calendar month of 2 becomes 3 and is
    	// shown as "03".
    	dateView.setText(formatDate(year, month + 1, day));
    	
    	dateView.setOnClickListener(dateListener);        
        settingButton.setOnClickListener(settingListener);
        shareButton.setOnClickListener(shareListener);        
        deleteButton.setOnClickListener(deleteListener);
        clearButton.setOnClickListener(clearListener);
        
        openGprs();
    }
    
    @Override
    protected void onDestroy() {
        this.cancelRequest();
        super.onDestroy();
    }
    
    public final void openGprs() {
        // Drops any fetch still pending, so only the load started below is tracked in requestId.
        cancelRequest();
        records = null;
        // An adapter built with null data empties the list while the new load runs.
        adapter = new HistoryListAdapter(this, null, null);
        historyList.setAdapter(adapter);

        String userId = UserInfo.getUserId(this.getContentResolver());
        String date = AppUtils.getViewText(dateView);
        if(date != null) {
            // Removes the dashes that formatDate inserts, so a date shown as year-03-09 is sent as
            // the year digits followed by 0309.
            date = date.replaceAll("-", "");
        }
        showProgress(true, R.string.mypangu_history_loading);

        final HistoryManager hm = this.presenter;
        HistoryLoadCallback callback = new HistoryLoadCallback(this);
        int id;
        // Both the user id and the date must be non-empty; otherwise nothing is queued, the
        // problem is logged and the id stays -1.
        if(userId != null && userId.length() > 0 && date != null && date.length() > 0) {
            String url = AppConfig.getInstance(hm.context).getServiceEntry("history_list", "/panguso/client/listSearchHostroy.action");
            url = StringUtil.setUrlParam(url, "userid", userId);
            url = StringUtil.setUrlParam(url, "time", date);
            // The host is applied after the path and both query parameters are set.
            url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(hm.context).serviceHost);
            // The returned id is kept so the load can be cancelled; a negative id is treated below
            // as no request started.
            id = hm.callback.fetch(url, new HistoryListHandler(hm, callback), null, null, true);
        } else {
            Log.e("HistoryHandler", "Invalid param. userId: " + userId + ", date:" + date);
            id = -1;
        }
        this.requestId = id;

        // With no fetch queued no response will arrive, so the dialog opened above is closed right
        // away.
        if(requestId < 0) {
            showProgress(false, -1);
        }
    }
    
    /**
     * The dialog is built once and reused while shown, so resId is only read when a new dialog is
     * created. Hiding dismisses it and clears the field, so the next show builds a fresh one.
     * Callers pass -1 when hiding, and that value is never resolved as a string.
     */
    public final void showProgress(boolean show, int resId) {
        if(show) {
            if(this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this, R.style.pangu_dialog);
                final ProgressDialog dlg = this.progressDialog;
                dlg.setIndeterminate(true);
                // Being cancelable lets the back key close the dialog, which fires cancelListener.
                dlg.setCancelable(true);
                dlg.setMessage(this.getString(resId));
                dlg.setOnCancelListener(this.cancelListener);
            }
            this.progressDialog.show();
        }else {
            if(this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        }
    }
    
    /**
     * Calling it again with nothing pending does nothing. The id is reset to -1 even when there is
     * no queue to cancel on.
     */
    public final void cancelRequest() {
        if(this.requestId >= 0) {
            DataFetcher queue = this.getRequestQueue();
            if(queue != null) {
                queue.cancel(this.requestId);
            }
            
            this.requestId = -1;
        }
    }
    
    /**
     * Pads month and day to two digits but leaves the year as it is. For example, formatDate(y, 3,
     * 9) gives "y-03-09" and formatDate(y, 12, 25) gives "y-12-25".
     */
    public static String formatDate(int year, int month, int day) {
        String text = "" + year;
        text = text + "-";
        
        if(month < 10) {
            text += "0" + month;
        }else {
            text += month;
        }        
        text += "-";
        
        if(day < 10) {
            text += "0" + day;
        }else {
            text += day;
        }
        
        return text;
    }
}
