/*
 * Shows and edits the signed-in user's profile. onCreate binds the views and the back button;
 * onAppStop creates a UserInfoManager, wires the remaining buttons, fills the fields from the
 * stored UserInfo through openGprs, and then logs in again with the stored credentials to fetch
 * fresh data for UserCenterResultCallback. pendingRequestId tracks that login so it can be
 * cancelled on a repeat call or on destroy. The avatar comes from a disk cache file and is
 * downloaded only when that file can't be read.
 */
package com.welrerio.panguso.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.io.File;

import unnamed.UserInfo;
import unnamed.ImageDownloader;
import unnamed.ImageDownloadCallback;
import unnamed.ActivityRegistry;
import unnamed.FileStore;
import unnamed.CloseUserCenterListener;
import unnamed.ChangePasswordClickListener;
import unnamed.BirthdayClickListener;
import unnamed.SexClickListener;
import unnamed.SaveProfileClickListener;
import unnamed.BackUserCenterListener;
import unnamed.UserCenterCallback;
import unnamed.UserCenterDefaultListener;
import unnamed.UserCenterCancelListener;
import unnamed.UserCenterResultCallback;
import unnamed.DataFetcher;
import unnamed.UserInfoManager;
import unnamed.ActivityCallback;

public class MyPanguUserCenterActivity extends BasicActivity
{

    private ViewGroup mainWindow;
    private View backButton;
    private ImageView userIcon;
    private ImageDownloader imageLoader;
    private DataFetcher requestQueue;
    public EditText nickNameEdit;
    private View changePasswordButton;
    public TextView birthdayText;
    public TextView sexText;
    public EditText birthplaceEdit;
    public EditText emailEdit;
    public EditText phoneEdit;
    private View okButton;
    private View cancelButton;
    public UserInfo userInfo;
    public ProgressDialog progressDialog;
    /**
     * Id of the outstanding UserInfoManager request, or -1 when none.
     */
    public int pendingRequestId;
    private ImageDownloadCallback iconCallback;
    private DialogInterface.OnCancelListener cancelListener;
    public UserInfoManager userInfoLoader;

    private View.OnClickListener backClickListener;
    private View.OnClickListener changePasswordClickListener;
    private View.OnClickListener birthdayClickListener;
    private View.OnClickListener sexClickListener;
    private View.OnClickListener okClickListener;
    private View.OnClickListener cancelClickListener;
    private ActivityCallback loadCallback;
    
    /**
     * Every listener and callback is created once here and holds this activity.
     */
    public MyPanguUserCenterActivity()
    {
        userInfoLoader = null;
        mainWindow = null;
        backButton = null;
        userIcon = null;
        nickNameEdit = null;
        changePasswordButton = null;
        birthdayText = null;
        sexText = null;
        birthplaceEdit = null;
        emailEdit = null;
        phoneEdit = null;
        okButton = null;
        cancelButton = null;
        userInfo = null;
        progressDialog = null;
        pendingRequestId = -1;
        iconCallback = new UserCenterCallback(this);
        cancelListener = new UserCenterCancelListener(this);
        backClickListener = new CloseUserCenterListener(this);
        changePasswordClickListener = new ChangePasswordClickListener(this);
        birthdayClickListener = new BirthdayClickListener(this);
        sexClickListener = new SexClickListener(this);
        okClickListener = new SaveProfileClickListener(this);
        cancelClickListener = new BackUserCenterListener(this);
        loadCallback = new UserCenterDefaultListener(this);
    }

    /**
     * Static bridge so callback classes can refresh the avatar, e.g. after a download finishes.
     */
    public static void loadAvatar(MyPanguUserCenterActivity myPanguUserCenterActivity) {
    	myPanguUserCenterActivity.loadUserIcon();
	}
    
    /**
     * Requires userInfo to be loaded. An empty or null URL leaves the icon unchanged. The cache
     * path is "<cacheDir>/pic_home_content/image_folder/<hex of hashCode>".
     */
    private  void loadUserIcon()
    {
    	 String pic_url = userInfo.avatarUrl;
       	 if(pic_url !=null && !pic_url.equals(""))
       	 {
       		    	
       		 String hex = Integer.toHexString(pic_url.hashCode()).toLowerCase();
       	     String baseCache = getCacheDir().toString();
       	     String fileName;
       	     if(!TextUtils.isEmpty(hex))
       	     	fileName = new StringBuilder(String.valueOf( baseCache.endsWith(File.separator) ? baseCache : (new StringBuilder(String.valueOf(baseCache))).append(File.separator).toString())).append("pic_home_content").append(File.separator).append("image_folder").append(File.separator).append(hex).toString();
       	     else
       	     	fileName = null;
       		
       		 byte filedata[] = FileStore.readFile(fileName);
       		 // Bytes on disk are decoded in place; a decode failure is logged and leaves the icon
       		 // unchanged, with no download attempted. Only a missing or unreadable file starts a
       		 // download, which reports to iconCallback.
       		 if(filedata != null)
       		 {
       			 Bitmap bitmap = null;
       			 try
       	         {
       				 bitmap = BitmapFactory.decodeByteArray(filedata, 0, filedata.length);
		        
       	         }
       	         catch(Throwable throwable)
       	         {
       	             Log.e("MyPanguUserCenterActivity", "error", throwable);
       	             bitmap = null;
       	         }
       			 if(bitmap != null)
       				 userIcon.setImageBitmap(bitmap);
       			}else{
       				imageLoader.download(requestQueue, null, pic_url, iconCallback);
       			}
       		   
       	 }
    }

