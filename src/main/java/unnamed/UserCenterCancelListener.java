/*
 * Runs when the user center's progress dialog is cancelled: it dismisses and drops the dialog,
 * cancels the pending user-info request and closes the screen.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.view.MyPanguUserCenterActivity;

public final class UserCenterCancelListener implements DialogInterface.OnCancelListener {
    private MyPanguUserCenterActivity activity;

    public UserCenterCancelListener(MyPanguUserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Log.d("MyPanguUserCenterActivity", "progress cancel");
        activity.progressDialog.dismiss();
        activity.progressDialog = null;
        // A pendingRequestId of -1 means no request is outstanding; resetting it stops a later
        // cancel from cancelling the same id again.
        if (activity.pendingRequestId >= 0) {
            activity.userInfoLoader.cancelRequest(activity.pendingRequestId);
            activity.pendingRequestId = -1;
        }
        activity.finish();
    }
}
