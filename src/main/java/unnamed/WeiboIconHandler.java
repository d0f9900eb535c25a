/*
 * Handles an icon download. On HTTP 200 with a body that decodes into a drawable, it saves the raw
 * bytes under the icon path for iconKey and reports success with the drawable. Otherwise it
 * reports failure with a message built from the HTTP status. The listener, if set, is called once
 * per result.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welrerio.panguso.R;

final class WeiboIconHandler extends FetchCallback {
	private WeiboHandler host;
	private WeiboResultListener listener;
	private String iconKey;
	
	WeiboIconHandler(WeiboHandler host, String iconKey, WeiboResultListener listener) {
		this.host = host;
		this.iconKey = iconKey;
		this.listener = listener;
	}
	
	@Override
	public final void onResult(int httpStatus, String url, String userAgent, byte[] body, Object extra) {
		Log.d("WeiboHandler", "request weibo icon return. http: " + httpStatus + ", data:" + body);
		boolean ok = false;
		String errMsg = "";
		Drawable icon = null;
		
		if (200 == httpStatus && body != null && body.length > 0) {
			icon = AppUtils.createDrawable("1.png", body);
			if (icon != null) {
				ok = true;
	
				// 存储在本地
				if (host.context != null && iconKey != null) {
					// Saving happens only when both the host context and iconKey exist; the result
					// is reported either way.
					FileStore.write(WeiboAccount.getIconPath(host.context, iconKey), body);
				}
			} else {
				ok = false;
				errMsg = ErrorMessages.formatErrMsg(host.context, R.string.mypangu_weibo_icon_load_failed, "HTTP" + httpStatus, null);
			}
		} else {
			ok = false;
			errMsg = ErrorMessages.formatErrMsg(host.context, R.string.mypangu_weibo_icon_load_failed, "HTTP" + httpStatus, null);
		}

		if (listener != null) {
			listener.onResult(ok, errMsg, icon);
		}
	}
}
