/*
 * String list adapter that draws the entry at selectedIndex in blue and every entry in sans-serif.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class HighlightedArrayAdapter extends StringListAdapter
{
    private int selectedIndex;
    private int position;
    
    public HighlightedArrayAdapter(Context context, String[] options, int selectedIndex)
    {
        super(context, options);
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final View getItem(int position, View convertView, ViewGroup parent)
    {
        // configureTextView receives only the view, so it compares this last requested position
        // with selectedIndex.
        this.position = position;
        return super.getItem(position, convertView, parent);
    }

    @Override
    protected final void configureTextView(TextView view)
    {
        super.configureTextView(view);
        if (position == selectedIndex)
        {
            // Opaque blue, given as an ARGB value.
            view.setTextColor(0xFF0000F0);
        }
        view.setTypeface(Typeface.SANS_SERIF);
    }
    
}
