/*
 * Routes a dialog cancel to the ChoiceCallback's onPositive, so cancelling counts as the positive
 * choice.
 */
package unnamed;

import android.content.DialogInterface;

public final class CancelCallbackListener implements DialogInterface.OnCancelListener
{
    private ChoiceCallback callback;

    public CancelCallbackListener(ChoiceCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        callback.onPositive();
    }

}
