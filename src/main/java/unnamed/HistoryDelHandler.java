/*
 * Reports the outcome of a history delete request to an optional HistoryCallback, always with null
 * data. Success requires HTTP 200, a non-empty body and parsed status "0". A failure message names
 * the status code and text from the reply, or "HTTP" plus the response code when the transfer
 * itself failed. An unreadable status leaves ok false with an empty message.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class HistoryDelHandler extends FetchCallback {

    private HistoryManager manager;
    private HistoryCallback listener;
    HistoryDelHandler(HistoryManager manager, HistoryCallback callback) {
        this.manager = manager;
        this.listener = callback;
    }

    @Override
    public final void onResult(int http, String url, String errMsg, byte[] data, Object userData) {
        Log.d("HistoryHandler", "request del history return. http: " + http + ", data:" + data);

        String msg = "";
        boolean ok = false;
        if ( 200 == http && null != data && data.length > 0 ) {
            final StatusInfo status = StatusInfo.parseStatus(data);
            if ( status != null && null != status.status && status.status.length() > 0 ) {
                if ( "0".equals(status.status) ) {
                    ok = true;
                }

                if ( !ok ) {
                    msg = ErrorMessages.formatErrMsg(manager.context, R.string.mypangu_history_del_failed, status.status, status.msg);
                }
            }
        } else {
            msg = ErrorMessages.formatErrMsg(manager.context, R.string.mypangu_history_del_failed, "HTTP" + http, null);
        }

        if ( null != listener ) {
            listener.onResult(ok, msg, null);
        }
    }
}
