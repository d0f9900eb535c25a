/*
 * Receives event bundles from the bound service and routes each one. It reads the task id, the
 * object and action names and the error fields. It hands the event to the callback registered for
 * that task id in the helper's shared pendingTasks map, then removes that entry. Events with no
 * registered callback get common handling while the helper's activity exists and is not paused:
 * system notifications may toast, version checks may offer an upgrade dialog, and other errors
 * show an error dialog when showErrors is set. Anything not marked handled then goes to the
 * helper's general callback.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welrerio.panguso.R;

final class BkServiceCallbackHandler extends BkServiceCallbackStub {
	private BkServiceHelper helper;
	
	BkServiceCallbackHandler(BkServiceHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public final void onEvent(Bundle params) {
		String objName;
		String paramName;
		int taskId;
		int errCode;
		String errMsg;
		BkTaskCallback callback = null;
		boolean handled = false;
		
		taskId = params.getInt("taskid");
		objName = params.getString("__obj");
		paramName = params.getString("__action");
		// errcode defaults to 0 when absent, so a missing field counts as success.
		errCode = params.getInt("errcode", 0);
		errMsg = params.getString("errmsg");
		
		final Integer _taskId = new Integer(taskId);
		Log.d("BkServiceHelper", "callback. id=" + helper.taskId + ", param: " + objName + ", " + paramName);
		
		// 得到 Task 注册的回调函数
		synchronized(helper.pendingTasks) {
			// Lookup and removal each lock pendingTasks, because sendTask and cancelTask change
			// the same map from other calls.
			callback = (BkTaskCallback) helper.pendingTasks.get(_taskId);
		}

		if (callback != null) {
			// The registered callback runs outside the lock. Its boolean return value is ignored,
			// and the entry is removed afterwards in every case.
			callback.onTaskResult(taskId, objName, paramName, errCode, errMsg, params);
		}
		
		synchronized(helper.pendingTasks) {
			helper.pendingTasks.remove(_taskId);
		}
		if (callback != null) {
			// A task with its own callback skips both the common handling and the general
			// callback.
			return;
		}
		
		// Activity 处于 Non-Active 状态时，不做通用处理
		if (helper.activity != null && !helper.activity.isPaused()) {
			// 根据返回值，以及当前状态，处理 Task 的通用回调
			if ("sys".equals(objName) && "ntf".equals(paramName)) {
				// ntfcode falls back to -1 when missing, which lands in the default branch and
				// toasts errMsg as it is.
				switch (params.getInt("ntfcode", -1)) {
				case 1:
					break;
				case 2:
					// Code 2 toasts only on failure: errCode 5, for example, gives the
					// failed-connection text followed by the formatted error, if that is
					// non-empty.
					if (errCode != 0) {
						errMsg = StringUtil.formatErrorCode(errCode, errMsg, null);
						if (helper.activity != null && !helper.activity.isPaused()) {
							String msg = helper.activity.getString(R.string.toast_data_connection_end_failed);
							if (errMsg != null && errMsg.length() > 0) {
								msg = msg + " " + errMsg;
							}
							Toast.makeText(helper.activity, msg, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					Toast.makeText(helper.activity, errMsg, Toast.LENGTH_SHORT).show();
				}
				handled = true;
			} else {
				if ("sys".equals(objName) && "checkversion".equals(paramName)) {
					// 客户端升级
					String url = params.getString("url");
					if (AppConfig.getInstance(helper.activity).autoUpgrade && errCode == 0 && url != null && url.length() > 0) {
						String oldVer = AppUtils.getVersionName(helper.activity.getApplicationContext());
						int oldCode = AppUtils.getVersionCode(helper.activity.getApplicationContext());
						String codeString = params.getString("version_code");
						int newCode = StringUtil.parseIntOr(codeString, -1);
						String newVer = params.getString("version");
						Log.d("BkServiceHelper", "oldVer: " + oldVer + "," + oldCode + ", newVer:" + newVer + "," + codeString);
						// An upgrade is offered when the numeric version code is higher. Only when
						// no code was sent, it is offered when the version name sorts after the
						// current one by plain string comparison, e.g. "1.3" after "1.2".
						if ((newCode > oldCode) || ((codeString == null || codeString.length() <= 0) && newVer != null && newVer.length() > 0 && newVer.compareTo(oldVer) > 0)) {
							Resources res = helper.activity.getResources();
							// {0} is filled with the version name and {1} with the raw version
							// code string.
							String msg = StringUtil.replaceFirst(res.getString(R.string.versioninfo_newversion_msg), "{0}", newVer);
							msg = StringUtil.replaceFirst(msg, "{1}", codeString);
							
							helper.activity.infoDialog = DialogUtils.showConfirmDlg(helper.activity, null, msg, new UpgradeDownloadListener(helper, url), new NoOpClickListener(helper));
						}
					}
					handled = true;
					// Clearing errCode keeps the error dialog below from showing for a version
					// check.
					errCode = 0;
				}
				
				// Reached only for events that are not system notifications, and only when
				// showErrors is set.
				if (helper.showErrors && errCode != 0) {
					helper.activity.infoDialog = DialogUtils.showErrorDlg(helper.activity, StringUtil.formatErrorCode(errCode, errMsg, null), null);
					Log.e("BkServiceHelper", StringUtil.formatErrorCode(errCode, errMsg, null));
				}
			}
		}
		
		// 再次将请求分发给当前 Activity
		if (!handled) {
			if (helper.callback != null) {
				helper.callback.onTaskResult(taskId, objName, paramName, errCode, errMsg, params);
			}
		}
	}
}
