/*
 * On any dismissal of the register dialog, cancels a request still pending and unregisters the SMS
 * receiver from the dialog's context. Both are reset afterwards, so a repeated dismissal does
 * nothing more.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

final class RegisterDismissListener implements DialogInterface.OnDismissListener {
    private RegisterDialog handler;

    RegisterDismissListener(RegisterDialog handler) {
        this.handler = handler;
    }
    public void onDismiss(DialogInterface dialog) {
        Log.d("RegisterHandler", "onDismiss");
        if (handler.pendingRequestId >= 0) {
            handler.service.cancelRequest(handler.pendingRequestId);
            handler.pendingRequestId = -1;
        }
        if (handler.smsReceiver != null) {
			handler.smsReceiver.unregister(handler.context);
			handler.smsReceiver = null;
		}
    }    
}
