/*
 * Handles cancelling the picture viewer's progress dialog: it dismisses the dialog, clears the
 * activity's reference to it, then calls the activity's static advanceRequestFor.
 */
package unnamed;

import android.content.DialogInterface;

import com.welrerio.panguso.view.MyPanguPictureActivity;

public final class PictureProgressCancelListener implements DialogInterface.OnCancelListener {
    private MyPanguPictureActivity activity;
    
    public PictureProgressCancelListener(MyPanguPictureActivity act){
        activity = act;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        // The reference is dropped before advanceRequestFor runs.
        activity.progressDialog.dismiss();
        activity.progressDialog = null;
        MyPanguPictureActivity.advanceRequestFor(activity);
    }
}
