/*
 * Supplies the rows of a tracked-book list: each row shows a checkbox image, a title and a state
 * line, all built from one TrackBook in items. getView binds a row and attaches fresh click
 * listeners for that position. Those listeners read the shared items list back from the adapter
 * when clicked, so a click resolves against whatever list setItems installed last. The checkbox
 * state lives in each TrackBook's isFlagged, not in the view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguBookActivity;

import java.util.ArrayList;

public final class BookTrackAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Package-visible so the row listeners can read it; holds TrackBook objects and starts empty,
     * so getCount returns 0 before any list is given.
     */
    ArrayList items = new ArrayList();
    final MyPanguBookActivity activity;;
    
    public BookTrackAdapter(MyPanguBookActivity act, Context ct, ArrayList list) {
      activity = act;
        this.context = ct;
        
        // A null argument keeps the empty default, so right after construction getCount sees an
        // empty list rather than null.
        if (list != null) {
            this.items = list;
        }
    }
    
    public final void setItems(ArrayList list) {
        // Swaps the list, then asks the attached list view to rebind its visible rows.
        this.items = list;
        notifyDataSetChanged();
    }
    
    @Override
    public final int getCount() {
        return items.size();
    }
    
    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public final long getItemId(int position) {
        return position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = View.inflate(context, R.layout.book_track_list_item, null);
        } else {
            v = convertView;
        }
        
        ImageView checkbox = (ImageView)v.findViewById(R.id.book_track_checkbox);

        View content = v.findViewById(R.id.book_track_content);
        TextView title = (TextView)v.findViewById(R.id.book_track_title);
        TextView cur_state = (TextView)v.findViewById(R.id.book_track_cur_state);
        // Every element must be a TrackBook, or this cast throws ClassCastException.
        TrackBook item = (TrackBook) items.get(position);
        
        int resId = item.isFlagged ? R.drawable.account_checkbox_on
                : R.drawable.account_checkbox_off;
        checkbox.setImageResource(resId);
        
        title.setText(item.title);
        String type = item.bookType;
        // For type "560", a curState of "0" shows the stock-out text; any other value is framed by
        // the lowest-price and discount strings, e.g. curState "12" and discount "8" give lowest
        // tag + "12  8" + discount tag. Type "561" shows curState unchanged. bookType must be
        // non-null for these equals calls.
        if ( type.equals("560") ){
            if ( item.curState.equals("0") ){
                cur_state.setText( activity.getString( R.string.book_stockout ) );
            } else {
                cur_state.setText( activity.getString( R.string.book_lowest_tag) + item.curState + "  " + item.discount + activity.getString( R.string.book_discount_tag) );
            }
        } else if ( type.equals("561") ){
            cur_state.setText( item.curState );
        }
        // New listeners are made on every bind because a recycled row may now show a different
        // position.
        checkbox.setOnClickListener(new BookTrackCheckListener( this,position,checkbox));
        content.setOnClickListener(new BookTrackContentListener(this,position));
        return v;
    }
}
