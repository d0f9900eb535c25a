/*
 * Closes the change-password dialog when its close view is clicked, without touching any pending
 * request or progress dialog.
 */
package unnamed;

import android.view.View;

final class ChangePasswordCloseListener implements View.OnClickListener {
    private ChangePasswordHandler controller;
    ChangePasswordCloseListener(ChangePasswordHandler controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View arg0) {
        controller.dialog.dismiss();
    }
}
