/*
 * Result of the reset-password request. The id is cleared first, even when the dialog is already
 * gone, so dismissal will not try to cancel it. With the dialog open, it hides progress and shows
 * the server text; on success, that message's button closes the reset dialog.
 */
package unnamed;

import android.util.Log;

final class ResetPasswordCallback extends UserInfoCallback {
    final ResetPasswordSubmitClickListener submitListener;
    
    ResetPasswordCallback(ResetPasswordSubmitClickListener listener) {
        submitListener = listener;
    }
    
    public void onResult(boolean bSuccess, String extra) {
        submitListener.handler.requestId = -1;
        if (!submitListener.handler.dialog.isShowing()) {
            Log.d("ResetPasswordHandler", "dialog not showing");
            return;
        }
        submitListener.handler.showProgress(false, -1);
        if (bSuccess) {
            DialogUtils.showInfoDlg(submitListener.handler.dialog.getContext(), extra,
                    new ResetPasswordDialogClickListener(this));
        } else {
            DialogUtils.showInfoDlg(submitListener.handler.dialog.getContext(), extra, null);
        }
    }
}
