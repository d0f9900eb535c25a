/*
 * Finishes the main activity when the dialog's button is pressed. The dialog and the button index
 * are ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class ExitDialogOkListener implements android.content.DialogInterface.OnClickListener {
    private MainActivity activity;
    public ExitDialogOkListener(MainActivity activity) {
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
