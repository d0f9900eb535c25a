/*
 * Handles the server reply carrying the user's book track list. It clears requestId and hides the
 * progress before checking anything. It accepts only HTTP 200, a non-empty body, status "0" and a
 * non-null parsed tracks list, and then replaces the activity's trackList and redraws. It toasts a
 * delete success when BookDeleteHandler set hasData, and an empty-list notice when zero tracks
 * came back. Any failure is shown as a toast.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguBookActivity;

import java.util.ArrayList;

public final class BookTrackListHandler extends FetchCallback {
	
	public BookTrackListHandler(MyPanguBookActivity activity) {
		this.activity = activity;
	}
	
	@Override public final void onResult(int http, String url, String errMsg, byte[] data, Object userData) {
		Log.d("MyPanguBookActivity", "request book track list return. http: " + http + ", data:" + data);
		
		activity.requestId = -1;
		activity.showProgress(false, -1);
		
		boolean ok = false;
		String msg = "";
		if ( 200 == http && data != null && data.length > 0 ) {
			final StatusInfo status = StatusInfo.parseStatus(data);
			if ( status != null && null != status.status && status.status.length() > 0 ) {
				if ( "0".equals(status.status) ) {
					// A null tracks list keeps ok false even with status "0", so the failure
					// message is shown.
					final ArrayList list = TrackBook.parse(data).tracks;
					if ( null != list ) {
						ok = true;
						activity.trackList = list;
						Log.e("MyPanguBookActivity","--------bookTrackList size:" + activity.trackList.size());
						activity.refreshList();
						
						// hasData is reset right away, so the delete-success toast appears once
						// per delete and not on later reloads.
						if(activity.hasData) {
							activity.hasData = false;
							MessageToast.show(activity.context, activity.context.getString(R.string.book_delete_success)).show();
						}
						
						if(list.size() == 0) {
							MessageToast.show(activity.context, activity.context.getString(R.string.book_null)).show();
						}
					}
				}
				
				if ( !ok ) {
					msg = ErrorMessages.formatErrMsg(activity.context, R.string.mypangu_fav_list_load_failed, status.status, status.msg);
				}
			}
		} else {
			msg = ErrorMessages.formatErrMsg(activity.context, R.string.error_network_failed, null, null);
		}
		
		if ( !ok ) {
			MessageToast.show(activity.context, msg).show();
		}
	}
	
	private MyPanguBookActivity activity;
}
