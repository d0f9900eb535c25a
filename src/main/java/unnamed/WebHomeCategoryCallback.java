/*
 * Handles the response to the web home top-level category request. On success it stores the
 * categories on home, and it caches the raw response and the current time through
 * JsWebRequestManager. It then rebuilds the tabs and selects the requested type. A failure shows a
 * toast with either the server's status or a network error.
 */
package unnamed;

import android.content.ContentResolver;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

import java.util.ArrayList;

public final class WebHomeCategoryCallback extends FetchCallback {
	private MainContentViewWebHome home;
	private ContentResolver resolver;
	private int type = -1;

	public WebHomeCategoryCallback(MainContentViewWebHome home, ContentResolver resolver, int type) {
		super();
		this.home = home;
		this.resolver = resolver;
		this.type = type;
	}

	@Override
	public final void onResult(int code, String msg, String url, byte[] response, Object reserved) {
		Log.d("MainContentViewWebHome", "request web home category return. http: " + code + ", data:" + response);
		// Reset to -1 before anything else, so the id is cleared on every outcome.
		home.pendingRequestId = -1;

		boolean result = false;
		StatusInfo status = null;
		String errmsg = "";

		// Success needs HTTP 200, a non-empty body, status "0" and at least one parsed category.
		if (200 == code && response != null && response.length > 0) {
			status = StatusInfo.parseStatus(response);
			if (status != null && status.status != null && status.status.length() > 0) {
				if ("0".equals(status.status)) {
					ArrayList list = JsWebRequestManager.parseCategories(response);
					if (list != null && list.size() > 0) {
						result = true;
						home.categories = list;

						// Save cache
						JsWebRequestManager.saveCategories(home.activity, response);
						// Save timestamp
						JsWebRequestManager.saveCategoryTimestamp(resolver, System.currentTimeMillis());

						// Populate tabs
						home.buildTabs();
						// The tabs are rebuilt from the new list before the requested type is
						// selected.
						home.selectTab(type);
					}
				}

				// A status other than "0", or an empty list, puts the server's status and message
				// into the load-failed text.
				if (!result) {
					errmsg = ErrorMessages.formatErrMsg(home.activity,
							R.string.mainview_webhome_load_failed,
							status.status, status.msg);
				}
			}
		} else {
			errmsg = ErrorMessages.formatErrMsg(home.activity,
					R.string.error_network_failed, null, null);
		}

		if (!result) {
			MessageToast.show(home.activity, errmsg).show();
		}
	}
}
