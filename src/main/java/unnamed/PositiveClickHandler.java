/*
 * Handler that, for every message, calls the stored listener with the dialog and -1 (the value of
 * DialogInterface.BUTTON_POSITIVE) on the Looper it was created on.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class PositiveClickHandler extends Handler
{
    private CustomAlertDialog dialog;
    private DialogInterface.OnClickListener listener;

    PositiveClickHandler(CustomAlertDialog d, DialogInterface.OnClickListener l)
    {
        dialog = d;
        listener = l;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        listener.onClick(dialog, -1);
    }

}
