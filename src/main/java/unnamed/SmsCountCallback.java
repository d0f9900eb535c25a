/*
 * Handles the reply to a free-SMS-count request. It hides the progress indicator, and for an HTTP
 * 200 reply with a body it parses the status with StatusInfo and reads it as a number. A positive
 * count is written into bottomInfo; otherwise an info dialog appears, and its button finishes the
 * activity through SmsCountDialogListener.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguSMSShareActivity;

public final class SmsCountCallback extends FetchCallback {
	/**
	 * Package-visible so SmsCountDialogListener can finish this activity.
	 */
	final MyPanguSMSShareActivity activity;
	
	public SmsCountCallback(MyPanguSMSShareActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onResult(int httpStatus, String url, String filename,
			byte[] data, Object passThrough) {
		Log.d("MyPanguSMSShareActivity", "request sms cnt return. http: " + httpStatus
    			+ ", data:" +  data);
    	activity.showProgress(false, -1);
    	
    	String errMsg = "";
    	boolean success = false;
    	int cnt = 0;
    	Context context = activity;
    	if (200 == httpStatus
    			&& null != data && data.length > 0) {
    		StatusInfo statusInfo = StatusInfo.parseStatus(data);
			if (null != statusInfo && null != statusInfo.status && statusInfo.status.length() > 0) {
				success = true;
				// A status that is not a number reads as 0 and still counts as success; for
				// example "abc" gives 0 and so the quota-exceeded message.
				cnt = StringUtil.parseIntOr(statusInfo.status, 0);
			}
    	} else {
    		// Any non-200 status, or a 200 with an empty body, builds the load-failed message with
    		// the status, for example "HTTP404" or "HTTP200".
    		errMsg = ErrorMessages.formatErrMsg(context, R.string.mypangu_sms_share_free_count_load_failed,
	    			"HTTP" + httpStatus, null);
    	}
    	
    	if (success && cnt > 0) {
    		String cntMsg = activity.getString(R.string.mypangu_sms_share_free_count);
    		// The first "{0}" in the template becomes the count, so a status of "5" shows 5.
    		cntMsg = StringUtil.replaceFirst(cntMsg, "{0}", Integer.toString(cnt));
			activity.bottomInfo.setText(cntMsg);
    	} else {
    		String finalMsg = errMsg;
    		if (success && cnt <= 0) {
    			finalMsg = context.getString(R.string.mypangu_sms_share_free_count_exceed);
    		}
    		DialogUtils.showInfoDlg(context, finalMsg, new SmsCountDialogListener(this));
    	}
	}
}
