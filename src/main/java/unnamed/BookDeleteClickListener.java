/*
 * Handles the delete button of the book list. It joins the contentIds of flagged tracks only into
 * a comma-separated string. It toasts when the list is empty or when nothing is flagged, and
 * otherwise asks for confirmation before BookDeleteConfirmListener deletes those ids.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguBookActivity;

import java.util.ArrayList;

public final class BookDeleteClickListener implements View.OnClickListener {
	
	public BookDeleteClickListener(MyPanguBookActivity activity) {
		this.activity = activity;
	}

	@Override public final void onClick(View v) {
		if ( null == activity.trackList || activity.trackList.size() <= 0 ) {
			MessageToast.show(activity.context, activity.context.getString(R.string.book_null)).show();
			return;
		}
		
		/**
		 * 比较每个对象属性值，找出被flag为true的contentId	 
		 */
		final StringBuilder ids = new StringBuilder(30);
		for ( TrackBook track : (ArrayList<TrackBook>) activity.trackList ) {
			if ( track.isFlagged ) {
				if ( ids.length() > 0 ) {
					ids.append(",");
				}
				ids.append(track.contentId);
			}
		}
		
		// Empty ids here means the list has tracks but none is flagged, for example after
		// select-all has been toggled off.
		if ( ids.length() <= 0 ) {
			MessageToast.show(activity.context, activity.context.getString(R.string.mypangu_fav_no_select_delete_item)).show();
			
		} else {
			DialogUtils.showConfirmDlg(
					activity.context, null, activity.context.getString(R.string.mypangu_fav_delete_item_confirm), 
					new BookDeleteConfirmListener(this, ids), null);
		}
	}
	
	final MyPanguBookActivity activity;
}
