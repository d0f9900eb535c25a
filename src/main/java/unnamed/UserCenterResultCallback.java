/*
 * Finishes a user-info request. It clears the pending id so a later cancel has nothing to cancel
 * and hides the progress, then either shows the message in a toast on failure or calls openGprs on
 * success.
 */
package unnamed;

import com.welrerio.panguso.view.MyPanguUserCenterActivity;

public final class UserCenterResultCallback extends UserInfoCallback {
    private MyPanguUserCenterActivity activity;

    public UserCenterResultCallback(MyPanguUserCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean success, String message) {
        activity.pendingRequestId = -1;
        activity.showProgress(false, -1);
        if (!success) {
            MessageToast.show(activity, message).show();
        } else {
            activity.openGprs();
        }
    }
}
