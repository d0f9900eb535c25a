/*
 * Handles the server reply to a message share request. It hides progress, parses a status from the
 * body and builds the text for an info dialog. Status "0" means success: it bumps a per-day sent
 * count kept in two preference strings and passes shouldClose true to the dialog's listener. Any
 * other status, and any non-200 or empty reply, produces the failure text.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguSMSShareActivity;

import java.util.Calendar;

public final class SmsShareResponseCallback extends FetchCallback {
	final MyPanguSMSShareActivity activity;
	
	public SmsShareResponseCallback(MyPanguSMSShareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(int http, String url, String text, byte[] data, Object arg) {
		Log.d("MyPanguSMSShareActivity", "request sms share return. http: " + http + ", data:" + data);
		String msg = "";
		boolean shouldClose = false;
		activity.showProgress(false, -1);
		Context context = activity;

		if (200 == http && data != null && data.length > 0) {
			StatusInfo status = StatusInfo.parseStatus(data);
			// If the body parses to no status or to an empty status, msg stays empty and
			// shouldClose stays false, and the dialog is still shown without text.
			if (status != null) {
				if (status.status != null && status.status.length() > 0) {
					if ("0".equals(status.status)) {
						msg = ErrorMessages.formatErrMsg(context, 
								R.string.mypangu_sms_share_send_success, 
								status.status, status.msg);

						// count the free SMS sent for the stored day
						if (context != null) {
							ContentResolver resolver = context.getContentResolver();
							Calendar calendar = Calendar.getInstance();
							// Calendar months are 0-based, hence the added 1. The parts are not
							// zero-padded, so the fifth day of the first month gives a key ending
							// in -1-5.
							String date_str = calendar.get(Calendar.YEAR) + "-" + 
							(calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
							String old_date_str = 
								PanguPrefs.getPrefString(resolver, "pangu_sms","today_day_str", "");
							int sms_cnt = 0;
							String sms_cnt_str = 
								PanguPrefs.getPrefString(resolver, "pangu_sms", "today_sms_cnt", "");
							if (sms_cnt_str != null) {
								// A missing or non-numeric stored count reads as 0.
								sms_cnt = StringUtil.parseIntOr(sms_cnt_str, 0);
							}
							// The count grows by one when the stored day equals today or no day is
							// stored yet; on a new day it starts again at 1.
							if ((old_date_str != null && old_date_str.equals(date_str)) ||
									(old_date_str == null) || (old_date_str.length() <= 0)) {
								sms_cnt += 1;
							} else {
								sms_cnt = 1;
							}
							// Both keys are written on every success, so the stored day always
							// becomes today.
							PanguPrefs.putPrefString(resolver, "pangu_sms", "today_day_str", date_str);
							PanguPrefs.putPrefString(resolver, "pangu_sms", "today_sms_cnt", Integer.toString(sms_cnt));
							Log.d("PanguFreeSMS", "send free sms cnt: " + date_str + "->" + sms_cnt);
						}
						shouldClose = true;
					} else {
						msg = ErrorMessages.formatErrMsg(context, 
								R.string.mypangu_sms_share_send_failed, 
								status.status, status.msg);
					}
				}
			}
		} else {
			// A 200 reply with an empty or null body also ends here and is reported as HTTP200.
			msg = ErrorMessages.formatErrMsg(context, 
					R.string.mypangu_sms_share_send_failed, "HTTP" + http, null);
		}
		DialogUtils.showInfoDlg(context, msg, new DialogFinishListener(this, shouldClose));
	}
}
