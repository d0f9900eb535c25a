/*
 * Attached to the progress dialog by showProgress. On cancel it discards that dialog so the next
 * showProgress creates a fresh one, then cancels any pending request and resets the id to -1.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

final class ResetPasswordCancelListener implements DialogInterface.OnCancelListener {
    private ResetPasswordHandler handler;

    ResetPasswordCancelListener(ResetPasswordHandler handler) {
        this.handler = handler;
    }
    public void onCancel(DialogInterface dialog) {
        Log.d("ResetPasswordHandler", "progress cancel");
        handler.progressDialog.dismiss();
        handler.progressDialog = null;
        if (handler.requestId >= 0) {
            handler.userInfo.cancelRequest(handler.requestId);
            handler.requestId = -1;
        }
    }    
}
