/*
 * Toggles one TrackBook's isFlagged when its row's checkbox is tapped, and swaps the checkbox
 * drawable directly without a full adapter refresh.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.welrerio.panguso.R;

final class BookTrackCheckListener implements View.OnClickListener {
    private BookTrackAdapter adapter ;
    private int position;
    private ImageView checkbox;
    BookTrackCheckListener(BookTrackAdapter adapt,int pos,ImageView check){
        adapter = adapt;
        position = pos;
        checkbox = check;
    }

    @Override
    public final void onClick(View v) {
        // Looks the item up at click time, so it follows the adapter's current list.
        TrackBook item = (TrackBook) adapter.items.get(position);
        
        item.isFlagged = !item.isFlagged;
        int resId = item.isFlagged ? R.drawable.account_checkbox_on
                : R.drawable.account_checkbox_off;
        checkbox.setImageResource(resId);
    }

}
