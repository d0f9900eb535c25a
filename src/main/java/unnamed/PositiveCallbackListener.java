/*
 * Dialog click listener that calls the ChoiceCallback's onPositive for any click, whichever button
 * was pressed.
 */
package unnamed;

import android.content.DialogInterface;

public final class PositiveCallbackListener implements DialogInterface.OnClickListener
{
    private ChoiceCallback callback;

    public PositiveCallbackListener(ChoiceCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        callback.onPositive();
    }

}
