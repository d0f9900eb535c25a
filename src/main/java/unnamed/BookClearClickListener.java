/*
 * Handles the clear-all button of the book list. A null or empty track list gets a toast and
 * nothing more. Otherwise every track's contentId is joined into one comma-separated string, and a
 * confirmation dialog hands that string to BookClearConfirmListener.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguBookActivity;

import java.util.ArrayList;

public final class BookClearClickListener implements View.OnClickListener {
	
	public BookClearClickListener(MyPanguBookActivity activity) {
		this.activity = activity;
	}
	
	@Override public final void onClick(View v) {
		if ( null == activity.trackList || activity.trackList.size() <= 0 ) {
			MessageToast.show(activity.context, activity.context.getString(R.string.book_null)).show();
			return;
		}
		
		/**
		 * 收集全部对象的contentId
		 */
		final StringBuilder ids = new StringBuilder(30);
		for ( TrackBook track : (ArrayList<TrackBook>) activity.trackList ) {
			// A comma goes only between ids, so tracks 7 and 9 give "7,9".
			if ( ids.length() > 0 ) {
				ids.append(",");
			}
			ids.append(track.contentId);
		}
	
		DialogUtils.showConfirmDlg(
					activity.context, null, activity.context.getString(R.string.mypangu_fav_clear_confirm), 
					new BookClearConfirmListener(this, ids), null);
		
	}
	
	final MyPanguBookActivity activity;
}