    /**
     * Fills the form from the stored user, so birthday, email and msisdn must be non-null.
     */
    public final void openGprs(){
    	userInfo = UserInfo.loadUser(getContentResolver());
    	
        // The phone field is editable only for an account that has an email but no phone, e.g.
        // email "a@b" with msisdn "". Any other combination disables it.
        if(!userInfo.email.equals("") && userInfo.msisdn.equals("")){
        	
            phoneEdit.setBackgroundResource(R.drawable.account_input_box_bg);
            phoneEdit.setEnabled(true);
        }else{
            phoneEdit.setBackgroundResource(R.drawable.account_input_box_disabled_bg);
            phoneEdit.setEnabled(false);
        }
        nickNameEdit.setText(userInfo.nickname);
        birthdayText.setText(userInfo.birthday.trim());
        // A sex value of 1 shows male; any other value shows female.
        sexText.setText(1 == userInfo.sex ? getString(R.string.mypangu_user_sex_male) : getString(R.string.mypangu_user_sex_female));
        birthplaceEdit.setText(userInfo.birthplace);
        emailEdit.setText(userInfo.email);
        phoneEdit.setText(userInfo.msisdn);

        loadUserIcon();
    }
    
    /**
     * The message is set only when the dialog is first built, so a reused dialog keeps its first
     * text. Hiding dismisses it and drops the reference.
     */
    public final void showProgress(boolean flag, int resid)
    {
       if(flag)
       {
           if(progressDialog == null)
           {
               progressDialog = new ProgressDialog(this, R.style.pangu_dialog);
               progressDialog.setIndeterminate(true);
               progressDialog.setCancelable(true);
               progressDialog.setMessage(getString(resid));
               
               progressDialog.setCanceledOnTouchOutside(false);
               progressDialog.setOnCancelListener(cancelListener);
           }
           progressDialog.show();
           progressDialog.setContentView(R.layout.progress_dialog);
       }else
       if(progressDialog != null)
       {
           progressDialog.dismiss();
           progressDialog = null;
       }
       
       // In both branches the soft keyboard is hidden for the focused child and for each of the
       // four text fields; 2 is InputMethodManager.HIDE_NOT_ALWAYS.
       InputMethodManager inputmethodmanager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
       View view = mainWindow.getFocusedChild();
       if(view != null)
           inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 2);
       inputmethodmanager.hideSoftInputFromWindow((nickNameEdit).getWindowToken(), 2);
       inputmethodmanager.hideSoftInputFromWindow((birthplaceEdit).getWindowToken(), 2);
       inputmethodmanager.hideSoftInputFromWindow((emailEdit).getWindowToken(), 2);
       inputmethodmanager.hideSoftInputFromWindow((phoneEdit).getWindowToken(), 2);
    }

	@Override
	public final void onAppStop() {
        super.onAppStop();
        // The loader uses the request queue and reports through loadCallback.
        userInfoLoader = new UserInfoManager(this, getRequestQueue(), loadCallback);
        changePasswordButton.setOnClickListener(changePasswordClickListener);
        birthdayText.setOnClickListener(birthdayClickListener);
        sexText.setOnClickListener(sexClickListener);
        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        openGprs();
        // The refresh runs only with a non-empty userId, and any earlier pending login is
        // cancelled so only one stays tracked.
        if(userInfo != null && userInfo.userId != null && userInfo.userId.length() > 0)
        {
            if(pendingRequestId >= 0)
            {
                userInfoLoader.cancelRequest(pendingRequestId);
                pendingRequestId = -1;
            }
            String s = userInfo.msisdn;
            // The phone number is the login name when present; otherwise the email is used and the
            // email field is locked, e.g. msisdn "" and email "a@b" logs in as "a@b".
            if(s == null || s.length() <= 0)
            {
                s = userInfo.email;
                emailEdit.setEnabled(false);
                emailEdit.setBackgroundResource(R.drawable.account_input_box_disabled_bg);
            }
            showProgress(true, R.string.mypangu_user_loading);
            pendingRequestId = userInfoLoader.login(s, userInfo.password, new UserCenterResultCallback(this));
            // A negative id means no request was started, so the dialog is closed at once.
            if(pendingRequestId < 0)
                showProgress(false, -1);
        } else
        {
            // Without a usable user no request is made, and the form keeps what openGprs filled
            // in.
            Log.e("MyPanguUserCenterActivity", (new StringBuilder("Invalid userinfo: ")).append(userInfo).toString());
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the back button is wired here; the other buttons are wired in onAppStop.
		super.setupBase(savedInstanceState, false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mypangu_account_update);
		ActivityRegistry.getInstance().register(this);
        imageLoader = ImageDownloader.getInstance(getCacheDir().toString());
        requestQueue = getRequestQueue();
        mainWindow = (ViewGroup)findViewById(R.id.mainwindow);
        backButton = findViewById(R.id.nav_back_btn);
        userIcon = (ImageView)findViewById(R.id.user_icon);
        nickNameEdit = (EditText)findViewById(R.id.nick_name_value);
        changePasswordButton = findViewById(R.id.btn_changepassword);
        birthdayText = (TextView)findViewById(R.id.birthday_value);
        sexText = (TextView)findViewById(R.id.sex_value);
        birthplaceEdit = (EditText)findViewById(R.id.birthplace_value);
        emailEdit = (EditText)findViewById(R.id.email_value);
        phoneEdit = (EditText)findViewById(R.id.phone_value);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);
        backButton.setOnClickListener(backClickListener);
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.getInstance().unregister(this);
       
		// pendingRequestId is non-negative only after onAppStop has created userInfoLoader, so the
		// loader exists here.
		if(pendingRequestId >= 0)
        {
            userInfoLoader.cancelRequest(pendingRequestId);
            pendingRequestId = -1;
        }
        super.onDestroy();
	}

}
