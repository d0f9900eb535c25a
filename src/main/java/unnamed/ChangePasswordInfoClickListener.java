/*
 * Closes the change-password dialog when the user acknowledges the success message, reaching the
 * handler through the callback and submit listener that created it.
 */
package unnamed;

import android.content.DialogInterface;

final class ChangePasswordInfoClickListener implements DialogInterface.OnClickListener {
    private ChangePasswordCallback callback;

    ChangePasswordInfoClickListener(ChangePasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        callback.controller.controller.dialog.dismiss();
    }
}
