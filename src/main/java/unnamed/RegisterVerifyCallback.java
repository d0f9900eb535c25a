/*
 * Result of the verification-code request for registration. It clears the pending id, and if the
 * register dialog is still open it hides progress and shows the status text, whether or not the
 * request succeeded.
 */
package unnamed;

import android.util.Log;

final class RegisterVerifyCallback extends UserInfoCallback {
    private RegisterVerifyClickListener clickListener;

    RegisterVerifyCallback(RegisterVerifyClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    public void onResult(boolean bSuccess, String statusText) {
        clickListener.handler.pendingRequestId = -1;
        if(!clickListener.handler.dialog.isShowing()) {
            Log.d("RegisterHandler", "dialog not showing");
            return;
        }
        clickListener.handler.showProgress(false, -1);
        DialogUtils.showInfoDlg(clickListener.handler.dialog.getContext(), statusText, null);
    }
}
