/*
 * Cancel button of the register form: closes the register dialog, then opens the login dialog and
 * hands it the same result callback.
 */
package unnamed;

import android.view.View;

final class RegisterCancelClickListener implements View.OnClickListener {
    private RegisterDialog handler;

    RegisterCancelClickListener(RegisterDialog handler) {
        this.handler = handler;
    }
    public void onClick(View v) {
        handler.dialog.dismiss();
        handler.service.showLoginDialog(handler.callback);
    }    
}
