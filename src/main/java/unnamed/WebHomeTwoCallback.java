/*
 * Handles the response to a second-level category request on the web home. It clears the pending
 * request id and hides progress. On success it stores the subcategories, writes the raw response
 * to a cache file whose path comes from the category URL, and sets up the list adapter. A failure
 * shows a server or network error toast.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;
import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

import java.util.ArrayList;

public final class WebHomeTwoCallback extends FetchCallback {
    private MainContentViewWebHome home;
    /**
     * URL of the requested category, used only to build the cache file path.
     */
    private String categoryUrl;

    public WebHomeTwoCallback(MainContentViewWebHome home, String url) {
        super();
        this.home = home;
        this.categoryUrl = url;
    }

    @Override
    public final void onResult(int code, String msg, String url, byte[] response, Object reserved) {
        Log.d("MainContentViewWebHome", "request web home category two return. http: " + code + ", data:" + response);
        // Reset before parsing, so the request counts as finished on every outcome.
        home.pendingRequestId = -1;
        home.showProgress(false, -1);

        boolean result = false;
        StatusInfo status = null;
        String errmsg = "";

        if (200 == code && response != null && response.length > 0) {
            status = StatusInfo.parseStatus(response);
            if (status != null && status.status != null && status.status.length() > 0) {
                if ("0".equals(status.status)) {
                    ArrayList list = JsWebRequestManager.parseCategories(response);
                    if (list != null && list.size() > 0) {
                        result = true;
                        home.subCategories = list;

                        // Save cache
                        BasicActivity activity = home.activity;
                        // The file is written only when the activity exists and the category URL
                        // is non-empty, since the cache path is built from both; otherwise the
                        // list is still shown but not cached.
                        if (response != null && activity != null && categoryUrl != null && categoryUrl.length() > 0) {
                            FileStore.writeFile(JsWebRequestManager.getCachePath(activity, categoryUrl), response);
                        }

                        // The adapter is set up after subCategories has been replaced.
                        home.setupListAdapter();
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
