/*
 * Front end for account requests. Each request method checks its arguments and returns -1 without
 * sending if they are bad. Otherwise it builds a URL from an AppConfig service entry (with a
 * default path), adds query parameters and resolves it against serviceHost. The request goes
 * through DataFetcher with a handler bound to this manager, and the returned id can be passed to
 * cancelRequest. Handlers read context back to load and save the user and look up strings. Login
 * state lives in AppConfig.loggedIn.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;

/**
 * 用户信息访问类。包括注册、登录、修改用户信息等等。
 */
public final class UserInfoManager
{
	/**
	 * The response handlers and LoginHandler use it, so it must not be null.
	 */
	public Context context = null;
	DataFetcher requester = null;
    ActivityCallback sessionStore = null;

    /**
     * 构造函数
     * @param context 上下文对象，不能为空
     * @param requester 中心请求管理器，不能为空
     * @param sessionStore Session存储器，不能为空
     */
    public UserInfoManager(Context context, DataFetcher requester, ActivityCallback sessionStore)
    {
    	this.context = context;
    	this.requester = requester;
    	this.sessionStore = sessionStore;
    }

    /**
     * 判断是否为合法的“口令”。
     * @param passwd 合法口令应该在6-16个可打印字符内
     * @return true代表口令正常，false代表口令不正常
     */
    public static boolean isValidPassword(String passwd)
    {
    	// Null and empty are both rejected.
    	if (passwd == null || passwd.length() <= 0) {
    		return false;
    	}
    	
    	int len = passwd.length();
    	if (len < 6 || len > 16) {
    		return false;
    	}
    	
    	// Only ASCII '!' through '~' is accepted, so spaces, control characters and non-ASCII
    	// fail. For example, "pass_123" passes, "abc 1234" fails on the space, and a 17-character
    	// string fails on length.
    	for (int i = 0; i < len; i++) {
    		char ch = passwd.charAt(i);
    		if (ch <= ' ' || ch > '~') {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    
    /**
     * 查询用户手机号码。
     */
    private void detectPhone()
    {
    	// The named service entry overrides the default path, and the result is then made absolute
    	// with the service host.
    	String url = AppConfig.getInstance(context).getServiceEntry("detect_phone",
				"/panguso/welrerio/getphone.action");
		url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(context).serviceHost);

		// The request id is not kept, so this detection cannot be cancelled. The reply goes to
		// PhoneDetectCallback.
		this.requester.fetch(url, new PhoneDetectCallback(this), null, null, true);
    }
    
    
    /**
     * 更新用户信息。
     * @param user 用户信息对象
     * @return requestId
     */
    public final int updateUserInfo(UserInfo user, final UserInfoCallback callback)
    {
		// Returns -1 like the other request methods, and the callback is not called in this case.
		if (user == null || user.userId == null || user.userId.length() <= 0) {
			Log.e("UserInfoHandler", "Invalid param. user " + user);
			return -1;
		}

		String xml;
		String path = AppConfig.getInstance(context).getServiceEntry("user_update_info",
				"/panguso/client/updateuser.action"); 

		// Captured before sending and handed to UserUpdateCallback together with the caller's
		// callback.
		final String password = user.password;
		
		String url = StringUtil.buildHttpUrl(path, AppConfig.getInstance(context).serviceHost);
		
		// 拼XML数据
		StringBuilder sb = new StringBuilder(128);
		// The body is user.toXml() wrapped in one <xml> root and sent as UTF-8, matching the
		// declared content type.
		xml = sb.append("<xml>").append(user.toXml()).append("</xml>").toString();
		byte[] post = null;
		try {
			post = xml.getBytes("UTF-8");
		} catch (Throwable e) {
		}
		
		return this.requester.postRequest(url, null, "text/xml;charset=UTF-8", post, new UserUpdateCallback(this, password, callback),
				null, null, true);
    }

    /**
     * 用户登录。
     * @param userName 用户名(手机号或邮箱)
     * @param password 口令
     * @param callback 结果回调对象
     * @return requestId
     */
    public final int login(final String userName, final String password, final UserInfoCallback callback)
    {
		// Returns -1 without calling the callback; the log records only whether a password was
		// given.
		if (userName == null || userName.length() <= 0 || password == null || password.length() <= 0) {
			Log.e("UserInfoHandler", "Invalid param. userName "+userName+", password set:"+(password != null && password.length() > 0));
			return -1;
		}
		
		String path = AppConfig.getInstance(context).getServiceEntry("user_login",
				"/panguso/client/login.action");

		// Credentials go in as query parameters, then bk and op, and only then is the host
		// applied. The same password is also given to LoginResponseHandler so it can be saved
		// after a successful login.
		String url = StringUtil.setUrlParam(path, "account", userName);
		url = StringUtil.setUrlParam(url, "password", password);
		url = StringUtil.setUrlParam(url, "bk", AppConfig.getInstance(context).bk);
		url = StringUtil.setUrlParam(url, "op", "login");
		url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(context).serviceHost);

		return this.requester.fetch(url, new LoginResponseHandler(this, password, callback), null, null, true);
    }


	/**
	 * 检查是否处理过侦测手机号码操作
	 * 若没有，则执行之。
	 */
	public final void checkPhoneDetection()
	{
		// Detection runs when no phone is stored, or when the current subscriber id differs from
		// the one recorded with the detected phone. For example, a stored id "" with a current
		// non-null id triggers a new detection.
		ContentResolver resolver = context.getContentResolver();
		String phone = UserInfo.getAutoDetectedPhone(resolver); // 自动侦测到的手机
		
		if (phone == null || phone.length() <= 0)
		{
			// 从来没有探测过，发起探测请求
			Log.d("UserInfoHandler", "no phone detect, do auto detect");
			detectPhone();
		} else {
			String imsi = AppUtils.getSubscriberId(this.context);
			String imsiOfDetected = PanguPrefs.getPrefString(resolver, "pangu_user",
					"imsi_of_auto_detected_phone", "");
			// A null current subscriber id never triggers a new detection.
			if (imsi != null && (imsiOfDetected == null || !imsi.equals(imsiOfDetected)))
			{
				// imsi of detect phone changed, re-initializing
				Log.d("UserInfoHandler", "imsi changed, re-do detect phone. imsi: " + imsiOfDetected + "->" + imsi);

				// The old phone is cleared first, so if the new detection fails, the next call
				// sees no phone and tries again.
				UserInfo.saveAutoDetectedPhone(resolver, "", "");

				// 发起探测请求
				detectPhone();
			}
		}
	}
	
	/**
	 * 取消用户信息操作。
	 * @param requestId 要取消的请求ID
	 */
	public final void cancelRequest(int requestId)
	{
		this.requester.cancel(requestId);
	}

    
    

	/**
	 * 确保用户已经登录，若未登录，弹出登录窗口.
	 * @param callback 回调对象
	 * @return true代表弹出了登录窗口，否则代表已经登录
	 */
	public final boolean ensureLoggedIn(UserInfoCallback callback)
	{
		// When already logged in, the callback is called synchronously with (true, null); the
		// message is null, not "".
		if (AppConfig.getInstance(context).loggedIn)
		{
			Log.d("UserInfoHandler", "User already logon");
			if (callback != null) {
				callback.onResult(true, null);
			}
			
			return false;
		} else {
			// The callback is passed to the dialog and called later, from its flow.
			showLoginDialog(callback);
			return true;
		}
	}

	
	/**
	 * 获取校验码。
	 * @param phone 待校验的手机
	 * @param type 校验类型
	 * @param callback 回调对象
	 * @return requestId
	 */
	public final int requestVerifyCode(String phone, String type, UserInfoCallback callback)
	{
		// type is only checked for being non-empty and is passed to the server unchanged.
		if (phone == null || phone.length() <= 0 || type == null || type.length() <= 0) {
			Log.e("UserInfoHandler", "Invalid phone: " + phone + ",type:" + type);
			return -1;
		}
		
		String url = AppConfig.getInstance(context).getServiceEntry("verify_code",
				"/panguso/client/getVeryCode.action");

		url = StringUtil.setUrlParam(url, "phone", phone);
		url = StringUtil.setUrlParam(url, "type", type);

		url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(context).serviceHost);

		return this.requester.fetch(url, new VerifyCodeCallback(this, callback), null, null, true);

	}


