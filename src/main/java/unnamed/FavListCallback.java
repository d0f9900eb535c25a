/*
 * Turns the favorites-list reply into one call on the ResultCallback with a success flag, error
 * text and the parsed list. The handler is used only for its context when formatting error text.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

import java.util.ArrayList;

public final class FavListCallback extends FetchCallback {
    private ResultCallback listener;
    private FavoriteHandler handler;
    
    public FavListCallback(FavoriteHandler handler, ResultCallback listener){
    	this.handler = handler;
    	this.listener = listener;
    }

    @Override
    public final void onResult(int http, String requestUrl, String realUrlHost, byte[] data, Object callbackArg) {

        Log.d("FavoriteHandler", "request fav list return. http: " + http + ", data:" + data);
        boolean ok = false;
        String msg = "";
        ArrayList<FavoriteItem> favs = null;

        if (200 == http && null != data && data.length > 0) {
            StatusInfo status = StatusInfo.parseStatus(data);
            if (status != null && status.status != null && status.status.length() > 0) {
                // The list is parsed only for status "0"; every failure passes a null list.
                if ("0".equals(status.status)) {
                    ok = true;
                    favs = FavoriteItem.parseFavorites(data);
                }
                // With a null or blank status no text is built, so the listener gets false with an
                // empty message.
                if (!ok) {
                    msg = ErrorMessages.formatErrMsg(handler.context, R.string.mypangu_fav_list_load_failed, status.status, status.msg);
                }
            }
        } else
            msg = ErrorMessages.formatErrMsg(handler.context, R.string.error_network_failed, null, null);

        // A null listener means the result is dropped.
        if (listener != null){
            listener.onResult(ok, msg, favs);
        }
    }
}
