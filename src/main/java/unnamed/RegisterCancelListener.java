/*
 * Runs when the progress dialog is cancelled. It dismisses that dialog and clears the reference,
 * then cancels any pending request and resets the id to -1, the value meaning none pending.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

final class RegisterCancelListener implements DialogInterface.OnCancelListener {
    private RegisterDialog handler;

    RegisterCancelListener(RegisterDialog handler) {
        this.handler = handler;
    }
    public void onCancel(DialogInterface dialog) {
        Log.d("RegisterHandler", "progress cancel");
        handler.progressDialog.dismiss();
        handler.progressDialog = null;
        if (handler.pendingRequestId >= 0) {
            handler.service.cancelRequest(handler.pendingRequestId);
            handler.pendingRequestId = -1;
        }
    }    
}
