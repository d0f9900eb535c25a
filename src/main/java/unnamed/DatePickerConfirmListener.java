/*
 * On confirm, reads the three wheels and reports the date to the OnDateSetListener with a null
 * view; nothing happens when no listener was given.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import kankan.wheel.widget.WheelView;

public final class DatePickerConfirmListener implements DialogInterface.OnClickListener
{
    private DatePickerDialog.OnDateSetListener listener;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    public DatePickerConfirmListener(DatePickerDialog.OnDateSetListener listener, WheelView yearWheel, WheelView monthWheel, WheelView dayWheel)
    {
        this.listener = listener;
        this.yearWheel = yearWheel;
        this.monthWheel = monthWheel;
        this.dayWheel = dayWheel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (listener != null)
        {
            // The year is the wheel index plus 1900, the month index passes through as the 0-based
            // month, and the day index gets 1 added.
            listener.onDateSet(null, yearWheel.getCurrentItem()+1900, monthWheel.getCurrentItem(), dayWheel.getCurrentItem()+1);
        }
    }
}
