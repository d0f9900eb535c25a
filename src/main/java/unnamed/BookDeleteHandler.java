/*
 * Handles the server reply to a track delete request and clears the activity's requestId. Only
 * HTTP 200 with a non-empty body whose parsed status is "0" counts as success. After clear-all
 * (refreshing set) the list is emptied locally; after a selective delete, hasData is set and the
 * list is reloaded. Any failure shows an error dialog whose button finishes the activity.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguBookActivity;

public final class BookDeleteHandler extends FetchCallback {
	
	public BookDeleteHandler(MyPanguBookActivity activity) {
		this.activity = activity;
	}

	@Override public final void onResult(int http, String url, String errMsg, byte[] data, Object userData) {
		Log.d("MyPanguBookActivity", "request delete book return. http: " + http + ", data:" + data);
		activity.requestId = -1;
		
		boolean ok = false;
		String msg = "";
		if ( 200 == http && data != null && data.length > 0 ) {
			final StatusInfo status = StatusInfo.parseStatus(data);
			if ( status != null && null != status.status && status.status.length() > 0 ) {
				if ( "0".equals(status.status) ) {
					ok = true;
					if ( activity.refreshing) {
						activity.showProgress(false, -1);
						activity.trackList.clear();
						activity.refreshList();
						MessageToast.show(activity.context, activity.context.getString(R.string.clear_success)).show();
						
					} else {
						// hasData tells BookTrackListHandler to toast the delete success once the
						// reloaded list arrives.
						activity.hasData = true;
						activity.loadTrackList();
					}
					
				}
				
				// Reached also when the status is not "0"; the error text is then built from that
				// status and its message.
				if ( !ok ) {
					msg = ErrorMessages.formatErrMsg(activity.context, R.string.mypangu_fav_list_load_failed, status.status, status.msg);
				}
			}
		} else {
			msg = ErrorMessages.formatErrMsg(activity.context, R.string.error_network_failed, null, null);
		}
		
		if ( !ok ) {
			DialogUtils.showErrorDlg(activity.context, msg, new BookErrorDismissListener(this));
		}
	}


	final MyPanguBookActivity activity;
}
