/*
 * Holds the connector whose attempt the dialog shows; on cancel it reports RESULT_CANCELED with no
 * data.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel button of the "connecting" dialog: ends the APN attempt as cancelled, so the activity goes
 * on without it and later connection results are ignored.
 */
public final class ApnConnectCancelListener implements DialogInterface.OnClickListener {
    private ApnProxyConnector connector;

    public ApnConnectCancelListener(ApnProxyConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Skipped once connected, so a cancel that arrives after success does not override the
        // result.
        if (!connector.connected) {
            connector.finishConnect(Activity.RESULT_CANCELED, null);
        }
    }
}
