/*
 * Turns the server reply to a favorite delete into a ResultCallback result. Success needs HTTP
 * 200, a non-empty body and parsed status "0". A non-200 or empty reply builds its failure text
 * from "HTTP" plus the code, for example "HTTP404". The optional callback then receives ok and the
 * message, with null data.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class FavDelHandler extends FetchCallback {

	private FavoriteHandler owner;
	private ResultCallback callback;
	FavDelHandler(FavoriteHandler owner, ResultCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onResult(int http, String url, String errMsg, byte[] data, Object userData) {
		Log.d("FavoriteHandler", "request del fav return. http: " + http + ", data:" + data);
		
		String msg = "";
		boolean ok = false;
		if ( 200 == http && null != data && data.length > 0 ) {
			final StatusInfo status = StatusInfo.parseStatus(data);
			if ( status != null && null != status.status && status.status.length() > 0 ) {
				if ( "0".equals(status.status) ) {
					ok = true;
				}
				
				if ( !ok ) {
					msg = ErrorMessages.formatErrMsg(owner.context, R.string.mypangu_fav_del_failed, status.status, status.msg);
				}
			}
		} else {
			msg = ErrorMessages.formatErrMsg(owner.context, R.string.mypangu_fav_del_failed, "HTTP" + http, null);
		}
		
		if ( null != callback ) {
			callback.onResult(ok, msg, null);
		}
	}
}
