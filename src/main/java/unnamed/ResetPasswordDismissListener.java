/*
 * On any dismissal of the reset dialog, cancels a request still pending and unregisters the SMS
 * receiver from the handler's context. Both are reset afterwards, so a repeated dismissal does
 * nothing more.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

final class ResetPasswordDismissListener implements DialogInterface.OnDismissListener {
    private ResetPasswordHandler handler;

    ResetPasswordDismissListener(ResetPasswordHandler handler) {
        this.handler = handler;
    }
    public void onDismiss(DialogInterface dialog) {
        Log.d("ResetPasswordHandler", "onDismiss");
        if (handler.requestId >= 0) {
            handler.userInfo.cancelRequest(handler.requestId);
            handler.requestId = -1;
        }
        if (handler.smsReceiver != null) {
			handler.smsReceiver.unregister(handler.context);
			handler.smsReceiver = null;
		}
    }    
}
