/*
 * When the progress dialog is cancelled, dismisses it, clears the activity's reference and
 * finishes the activity, so cancelling the wait also leaves the screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class ProgressDialogCancelListener implements android.content.DialogInterface.OnCancelListener {
    private MainActivity activity;
    public ProgressDialogCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        this.activity.progressDialog.dismiss();
        this.activity.progressDialog = null;
        this.activity.finish();
    }
}
