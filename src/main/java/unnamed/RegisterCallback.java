/*
 * Handles the register request's result. If the register dialog is still showing, it hides
 * progress and shows the server's message; on success, that message's button closes the dialog.
 */
package unnamed;

import android.util.Log;

final class RegisterCallback extends UserInfoCallback {
    final RegisterSubmitClickListener submitListener;
    
    RegisterCallback(RegisterSubmitClickListener listener) {
        submitListener = listener;
    }
    
    public void onResult(boolean bSuccess, String extra) {
        // Cleared even when the dialog is already gone, so later dismiss or cancel handling does
        // not try to cancel a finished request.
        submitListener.handler.pendingRequestId = -1;
        if (!submitListener.handler.dialog.isShowing()) {
            Log.d("RegisterHandler", "dialog not showing");
            return;
        }
        submitListener.handler.showProgress(false, -1);
        if (bSuccess) {
            DialogUtils.showInfoDlg(submitListener.handler.dialog.getContext(), extra,
                    new RegisterDialogClickListener(this));
        } else {
            DialogUtils.showInfoDlg(submitListener.handler.dialog.getContext(), extra, null);
        }
    }
}
