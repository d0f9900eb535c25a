/*
 * Handles the response to a picture home category request. It hides progress, then parses the
 * status and the category list. On success it caches the list and the current time, rebuilds the
 * tabs and selects the requested type. A failure ends in a toast.
 */
package unnamed;

import android.content.ContentResolver;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewPicHome;

import java.util.ArrayList;

public final class PicHomeCategoryCallback extends FetchCallback {
	private MainContentViewPicHome home;
	private ContentResolver resolver;
	private int type = -1;

	public PicHomeCategoryCallback(MainContentViewPicHome home, ContentResolver resolver, int type) {
		super();
		this.home = home;
		this.resolver = resolver;
		this.type = type;
	}

	@Override
	public final void onResult(int code, String msg, String url, byte[] response, Object reserved) {
		Log.d("MainContentViewPicHome", "request new home category return. http: " + code + ", data:" + response);
		home.showProgress(false, -1);

		boolean result = false;
		StatusInfo status = null;
		String errmsg = "";

		// Success needs HTTP 200, a non-empty body, status "0" and at least one parsed category;
		// anything less leaves result false.
		if (200 == code && response != null && response.length > 0) {
			status = StatusInfo.parseStatus(response);
			if (status != null && status.status != null && status.status.length() > 0) {
				if ("0".equals(status.status)) {
					ArrayList list = PicCategory.parseCategories(response);
					if (list != null && list.size() > 0) {
						result = true;
						// tabList is replaced before the tabs are rebuilt and the type is
						// selected, and fromTabReload is set only after the selection.
						home.tabList = list;

						// Save cache
						PicCategory.saveCategories(home.activity, list);
						// Save timestamp
						PicCategory.saveTimestamp(resolver, System.currentTimeMillis());

						// Populate tabs
						home.populateTabs();

						home.selectTab(type);
						home.fromTabReload = true;
					}
				}

				// A status other than "0", or an empty list, puts the server's status and message
				// into the load-failed text.
				if (!result) {
					errmsg = ErrorMessages.formatErrMsg(home.activity,
							R.string.mainview_news_load_failed,
							status.status, status.msg);
				}
			}
		} else {
			// A non-200 code or an empty body uses the generic network error text, with no status
			// details.
			errmsg = ErrorMessages.formatErrMsg(home.activity,
					R.string.error_network_failed, null, null);
		}

		if (!result) {
			MessageToast.show(home.activity, errmsg).show();
		}
	}
}
