/*
 * Handles cancelling the login progress dialog by discarding it and cancelling the outstanding
 * login request, if one is pending.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

final class LoginCancelListener implements DialogInterface.OnCancelListener {
    private LoginHandler owner;

    LoginCancelListener(LoginHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        Log.d("LoginHandler", "progress cancel");
        owner.progressDialog.dismiss();
        owner.progressDialog = null;
        // Resetting to -1 marks that no login request is outstanding.
        if (owner.pendingRequestId >= 0) {
            owner.service.cancelRequest(owner.pendingRequestId);
            owner.pendingRequestId = -1;
        }
    }
}
