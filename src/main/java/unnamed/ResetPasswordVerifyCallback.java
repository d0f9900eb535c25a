/*
 * Result of the verification-code request for a reset. It clears the request id, and if the reset
 * dialog is still open it hides progress and shows the status text, whether or not the request
 * succeeded.
 */
package unnamed;

import android.util.Log;

final class ResetPasswordVerifyCallback extends UserInfoCallback {
    private ResetPasswordVerifyClickListener clickListener;

    ResetPasswordVerifyCallback(ResetPasswordVerifyClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    public void onResult(boolean bSuccess, String statusText) {
        clickListener.handler.requestId = -1;
        if(!clickListener.handler.dialog.isShowing()) {
            Log.d("ResetPasswordHandler", "dialog not showing");
            return;
        }
        clickListener.handler.showProgress(false, -1);
        DialogUtils.showInfoDlg(clickListener.handler.dialog.getContext(), statusText, null);
    }
}
