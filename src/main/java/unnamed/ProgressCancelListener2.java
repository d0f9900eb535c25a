package unnamed;

import android.content.DialogInterface;

import com.welrerio.panguso.view.MyPanguPictureActivity;

public final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
    private MyPanguPictureActivity activity;
    
    public ProgressCancelListener2(MyPanguPictureActivity act){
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
