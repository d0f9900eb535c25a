/*
 * Opens a contact picker to add a message receiver, unless 15 receivers are already listed. In
 * that case it shows a toast with 15 put in place of the {0} marker. The picker intent depends on
 * the config's isOms flag, and the result returns to the activity with request code 1000.
 */
package unnamed;

import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguSMSShareActivity;

public final class SmsContactPickListener implements View.OnClickListener {
	private MyPanguSMSShareActivity activity;

	public SmsContactPickListener(MyPanguSMSShareActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (activity.countReceivers() >= 15) {
			String message = StringUtil.
					replaceFirst(activity.getString(R.string.mypangu_sms_share_receivers_count_exceed), 
							"{0}", 
							"15");
			MessageToast.show(activity, message).show();
		} else {
			Intent intent = new Intent();
			AppConfig config = AppConfig.getInstance(activity);
			Log.e("MyPanguSMSShareActivity", "------m_bIsOMS:" + config.isOms);
			if (config.isOms) {
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("vnd.android.cursor.item/phone");
			} else {
				// Without isOms, the standard contacts pick action is used instead of a
				// get-content request for a phone item.
				intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			}
			// If no app can handle the intent, the exception is only printed and nothing else
			// happens.
			try {
				activity.
					startActivityForResult(intent, 
							1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
