/*
 * Click handler for a share dialog: it closes the dialog and then sends the held text by SMS,
 * through the weibo post screen or by email, chosen by item index. The weibo path builds an intent
 * carrying category, topic id, style, text and an optional image URL, and passes it to a login
 * check instead of starting it directly.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguFaWeiboActivity;

public final class ShareDialogListener implements DialogInterface.OnClickListener {
	private String text = null;
	private String category = null;
	private String style = null;
	private String topicId = null;
	private String imageUrl = null;
	private DataFetcher requester;
	private Context context;

	public ShareDialogListener(Context context, String text, String category, String topicId, String style, String imageUrl, DataFetcher requester) {
		this.context = context;
		this.text = text;
		this.category = category;
		this.topicId = topicId;
		this.style = style;
		this.imageUrl = imageUrl;
		this.requester = requester;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Log.d("ViewUtils", "click: " + which);
		dialog.dismiss();

		if (1 == which) { // sms
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "", null));
			// When the config's isOms flag is set, the body goes in key_message_body together with
			// compose-mode and exit-on-sent flags, instead of sms_body.
			if (!AppConfig.getInstance(context).isOms) {
				smsIntent.putExtra("sms_body", text);
			} else {
				smsIntent.putExtra("key_message_body", text);
				smsIntent.putExtra("key_compose_mode", true);
				smsIntent.putExtra("key_exit_on_sent", true);
			}
			// A missing SMS app is only logged.
			try {
				context.startActivity(smsIntent);
			} catch (ActivityNotFoundException e) {
				Log.w("ViewUtils", "no sms app", e);
			}
			return;
		} else if (0 == which) { // weibo
			Intent intent = new Intent();
			intent.putExtra("bk", category);
			intent.putExtra("tid", topicId);
			intent.putExtra("sty", style);
			intent.setClass(context, MyPanguFaWeiboActivity.class);
			intent.putExtra("text", text);
			if (imageUrl != null && imageUrl.length() > 0) {
				intent.putExtra("img", imageUrl);
			}
			// Starting the post screen is left to LoginCheckCallback, which receives the prepared
			// intent.
			UserInfoManager usermanager = new UserInfoManager(context, requester, null);
			if (usermanager.ensureLoggedIn(new LoginCheckCallback(context, intent))) {
				
			}
			return;
		} else if (2 == which) { // email
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
			intent.putExtra(Intent.EXTRA_SUBJECT, " ");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			// If no app can handle the chooser, a toast says that no email client exists and the
			// exception goes no further.
			try {
				Intent intent2 = Intent.createChooser(intent,
						context.getString(R.string.mainview_share_email_choose_client));
				context.startActivity(intent2);
			} catch (ActivityNotFoundException e) {
				MessageToast.show(context, context.getString(R.string.mainview_share_email_no_client)).show();
			}
			return;
		}
	}
}
