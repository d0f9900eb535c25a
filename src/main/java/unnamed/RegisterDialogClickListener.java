/*
 * Button of the success message after registering: closes the register dialog, then reports
 * success with no extra text to the dialog's caller, if a callback was given.
 */
package unnamed;

import android.content.DialogInterface;

final class RegisterDialogClickListener implements DialogInterface.OnClickListener {
    private RegisterCallback callback;

    RegisterDialogClickListener(RegisterCallback callback) {
        this.callback = callback;
    }
    public void onClick(DialogInterface dialog, int which) {
        callback.submitListener.handler.dialog.dismiss();
        if (callback.submitListener.handler.callback != null) {
            callback.submitListener.handler.callback.onResult(true, null);
        }
    }    
}
