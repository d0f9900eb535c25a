/*
 * Dialog click listener that calls the ChoiceCallback's onNegative for any click, whatever button
 * or which value was passed.
 */
package unnamed;

import android.content.DialogInterface;

public final class NegativeCallbackListener implements DialogInterface.OnClickListener
{
    private ChoiceCallback callback;

    public NegativeCallbackListener(ChoiceCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        callback.onNegative();
    }

}
