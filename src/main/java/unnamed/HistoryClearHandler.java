/*
 * Reports the outcome of a history clear request to an optional HistoryCallback. The request
 * succeeds only with HTTP 200, a non-empty body and parsed status "0". A status other than "0"
 * gives a message built from that status and its text. A non-200 or empty reply gives one built
 * from "HTTP" plus the code, for example "HTTP500". If the status cannot be read, ok is false and
 * the message stays empty.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class HistoryClearHandler extends FetchCallback {

    private HistoryManager manager;
    private HistoryCallback listener;
    HistoryClearHandler(HistoryManager manager, HistoryCallback callback) {
        this.manager = manager;
        this.listener = callback;
    }

    @Override
    public final void onResult(int http, String url, String errMsg, byte[] data, Object userData) {
        Log.d("HistoryHandler", "request clear history return. http: " + http + ", data:" + data);

        String msg = "";
        boolean ok = false;
        if ( 200 == http && null != data && data.length > 0 ) {
            final StatusInfo status = StatusInfo.parseStatus(data);
            if ( status != null && null != status.status && status.status.length() > 0 ) {
                if ( "0".equals(status.status) ) {
                    ok = true;
                }

                if ( !ok ) {
                    msg = ErrorMessages.formatErrMsg(manager.context, R.string.mypangu_history_clear_failed, status.status, status.msg);
                }
            }
        } else {
            msg = ErrorMessages.formatErrMsg(manager.context, R.string.mypangu_history_clear_failed, "HTTP" + http, null);
        }

        if ( null != listener ) {
            listener.onResult(ok, msg, null);
        }
    }


}
