/*
 * Base activity that binds to the app's background service, tracks pause state, and checks the
 * network each time it resumes. Subclasses call setupBase from their onCreate in place of
 * super.onCreate. setupBase creates the service helper that getRequestQueue and onDestroy use.
 * When a mobile APN connection is needed, openGprs shows a blocking progress dialog through the
 * ApnProxyConnector, and handleApnResult records the outcome. A static counter shared by all
 * instances counts successful connections, and onDestroy stops the mobile network feature once the
 * count reaches zero and the service reports no connection.
 */
package com.welrerio.panguso.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;

import unnamed.ActivityFinishCallback;
import unnamed.ActivityRefreshTask;
import unnamed.ApnConnectCancelListener;
import unnamed.ApnProxyConnector;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BkServiceHelper;
import unnamed.DataFetcher;
import unnamed.DialogCancelListener;
import unnamed.DialogUtils;
import unnamed.MessageToast;
import unnamed.SystemPropertyKeys;

public class BasicActivity extends Activity {
	private static final String TAG = "BasicActivity";
	
	private boolean networkPrompted = false;    // if the network has been prompted
	/**
	 * Set true once the network state has been settled in onResume or reported through
	 * handleApnResult.
	 */
	protected boolean networkChecked = false;
	protected BkServiceHelper serviceHelper = null;
	private boolean paused = false;
	/**
	 * Shared by every instance: raised on each successful APN result and lowered in onDestroy; the
	 * mobile feature is released when it reaches zero.
	 */
	private static volatile int cmwapRefCount = 0;
	public ProgressDialog loadingDialog = null;
	/**
	 * Created on first resume and cleared in onDestroy; openGprs dereferences it, so it runs only
	 * after onResume has set it.
	 */
	private ApnProxyConnector apnHandler = null;
	public Dialog infoDialog;
	public boolean keepNetworkOpen = false;
	public boolean stateFlag;

	// open the GPRS connection and show a progress dialog while connecting
	private void openGprs() {
		Log.d(TAG, "openGPRS");
		ApnProxyConnector connector = apnHandler;
		connector.connected = false;
		NetworkInfo[] allNetworkInfo = ((ConnectivityManager) connector.activity
				.getSystemService(CONNECTIVITY_SERVICE)).getAllNetworkInfo();
		for (int i = 0; i < allNetworkInfo.length; i++) {
			Log.d("ConnectApnHandler", "network: " + allNetworkInfo[i]);
		}
		// Pauses the inner connector; onDestroy calls onStart on the same object when the handler
		// is torn down.
		connector.connector.setPaused(true);
		if (!connector.connected) {
			connector.inflater = (LayoutInflater) connector.activity.getSystemService(LAYOUT_INFLATER_SERVICE);
			connector.progressView = connector.inflater.inflate(R.layout.dialog_progress_circular, null);
			if (connector.progressView != null) {
				connector.progressText = (TextView) connector.progressView.findViewById(R.id.text1);
				if (connector.progressText != null) {
					connector.progressText.setText(connector.activity.getText(R.string.network_connecting));
				}
			}
			// setCancelable(false) blocks the back key, so the cancel button handled by
			// ApnConnectCancelListener is the only way out of the dialog.
			connector.progressDialog = new AlertDialog.Builder(connector.activity).setIcon(17301700)
					.setView(connector.progressView)
					.setNegativeButton(android.R.string.cancel, new ApnConnectCancelListener(connector))
					.setCancelable(false).show();
		}
	}

	public final void setupBase(Bundle bundle, boolean showErrors) {
		// Calls Activity.onCreate directly, so a subclass calls this method in its own onCreate
		// instead of super.onCreate.
		super.onCreate(bundle);
		serviceHelper = new BkServiceHelper(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features must be requested before any setContentView call.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);// 设置进度
		serviceHelper.onConnected = new ActivityRefreshTask(this);
		// 获取与服务的连接
		Intent intent = new Intent();
		intent.setClassName("com.welrerio.panguso", "com.welrerio.panguso.service.BkService");
		// bound records whether bindService succeeded; BIND_AUTO_CREATE starts the service if it
		// is not running.
		serviceHelper.bound = serviceHelper.activity.bindService(intent, serviceHelper.connection,
				Context.BIND_AUTO_CREATE);
		serviceHelper.callback = new ActivityFinishCallback(this);
		// onCreate passes true here, WebviewActivity passes false.
		serviceHelper.showErrors = showErrors;
	}

	public void onRefresh() {
	}

	/**
	 * @return if the Activity is paused
	 */
	public final boolean isPaused() {
		return paused;
	}

	/**
	 * @return the request queue
	 */
	public final DataFetcher getRequestQueue() {
		// Returns null until setupBase has created the helper.
		return serviceHelper != null ? serviceHelper.notifier : null;
	}

