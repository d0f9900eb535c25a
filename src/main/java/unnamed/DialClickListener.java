/*
 * Opens the dialer with the stored number filled in when the dialog button is pressed.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "OK" of the dial confirmation: opens the dialer with the number.
 */
public final class DialClickListener implements DialogInterface.OnClickListener {
	private String number;
	private Context context;

	public DialClickListener(String number, Context context) {
		this.number = number;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// NEW_TASK is needed because the context may not be an Activity. Starting an activity from
		// a non-activity context without it throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
