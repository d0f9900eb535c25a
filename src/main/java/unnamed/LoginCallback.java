/*
 * Receives the login result: on success it closes the login dialog and reports success to the
 * caller's callback; on failure it shows the message and moves focus back to the password field.
 */
package unnamed;

import android.util.Log;

final class LoginCallback extends UserInfoCallback {
    private LoginSubmitListener owner;

    LoginCallback(LoginSubmitListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(boolean ok, String result) {
        owner.owner.pendingRequestId = -1;
        // A result that arrives after the dialog has closed is only logged.
        if (!owner.owner.dialog.isShowing()) {
            Log.d("LoginHandler", "dialog not showing");
            return;
        }
        owner.owner.showProgress(false);

        if (ok) {
            owner.owner.dialog.dismiss();
            if (owner.owner.callback != null) {
                owner.owner.callback.onResult(true, null);
            }

        } else {
            DialogUtils.showInfoDlg(owner.owner.dialog.getContext(), result, null);
            owner.owner.passwordView.requestFocus();
        }
    }
}
