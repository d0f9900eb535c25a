/*
 * Click listener that dismisses the dialog it was built with; it does not keep the news home
 * argument.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

public final class DismissOnClickListener implements View.OnClickListener {
    private Dialog dialog;

    public DismissOnClickListener(MainContentViewNewsHome newshome,
            Dialog dialog2) {
        dialog = dialog2;
    }

    @Override
    public final void onClick(View view) {
        // With a null dialog the click does nothing.
        if (dialog != null)
            dialog.dismiss();
    }
}
