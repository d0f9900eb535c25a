/*
 * Dialog button handler that only logs the pressed button index and does nothing else.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Log.d("ViewUtils", "click cancel: " + which);
	}
}
