/*
 * Shows a Weibo username and password form with OK and Cancel buttons and a progress dialog. The
 * back button is wired in onCreate, but OK and Cancel only get their listeners in onAppStop, so
 * they do nothing before that runs. pendingRequestId, progressDialog and both text fields are
 * public so code outside this class can read and set them; openGprs cancels the tracked request
 * and onDestroy calls it.
 */
package com.welrerio.panguso.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import unnamed.ActivityRegistry;
import unnamed.DataFetcher;
import unnamed.WeiboHandler;
import unnamed.AddAccountCancelListener;
import unnamed.AddAccountCloseListener;
import unnamed.AddAccountSubmitListener;
import unnamed.AddAccountDismissListener;

public class MyPanguWeiboAddAccountActivity extends BasicActivity {
    private ViewGroup mainWindow = null;
    private View navBackButton = null;
    public EditText usernameEdit = null;
    public EditText passwordEdit = null;
    private View okButton = null;
    private View cancelButton = null;
    public ProgressDialog progressDialog = null;
    /**
     * Within this class it is only reset to -1; openGprs treats any value of 0 or more as a live
     * request id to cancel.
     */
    public int pendingRequestId = -1;
    private DialogInterface.OnCancelListener cancelListener = new AddAccountCancelListener(this);
    private View.OnClickListener backClickListener = new AddAccountCloseListener(this);
    private View.OnClickListener okClickListener = new AddAccountSubmitListener(this);
    private View.OnClickListener cancelClickListener = new AddAccountDismissListener(this);

    /**
     * The id is reset to -1 even when there is no queue, so calling it twice cancels at most once.
     */
    public final void openGprs() {
        if (pendingRequestId >= 0) {
            DataFetcher rs = this.getRequestQueue();
            if (rs != null) {
                rs.cancel(pendingRequestId);
            }

            pendingRequestId = -1;
        }

    }

    /**
     * Reuses one dialog as the list screen does, so messageId is only read on creation and ignored
     * when hiding. Whether showing or hiding, it then hides the soft keyboard.
     */
    public final void showProgress(boolean show, int messageId) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, R.style.pangu_dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(messageId));
                progressDialog.setOnCancelListener(cancelListener);
            }

            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // "input_method" is the name of the input method service, and flag 2 is HIDE_NOT_ALWAYS.
        InputMethodManager mgr = (InputMethodManager) this.getSystemService("input_method");
        // mainWindow is set in onCreate, so this method must not run before it. The keyboard is
        // hidden from the focused child and from both fields in turn.
        View focus = mainWindow.getFocusedChild();
        if (focus != null) {
            mgr.hideSoftInputFromWindow(focus.getWindowToken(), 2);
        }

        mgr.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 2);
        mgr.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 2);
    }

    /**
     * Runs after onCreate has set okButton and cancelButton, which are used here.
     */
    @Override
    public final void onAppStop() {
        super.onAppStop();
        new WeiboHandler(this, getRequestQueue());
        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.setupBase(bundle, false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mypangu_weibo_add_account);
        ActivityRegistry.getInstance().register(this);
        mainWindow = (ViewGroup) findViewById(R.id.mainwindow);
        navBackButton = findViewById(R.id.nav_back_btn);
        findViewById(R.id.icon);
        findViewById(R.id.title);
        usernameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);
        navBackButton.setOnClickListener(backClickListener);
    }

    /**
     * Unregistering pairs with the register in onCreate, and openGprs cancels any request still
     * outstanding.
     */
    @Override
    protected void onDestroy() {
        ActivityRegistry.getInstance().unregister(this);
        openGprs();
        super.onDestroy();
    }
}
