package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.view.MyPanguSubListActivity;

/**
 * Cancelling the progress dialog aborts the pending request and closes the whole screen, not just
 * the dialog.
 */
public final class ProgressCancelListener4 implements DialogInterface.OnCancelListener {
    private MyPanguSubListActivity activity;

    public ProgressCancelListener4(MyPanguSubListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Log.d("MyPanguSubListActivity", "progress cancel");
        activity.progressDialog.dismiss();
        activity.progressDialog = null;
        activity.cancelRequest();
        activity.finish();
    }
}
