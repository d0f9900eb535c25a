/*
 * Bridges a confirmation dialog to the subscription delete call. It keeps the ActionClickListener,
 * whose activity field it passes on, and the buffer of selected ids, which is read only when the
 * button is clicked.
 */
package unnamed;

import android.content.DialogInterface;

import com.welrerio.panguso.view.MyPanguSubListActivity;

/**
 * Positive-button handler of the delete confirmation. It passes the comma-joined ids, trailing
 * comma kept, to deleteSubscription.
 */
final class SubDeleteConfirmListener implements DialogInterface.OnClickListener {
    private ActionClickListener listener;
    private StringBuffer selectedNames;

    SubDeleteConfirmListener(ActionClickListener listener, StringBuffer selectedNames) {
        this.listener = listener;
        this.selectedNames = selectedNames;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // toString() is taken at click time, so anything appended to the buffer after construction
        // is included.
        MyPanguSubListActivity.deleteSubscription(listener.activity, selectedNames.toString());
    }
}
