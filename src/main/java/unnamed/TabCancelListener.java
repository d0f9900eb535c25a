/*
 * Dialog button listener that only logs which button was pressed and keeps nothing from the tab
 * controller passed in.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

final class TabCancelListener implements DialogInterface.OnClickListener {
    TabCancelListener(WidgetTabController tabHandler) {}

    public final void onClick(DialogInterface dialog, int whichButton) {
        Log.d("TabHandler", "click cancel: " + whichButton);
    }
}