	public final BkServiceHelper getServiceHelper() {
		return serviceHelper;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("BasicActivity", "onActivityResult: requestCode: " + requestCode
				+ ", resultCode: " + resultCode + ", data: " + data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setupBase(savedInstanceState, true);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the connecting dialog and restarts the inner connector that openGprs paused.
		if (apnHandler != null) {
			ApnProxyConnector connector = apnHandler;
			if (connector.progressDialog != null) {
				connector.progressDialog.dismiss();
			}
			connector.progressDialog = null;
			connector.connector.onStart();
			apnHandler = null;
		}
		try {
			// Each destroy lowers the shared count while it is positive; when it reaches zero and
			// the service is still bound, the service's networkConnected flag decides whether the
			// mobile feature is released. Example: two successful results give 2, the first
			// destroy leaves 1 and keeps the network, the second reaches 0 and may stop it.
			if (cmwapRefCount > 0) {// only use cmwap
				if (--cmwapRefCount <= 0 && serviceHelper.isBound()) {
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					Bundle networkConnected = serviceHelper
							.getInfo(SystemPropertyKeys.networkConnected);
					// A missing bundle counts as not connected, which leads to stopping the
					// feature.
					boolean isConnected = networkConnected != null?networkConnected.getBoolean(SystemPropertyKeys.networkConnected):false;
					if(!isConnected){
						Log.d("BasicActivity", "Close Network");
						connectivityManager.stopUsingNetworkFeature(
								ConnectivityManager.TYPE_MOBILE, AppConfig.getInstance(this).apn);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception",e);
		}
		// stop receiving broadcast message from service
		BkServiceHelper helper = serviceHelper;
		// Failures here are swallowed so teardown continues; unbindService throws if the
		// connection was never bound.
		if (helper.service != null) {
			try {
				if (helper.serviceCallback != null) {
					helper.service.unregisterCallback(helper.serviceCallback);
				}
			} catch (Exception e) {
			}
		}
		try {
			helper.activity.unbindService(helper.connection);
		} catch (Exception e) {
		}
		// progress bar
		Boolean isShowLoadingDlg = false;
		String message = getResources().getString(R.string.dialog_loading);
		if (isShowLoadingDlg) {
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(this);
				loadingDialog.setMessage(message);
				loadingDialog.setIndeterminate(true);
				loadingDialog.setButton(getResources().getString(R.string.btn_cancel), new DialogCancelListener(this));
				loadingDialog.show();
			}
		} else {
			// Any loading dialog still open is dismissed and cleared so it does not outlive the
			// window.
			if (loadingDialog != null) {
				loadingDialog.hide();
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		paused = false;
		super.onResume();
		if (apnHandler == null) {
			apnHandler = new ApnProxyConnector(this);
		}
		final AppConfig appConfig = AppConfig.getInstance(this);
		if(appConfig.useCmwap){
			// networkPrompted is set before openGprs so later resumes of this instance never show
			// the dialog again.
			if (!networkPrompted) {
				networkPrompted = true; // only alert once
				openGprs();
			}
		}else{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			boolean netConnected = false;
			if (cm == null) {
				Log.d("Utils", "no connection Manger");
			} else {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo == null) {
					Log.d("Utils", "no current active network info");
				} else {
					Log.d("Utils", "current network: " + networkInfo);
					netConnected = networkInfo.isConnected();
				}
			}
			// With a connected network the APN dialog is skipped and only the cmwap/cmnet
			// classification is stored.
			if (netConnected) {
				appConfig.isCmwap = AppUtils.isCmwapOrCmnet(this);
				networkChecked = true;
				networkPrompted = true;
			} else if (appConfig.isOms) {// if use cmwap
				if (!networkPrompted) {
					networkPrompted = true; // only alert once
					openGprs();
				}
			} else {
				MessageToast.show(this,
						getString(R.string.error_network_not_avaiable),
						Toast.LENGTH_LONG).show();
				networkChecked = true;
				networkPrompted = true;
			}
		}
	}

	public void onAppStart() {
	}

	public void onAppStop() {
	}
	
	/**
	 * Receives the outcome of the APN connection attempt. networkChecked is set whatever the
	 * result. Success marks the config as cmwap and adds one to the shared count that onDestroy
	 * releases. Failure shows an info dialog kept in infoDialog.
	 */
	public void handleApnResult(int resultCode, String apnName) {
		try {
			networkChecked = true;
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "cmwap");
				AppConfig.getInstance(this).isCmwap = true;
				cmwapRefCount++;
			} else {
				infoDialog = DialogUtils.showInfoDlg(this, getString(R.string.connectfailtolocal), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
