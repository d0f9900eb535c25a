/*
 * onClick is empty, so pressing this button reports no date and leaves closing to the dialog
 * itself.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Cancel button of the date picker: the dialog closes on any button, and no date is reported.
 */
public final class DatePickerCancelListener implements DialogInterface.OnClickListener
{
    public DatePickerCancelListener()
    {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