	/**
	 * 显示登录窗口。
	 */
	public final void showLoginDialog(final UserInfoCallback callback)
	{
		// A new LoginHandler is created on each call, and this method fills its views and
		// listeners.
		LoginHandler dlg = new LoginHandler(context, this, callback);

		// 关闭已有的窗口并取消未完成的请求
		if (dlg.dialog != null) {
			dlg.dialog.dismiss();
			dlg.dialog = null;
			dlg.contentView = null;
		}
		if (dlg.pendingRequestId >= 0) {
			dlg.service.cancelRequest(dlg.pendingRequestId);
		}
		// -1 marks that no request is pending, the same value the request methods return when they
		// send nothing.
		dlg.pendingRequestId = -1;

		dlg.contentView = (ViewGroup) View.inflate(dlg.context, R.layout.dialog_account_login, null);
		if (dlg.contentView != null) {
			dlg.usernameView = (TextView) dlg.contentView.findViewById(R.id.username);
			dlg.passwordView = (TextView) dlg.contentView.findViewById(R.id.password);
			dlg.rememberPasswordCheckbox = dlg.contentView.findViewById(R.id.checkbox_remember_password);
			dlg.rememberPasswordImage = (ImageView) dlg.contentView.findViewById(R.id.checkbox_img_remember_password);
			dlg.autoLoginCheckbox = dlg.contentView.findViewById(R.id.checkbox_auto_login);
			dlg.autoLoginImage = (ImageView) dlg.contentView.findViewById(R.id.checkbox_img_auto_login);
			dlg.loginButton = dlg.contentView.findViewById(R.id.btn_login);
			dlg.registerButton = dlg.contentView.findViewById(R.id.btn_register);
			dlg.forgetPasswordButton = dlg.contentView.findViewById(R.id.btn_forget_password);
			dlg.rememberPasswordCheckbox.setOnClickListener(dlg.rememberPasswordClickListener);
			dlg.autoLoginCheckbox.setOnClickListener(dlg.autoLoginClickListener);
			dlg.loginButton.setOnClickListener(dlg.loginClickListener);
			dlg.registerButton.setOnClickListener(dlg.registerClickListener);
			dlg.forgetPasswordButton.setOnClickListener(dlg.forgetPasswordClickListener);

			// 用已保存的用户信息填充窗口
			ContentResolver resolver = dlg.context.getContentResolver();
			boolean rememberPassword = UserInfo.isSavePassword(resolver);
			boolean autoLogin = UserInfo.isAutoLogin(resolver);
			UserInfo user = UserInfo.loadUser(resolver);
			String account;
			String password;
			// The account shown prefers msisdn and falls back to email. For example, an empty
			// msisdn with an email set shows the email.
			if (user != null) {
				account = user.msisdn;
				if (account == null || account.length() <= 0) {
					account = user.email;
				}
				password = user.password;
			} else {
				password = "";
				account = "";
			}
			if (account != null && account.length() > 0) {
				dlg.usernameView.setText(account);
			}
			// The stored password is filled in only when remember-password is on.
			if (rememberPassword) {
				dlg.rememberPasswordImage.setImageResource(R.drawable.account_checkbox_on);
				if (password != null && password.length() > 0) {
					dlg.passwordView.setText(password);
				}
			} else {
				dlg.rememberPasswordImage.setImageResource(R.drawable.account_checkbox_off);
			}
			if (autoLogin) {
				dlg.autoLoginImage.setImageResource(R.drawable.account_checkbox_on);
			} else {
				dlg.autoLoginImage.setImageResource(R.drawable.account_checkbox_off);
			}
		}

		CustomAlertDialog dialog = new CustomAlertDialog(dlg.context, R.style.pangu_dialog);
		dlg.dialog = dialog;
		dialog.setCustomView(dlg.contentView);
		dialog.show();
	}

}
