/*
 * Button of the success message after a reset: closes the reset dialog. Unlike the register flow,
 * no result is passed on to a caller.
 */
package unnamed;

import android.content.DialogInterface;

final class ResetPasswordDialogClickListener implements DialogInterface.OnClickListener {
    private ResetPasswordCallback callback;

    ResetPasswordDialogClickListener(ResetPasswordCallback callback) {
        this.callback = callback;
    }
    public void onClick(DialogInterface dialog, int which) {
        callback.submitListener.handler.dialog.dismiss();
    }    
}
