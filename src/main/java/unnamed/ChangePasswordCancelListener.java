/*
 * Handles the user cancelling the change-password progress dialog: it discards the handler's
 * progress dialog and cancels the outstanding request, if there is one.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

final class ChangePasswordCancelListener implements DialogInterface.OnCancelListener {
    private ChangePasswordHandler controller;

    ChangePasswordCancelListener(ChangePasswordHandler controller) {
        this.controller = controller;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        Log.d("ChangePasswordHandler", "progress cancel");
        controller.progressDialog.dismiss();
        controller.progressDialog = null;
        // A negative id means no request is outstanding, and -1 records that once this one is
        // cancelled.
        if (controller.pendingRequestId >= 0) {
            controller.service.cancelRequest(controller.pendingRequestId);
            controller.pendingRequestId = -1;
        }
    }
}
