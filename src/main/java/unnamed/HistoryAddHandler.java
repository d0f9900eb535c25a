/*
 * Turns the server reply to a history add request into a HistoryCallback result. Only HTTP 200
 * with a non-empty body and parsed status "0" counts as success. Another status builds the message
 * from that status and its text, and a failed transfer builds it from "HTTP" plus the code. With a
 * null listener the result is dropped, as in HistoryManager.addHistory.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class HistoryAddHandler extends FetchCallback {
	
    private HistoryCallback listener;
    private HistoryManager manager;
    HistoryAddHandler(HistoryManager manager, HistoryCallback callback) {
        this.manager = manager;
        this.listener = callback;
    }

    @Override
    public final void onResult(int http, String url, String errMsg, byte[] data, Object userData) {
        Log.d("HistoryHandler", "request history add return. http: " + http + ", data:" + data);

        String msg = "";
        boolean ok = false;
        if ( 200 == http && null != data && data.length > 0 ) {
            final StatusInfo status = StatusInfo.parseStatus(data);
            if ( status != null && null != status.status && status.status.length() > 0 ) {
                if ( "0".equals(status.status) ) {
                    ok = true;
                }

                if ( !ok ) {
                    msg = ErrorMessages.formatErrMsg(manager.context, R.string.mypangu_history_add_failed, status.status, status.msg);
                }
            }
        } else {
            msg = ErrorMessages.formatErrMsg(manager.context, R.string.mypangu_history_add_failed, "HTTP" + http, null);
        }

        if ( null != listener ) {
            listener.onResult(ok, msg, null);
        }
    }
}
