/*
 * Toggles select-all on the book list. It flips the activity's loaded flag and relabels the button
 * to cancel or select-all. It then sets every track's isFlagged to the new flag and redraws the
 * list.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguBookActivity;

import java.util.Iterator;

public final class BookSelectAllClickListener implements View.OnClickListener {
	
	public BookSelectAllClickListener(MyPanguBookActivity activity) {
		this.activity = activity;
	}
	
	@Override public final void onClick(View v) {
		// A null or empty list leaves both the flag and the button label unchanged.
		if ( null == activity.trackList || activity.trackList.size() <= 0 ) {
			return;
		}
		
		activity.loaded = !activity.loaded;
		
		if(activity.loaded ) {
			activity.allButton.setText(R.string.sub_cancel);
		} else {
			activity.allButton.setText(R.string.sub_all_select);
		}
		
		final Iterator iterator = activity.trackList.iterator();
		while ( iterator.hasNext() ) {
			((TrackBook) iterator.next()).isFlagged = activity.loaded;
		}
		
		activity.refreshList();
	}
	
	private MyPanguBookActivity activity;
}
