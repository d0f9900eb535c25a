/*
 * Cancel button of the reset-password dialog: it only dismisses the dialog, unlike the register
 * cancel button, which also opens the login dialog.
 */
package unnamed;

import android.view.View;

final class ResetPasswordCancelClickListener implements View.OnClickListener {
    private ResetPasswordHandler handler;

    ResetPasswordCancelClickListener(ResetPasswordHandler handler) {
        this.handler = handler;
    }
    public void onClick(View v) {
        handler.dialog.dismiss();
    }    
}
