/*
 * Reports the reply to a history list request. On HTTP 200 with a non-empty body and status "0",
 * it parses the history items from that same body and passes them as data with ok true. Otherwise
 * ok is false, data is null, and the message comes from the status or from "HTTP" plus the code.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

import java.util.ArrayList;

public final class HistoryListHandler extends FetchCallback {
	
	public HistoryListHandler(HistoryManager manager, HistoryCallback callback) {
		this.manager = manager;
		this.listener = callback;
	}
	
	@Override public final void onResult(int http, String url, String errMsg, byte[] data, Object userData) {
		Log.d("HistoryHandler", "request history list return. http: " + http + ", data:" + data);
		String msg = "";
		boolean ok = false;
		ArrayList list = null;
		if ( 200 == http && data != null && data.length > 0 ) {
			final StatusInfo status = StatusInfo.parseStatus(data);
			if ( status != null && status.status != null && status.status.length() > 0 ) {
				if ( "0".equals(status.status) ) {
                    // ok is set whatever parseHistory returns, so a listener may get ok true with
                    // null data.
                    list = PanguHistoryItem.parseHistory(data);
                    ok = true;
                }
				
				if ( !ok ) {
					msg = ErrorMessages.formatErrMsg(manager.context, R.string.mypangu_history_list_load_failed, status.status, status.msg);
				}
			}
		} else {
			msg = ErrorMessages.formatErrMsg(manager.context, R.string.mypangu_history_list_load_failed, "HTTP" + http, null);
		}
		
		if ( null != listener ) {
			listener.onResult(ok, msg, list);
		}
	}
	
	private HistoryManager manager;
	private HistoryCallback listener;

}
