/*
 * Holds the three wheels and the starting day. On every change of a wheel it is attached to, it
 * ignores the old and new values and has DialogUtils.updateDays rebuild the day wheel from the
 * current year and month.
 */
package unnamed;

import android.content.Context;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Set on the year and month wheels of the date picker: a new year or month rebuilds the day
 * wheel for that month's length.
 */
public final class DateWheelChangeListener implements OnWheelChangedListener
{
    private Context context;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * Passed to updateDays on every change and never updated by this listener.
     */
    private int initDay;

    public DateWheelChangeListener(Context context, WheelView yearWheel, WheelView monthWheel, WheelView dayWheel, int initDay)
    {
        this.context = context;
        this.yearWheel = yearWheel;
        this.monthWheel = monthWheel;
        this.dayWheel = dayWheel;
        this.initDay = initDay;
    }

    @Override
    public final void onChanged(WheelView wheel, int oldValue, int newValue)
    {
        DialogUtils.updateDays(context, yearWheel, monthWheel, dayWheel, initDay);
    }
}
