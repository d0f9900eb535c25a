/*
 * Receives the result of a change-password request started by ChangePasswordSubmitListener, clears
 * the handler's pending request id, hides the progress dialog and shows the returned message. On
 * success, the message's button also closes the change-password dialog.
 */
package unnamed;

import android.util.Log;

final class ChangePasswordCallback extends UserInfoCallback {
    final ChangePasswordSubmitListener controller;
    ChangePasswordCallback(ChangePasswordSubmitListener controller) {
        this.controller = controller;
    }

    @Override
    public final void onResult(boolean ok, String result) {
        controller.controller.pendingRequestId = -1;
        // A result that arrives after the dialog has closed is only logged, but the pending id is
        // already cleared.
        if (!controller.controller.dialog.isShowing()) {
            Log.d("ChangePasswordHandler", "dialog not showing");
            return;
        }
        controller.controller.showProgress(false, -1);

        if (ok) {
            DialogUtils.showInfoDlg(controller.controller.dialog.getContext(), result,
                    new ChangePasswordInfoClickListener(this));

        } else {
            DialogUtils.showInfoDlg(controller.controller.dialog.getContext(), result, null);
        }
    }
}
