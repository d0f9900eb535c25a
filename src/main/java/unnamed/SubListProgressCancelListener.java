/*
 * Cancel handler for the subscription list's progress dialog. It holds the activity whose dialog
 * field, request and lifecycle it drives.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.view.MyPanguSubListActivity;

/**
 * Cancelling the progress dialog aborts the pending request and closes the whole screen, not just
 * the dialog.
 */
public final class SubListProgressCancelListener implements DialogInterface.OnCancelListener {
    private MyPanguSubListActivity activity;

    public SubListProgressCancelListener(MyPanguSubListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Log.d("MyPanguSubListActivity", "progress cancel");
        activity.progressDialog.dismiss();
        // The field is cleared after dismiss, so nothing reached from cancelRequest or finish
        // finds the old dialog.
        activity.progressDialog = null;
        activity.cancelRequest();
        activity.finish();
    }
}
