/*
 * Numeric list adapter over minValue to maxValue that draws the item at index selectedIndex in
 * blue and every item in sans-serif.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class HighlightedIndexAdapter extends NumericListAdapter
{
    private int selectedIndex;
    private int position;

    public HighlightedIndexAdapter(Context context, int minValue, int maxValue, int selectedIndex)
    {
        super(context, minValue, maxValue);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final View getItem(int position, View convertView, ViewGroup parent)
    {
        // Kept so configureTextView, which receives only the view, can compare the most recently
        // requested position with selectedIndex.
        this.position = position;
        return super.getItem(position, convertView, parent);
    }

    @Override
    protected final void configureTextView(TextView view)
    {
        super.configureTextView(view);
        if (position == selectedIndex)
        {
            view.setTextColor(0xFF0000F0);
        }
        view.setTypeface(Typeface.SANS_SERIF);
    }

}
