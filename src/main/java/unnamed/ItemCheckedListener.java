/*
 * Forwards each check change in a multi-choice dialog to ChoiceCallback.onItemChecked, with the
 * item index and its new checked state.
 */
package unnamed;

import android.content.DialogInterface;

public final class ItemCheckedListener implements DialogInterface.OnMultiChoiceClickListener
{
    private ChoiceCallback callback;

    public ItemCheckedListener(ChoiceCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        callback.onItemChecked(which, isChecked);
    }

}
