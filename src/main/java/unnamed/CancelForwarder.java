/*
 * Turns a dialog cancel into a click on the wrapped OnClickListener, passing the same dialog and a
 * which value of 0.
 */
package unnamed;

import android.content.DialogInterface;

public final class CancelForwarder implements DialogInterface.OnCancelListener
{
    private DialogInterface.OnClickListener listener;

    public CancelForwarder(DialogInterface.OnClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        listener.onClick(dialog, 0);
    }
}
